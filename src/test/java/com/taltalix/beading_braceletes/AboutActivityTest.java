/*
 * Robolectric test of the about screen's two collapsible sections. For each one it finds the table
 * and its expand icon, and treats the icon's parent as the tappable header. It checks that the
 * table starts hidden but filled, that one tap shows it and swaps the icon, and that a second tap
 * hides it and brings the first icon back.
 */
package com.taltalix.beading_braceletes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void eachSectionOpensAndClosesItsTable() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        int[][] sections = {{R.id.aboutApp, R.id.aboutApp_expand_icon}, {R.id.aboutUse, R.id.aboutUse_expand_icon}};
        for (int[] section : sections) {
            TableLayout table = activity.findViewById(section[0]);
            ImageView icon = activity.findViewById(section[1]);
            // The header is reached only through the icon's parent, so the test needs the icon to
            // sit directly inside the clickable header view.
            View header = (View) icon.getParent();
            assertTrue(table.getChildCount() > 0);
            assertEquals(View.GONE, table.getVisibility());
            Drawable closed = icon.getDrawable();

            header.performClick();
            assertEquals(View.VISIBLE, table.getVisibility());
            // Drawables loaded from the same resource share a constant state, so comparing
            // constant states detects the icon swap without comparing drawable objects.
            assertNotEquals(closed.getConstantState(), icon.getDrawable().getConstantState());

            header.performClick();
            assertEquals(View.GONE, table.getVisibility());
            assertEquals(closed.getConstantState(), icon.getDrawable().getConstantState());
        }
    }
}
