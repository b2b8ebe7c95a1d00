/*
 * Unit tests of OurBracelet's step state, each built through load, which constructs a bracelet by
 * id and loads its data against a started main activity. They cover the progress percentage, the
 * rejection of stored or set steps outside the bracelet's range, and the limits of forward and
 * back moves, including a coming-soon bracelet.
 */
package com.taltalix.beading_braceletes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OurBraceletTest {

    private final Activity activity = Robolectric.setupActivity(MainActivity.class);

    private OurBracelet load(int id) {
        OurBracelet bracelet = new OurBracelet(id);
        bracelet.LoadData(activity);
        return bracelet;
    }

    @Test
    public void progressIsRoundedToWholePercent() {
        OurBracelet bracelet = load(1);
        bracelet.setCurrentStep(1);
        // Step 6 gives 100, so bracelet 1 has six steps: step 1 gives 100 / 6 ≈ 16.7, rounded to
        // 17, and step 3 gives exactly 50.
        assertEquals(17, bracelet.progress);
        bracelet.setCurrentStep(3);
        assertEquals(50, bracelet.progress);
        bracelet.setCurrentStep(6);
        assertEquals(100, bracelet.progress);
    }

    @Test
    public void outOfRangeStepsAreIgnored() {
        activity.getSharedPreferences(activity.getString(R.string.preferenceFileKey), Context.MODE_PRIVATE)
                .edit().putInt("WorkId1", 9).commit();
        OurBracelet bracelet = load(1);
        assertEquals(0, bracelet.getCurrentStep());
        assertEquals(0, bracelet.progress);
        bracelet.setCurrentStep(2);
        bracelet.setCurrentStep(7);
        bracelet.setCurrentStep(-1);
        assertEquals(2, bracelet.getCurrentStep());
        assertEquals("", load(3).getCurrentStepText());
    }

    @Test
    public void stepsAheadAndBackAtTheEnds() {
        OurBracelet bracelet = load(2);
        assertTrue(bracelet.haveNextStep());
        assertFalse(bracelet.havePrevStep());
        // From the first step, one move still reports no previous step; the second move reaches
        // the last step, with none next but one previous; a third move leaves the step at 2.
        bracelet.move2NextStep();
        assertFalse(bracelet.havePrevStep());
        bracelet.move2NextStep();
        assertFalse(bracelet.haveNextStep());
        assertTrue(bracelet.havePrevStep());
        bracelet.move2NextStep();
        assertEquals(2, bracelet.getCurrentStep());

        OurBracelet comingSoon = load(3);
        assertTrue(comingSoon.isComingSoon);
        assertFalse(comingSoon.haveNextStep());
    }
}
