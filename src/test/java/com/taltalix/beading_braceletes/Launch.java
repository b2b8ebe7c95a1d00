/*
 * Finds the launcher activity through the package manager's launch intent, builds it through its
 * full lifecycle under Robolectric, and walks its view tree depth-first from the window's decor
 * view, printing the text of each visible TextView.
 */
package com.taltalix.beading_braceletes;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as a launcher would and prints the texts on its first screen:
 * mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded by name from the intent's component, so whichever activity the
        // manifest marks as the launcher is the one built.
        Class<?> activity = Class.forName(intent.getComponent().getClassName());
        View root = Robolectric.buildActivity(activity.asSubclass(android.app.Activity.class), intent)
                .setup().get().getWindow().getDecorView();
        print(root);
    }

    private static void print(View view) {
        // Visibility is checked only on the view itself, so a visible text inside a hidden parent
        // is still printed.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
