/*
 * Robolectric tests of the rating screen. Before each test, reflection resets the static rate
 * field to -1, because static state outlives a single screen. rate sets the stars, calls the bar's
 * listener directly with fromUser true, checks that Continue is enabled only after that, and taps
 * it. Three stars lead back to the menu and four open the store page, after which a new screen
 * shows the closing text with the bar hidden and Continue disabled.
 */
package com.taltalix.beading_braceletes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RateUsActivityTest {

    @Before
    public void notRatedYet() throws Exception {
        // the rating is kept in static fields for the whole process
        Field rate = RateUsActivity.class.getDeclaredField("rate");
        rate.setAccessible(true);
        // A null target sets the static field; -1 is the value each test starts from before any
        // rating is given.
        rate.setInt(null, -1);
    }

    /** Rates as a user would and taps Continue; returns the screen. */
    private static RateUsActivity rate(float stars) {
        RateUsActivity activity = Robolectric.setupActivity(RateUsActivity.class);
        RatingBar bar = activity.findViewById(R.id.ratingBar);
        View next = activity.findViewById(R.id.btnContinue);
        assertFalse(next.isEnabled());
        bar.setRating(stars);
        // The listener is called by hand with fromUser true, so the test does not depend on
        // setRating reporting the change as a user action.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
        assertTrue(next.isEnabled());
        next.performClick();
        return activity;
    }

    @Test
    public void lowRatingReturnsToTheMenu() {
        RateUsActivity activity = rate(3);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void highRatingOpensTheStorePageAndEndsTheScreen() {
        RateUsActivity activity = rate(4);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.taltalix.beadingjewelrymaking", store.getDataString());

        // A second screen in the same process reads the rating kept from the four-star run.
        RateUsActivity again = Robolectric.setupActivity(RateUsActivity.class);
        assertEquals(again.getString(R.string.rateEnd), ((TextView) again.findViewById(R.id.textView1)).getText().toString());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.ratingBar).getVisibility());
        assertFalse(again.findViewById(R.id.btnContinue).isEnabled());
    }
}
