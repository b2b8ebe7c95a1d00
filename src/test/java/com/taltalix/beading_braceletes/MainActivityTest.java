/*
 * Robolectric tests of the main menu. start writes CurWorkId into the app's preference file before
 * building the screen, so the first button's label and target follow from it: 0 gives Start and
 * the pattern list, while a saved id such as 2 gives Continue and the bead work screen opened with
 * that id. The other tests tap the menu's children by position and check the screens they start
 * and the text sent through the share chooser.
 */
package com.taltalix.beading_braceletes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start(int curWorkId) {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is already stored when the screen reads it
        // during setup.
        app.getSharedPreferences(app.getString(R.string.preferenceFileKey), Context.MODE_PRIVATE)
                .edit().putInt("CurWorkId", curWorkId).commit();
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static String started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsStartWithoutWorkAndOpensThePatternList() {
        MainActivity activity = start(0);
        Button button = activity.findViewById(R.id.btnStart);
        assertEquals("Start", button.getText().toString());
        button.performClick();
        assertEquals(PatternsActivity.class.getName(), started(activity));
    }

    @Test
    public void showsContinueWithSavedWorkAndOpensIt() {
        MainActivity activity = start(2);
        Button button = activity.findViewById(R.id.btnStart);
        assertEquals("Continue", button.getText().toString());
        button.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BeadworkActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("startWorkId", 0));
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        MainActivity activity = start(0);
        ViewGroup menu = (ViewGroup) activity.findViewById(R.id.btnStart).getParent();
        Class<?>[] screens = {PatternsActivity.class, OurProjectsActivity.class, AboutActivity.class, RateUsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Children are addressed by index, with the start button at index 0, so the next four
            // children must appear in the same order as screens.
            menu.getChildAt(i + 1).performClick();
            assertEquals(screens[i].getName(), started(activity));
        }
    }

    @Test
    public void shareSendsTheStoreLinkOfTheRuntimePackage() {
        MainActivity activity = start(0);
        ViewGroup menu = (ViewGroup) activity.findViewById(R.id.btnStart).getParent();
        menu.getChildAt(5).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected text is the app name, the platform line separator, and then the store link
        // carrying a share referrer.
        assertEquals("Beading Bracelets" + System.getProperty("line.separator")
                        + "https://play.google.com/store/apps/details?id=com.taltalix.beadingjewelrymaking&referrer=utm_source%3Dshare",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
