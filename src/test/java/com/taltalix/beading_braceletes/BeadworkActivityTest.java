/*
 * Robolectric tests of the step-by-step bracelet screen, each started by open with a bracelet id
 * in the startWorkId extra. The tests walk the steps with the forward and back icons and check
 * that progress goes into the app's preference file under CurWorkId and WorkId keys, after which
 * the main menu offers Continue. They also cover the finish card and its two exits, the return to
 * the list for an unknown id, the toggling of materials and of the enlarged image, and that the ad
 * is shown once. activity holds whichever screen open built last, and every helper reads from it.
 */
package com.taltalix.beading_braceletes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BeadworkActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private BeadworkActivity activity;

    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getString(R.string.preferenceFileKey), Context.MODE_PRIVATE);
    }

    private BeadworkActivity open(int id) {
        Intent intent = new Intent(app, BeadworkActivity.class).putExtra("startWorkId", id);
        // Each call replaces the field, so the reopen in walksThroughTheStepsAndSavesProgress
        // makes the helpers read the new screen rather than the old one.
        return activity = Robolectric.buildActivity(BeadworkActivity.class, intent).setup().get();
    }

    private String stepTitle() {
        return ((TextView) activity.findViewById(R.id.steptitle)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static long adsShown() {
        // Ad displays are counted from log lines under the tag TAG with exactly this message,
        // which Robolectric's ShadowLog records, so the count depends on the screen logging that
        // text.
        return ShadowLog.getLogsForTag("TAG").stream().filter(l -> l.msg.equals("The ad was shown.")).count();
    }

    @Test
    public void walksThroughTheStepsAndSavesProgress() {
        open(1);
        assertEquals("Step 1", stepTitle());
        assertEquals("Tie the thread to one half of the clasp.",
                ((TextView) activity.findViewById(R.id.cardstepdescr)).getText().toString());
        assertEquals("Daisy Chain Bracelet", ((TextView) activity.findViewById(R.id.cardtitle)).getText().toString());
        assertEquals(1, prefs().getInt("CurWorkId", 0));
        assertEquals("Continue", ((TextView) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.btnStart)).getText().toString());

        click(R.id.imgForwStep);
        assertEquals("Step 2", stepTitle());
        click(R.id.imgBackStep);
        assertEquals("Step 1", stepTitle());

        ViewGroup row = (ViewGroup) activity.findViewById(R.id.imgForwStep).getParent();
        // The view between the back and forward icons in their row is tapped; afterwards WorkId1
        // holds 1 and the title reads Step 2, so this tap both stores the step and advances.
        row.getChildAt(1).performClick();
        assertEquals(1, prefs().getInt("WorkId1", 0));
        assertEquals("Step 2", stepTitle());

        // Reopening bracelet 1 lands on Step 2, so the stored step outlives the screen; four
        // forward taps from there reach Step 6.
        open(1);
        assertEquals("Step 2", stepTitle());
        for (int i = 2; i < 6; i++) click(R.id.imgForwStep);
        assertEquals("Step 6", stepTitle());
        // Called directly with a null view on the last step, which replaces the step card with the
        // congratulation card.
        activity.nextStepButton_Click(null);
        assertTrue(shown(R.id.congratCard));
        assertFalse(shown(R.id.stepCard));

        ViewGroup congrat = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.congratCard)).getChildAt(0);
        congrat.getChildAt(1).performClick();
        assertEquals(PatternsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        congrat.getChildAt(2).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownBraceletGoesBackToTheList() {
        open(4);
        assertEquals(PatternsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void materialsAndBigImageOpenAndClose() {
        open(2);
        View materialsHeader = (View) activity.findViewById(R.id.materialsIcon).getParent();
        materialsHeader.performClick();
        assertTrue(shown(R.id.cardmaterialsfield));
        materialsHeader.performClick();
        assertFalse(shown(R.id.cardmaterialsfield));

        click(R.id.cardimage);
        assertTrue(shown(R.id.cardimagebig));
        click(R.id.cardimagebig);
        assertFalse(shown(R.id.cardimagebig));
    }

    @Test
    public void adShowsOnceOnStepTwo() {
        open(1);
        assertEquals(0, adsShown());
        click(R.id.imgForwStep);
        assertEquals(1, adsShown());
        click(R.id.imgForwStep);
        // Idling the main looper runs any work posted by the earlier taps before moving back and
        // forth, so a delayed second ad would show up in the count, which must still be one.
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.imgBackStep);
        click(R.id.imgForwStep);
        click(R.id.imgBackStep);
        assertEquals("Step 2", stepTitle());
        assertEquals(1, adsShown());
    }
}
