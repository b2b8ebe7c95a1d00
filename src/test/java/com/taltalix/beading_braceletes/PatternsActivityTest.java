/*
 * Robolectric tests of the bracelet list screen. start stores the built screen in the activity
 * field, and card forces a measure and layout of the RecyclerView on every call so that the holder
 * at a position exists; text and shown read views inside that holder. The tests check each card's
 * content, tags and start label against a stored step, the New chip filter, the switch between a
 * single column and a two-column grid, and the card's buttons for materials, video, sharing and
 * starting work.
 */
package com.taltalix.beading_braceletes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PatternsActivityTest {

    private PatternsActivity activity;

    private PatternsActivity start() {
        return activity = Robolectric.setupActivity(PatternsActivity.class);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.patternsList);
    }

    private View card(int position) {
        RecyclerView list = list();
        // Without a measure and layout pass the RecyclerView binds no holders and
        // findViewHolderForAdapterPosition returns null; the tall 9000-pixel layout lets every
        // card be bound.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 9000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) card(position).findViewById(id)).getText().toString();
    }

    private boolean shown(int position, int id) {
        return card(position).findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listShowsEachBraceletCard() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.preferenceFileKey), Context.MODE_PRIVATE)
                .edit().putInt("WorkId1", 2).commit();
        start();
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("Daisy Chain Bracelet", text(0, R.id.cardtitle));
        assertEquals("Spiral Rope Bracelet", text(1, R.id.cardtitle));
        assertEquals("Peyote Cuff", text(2, R.id.cardtitle));
        ImageView level = card(1).findViewById(R.id.cardlevel);
        // The second card's level image is matched against the level2 drawable by constant state.
        assertEquals(app.getDrawable(R.drawable.level2).getConstantState(), level.getDrawable().getConstantState());
        assertEquals(3, ((ViewGroup) card(0).findViewById(R.id.cardmaterials)).getChildCount());
        assertEquals(1, ((ViewGroup) card(0).findViewById(R.id.cardvideo)).getChildCount());

        assertEquals("New", text(0, R.id.tagText));
        assertTrue(shown(0, R.id.tagContainer));
        assertEquals("Continue", text(0, R.id.btnStartPattern));
        assertFalse(shown(1, R.id.tagContainer));
        assertEquals("Start", text(1, R.id.btnStartPattern));
        assertEquals("Coming soon", text(2, R.id.tagText));
        // The coming-soon bracelet hides its start button.
        assertFalse(shown(2, R.id.btnStartPattern));
    }

    @Test
    public void newChipFiltersTheList() {
        start();
        Chip chip = activity.findViewById(R.id.chipNew);
        chip.performClick();
        // The chip keeps only the one new bracelet out of three; a second tap brings back all
        // three.
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Daisy Chain Bracelet", text(0, R.id.cardtitle));
        chip.performClick();
        assertEquals(3, list().getAdapter().getItemCount());
    }

    @Test
    public void viewButtonsSwitchRowsAndGrid() {
        start();
        View row = activity.findViewById(R.id.ViewRowButton);
        View table = activity.findViewById(R.id.ViewTableButton);
        table.performClick();
        assertEquals(2, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        // Alpha marks the chosen layout: the button of the active layout drops to 0.3 and the
        // other goes back to 1.0.
        assertEquals(1.0f, row.getAlpha(), 0.01);
        assertEquals(0.3f, table.getAlpha(), 0.01);
        row.performClick();
        assertFalse(list().getLayoutManager() instanceof GridLayoutManager);
        assertEquals(0.3f, row.getAlpha(), 0.01);
        assertEquals(1.0f, table.getAlpha(), 0.01);
    }

    @Test
    public void cardActions() {
        start();
        View card = card(0);
        View materials = card.findViewById(R.id.cardmaterialsfield);
        card.findViewById(R.id.btnMaterials).performClick();
        assertEquals(View.VISIBLE, materials.getVisibility());
        card.findViewById(R.id.btnMaterials).performClick();
        assertEquals(View.GONE, materials.getVisibility());

        ((ViewGroup) card.findViewById(R.id.cardvideo)).getChildAt(0).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=daisychain"), video.getData());

        card.findViewById(R.id.imgSharePattern).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share is wrapped in a chooser; the inner intent carries the card's picture as a
        // stream whose URI has the media authority.
        assertEquals("image/*", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("media", image.getAuthority());

        ((Button) card.findViewById(R.id.btnStartPattern)).performClick();
        Intent work = shadowOf(activity).getNextStartedActivity();
        assertEquals(BeadworkActivity.class.getName(), work.getComponent().getClassName());
        assertEquals(1, work.getIntExtra("startWorkId", 0));
    }

    @Test
    public void shareOfABraceletWithoutAPictureSharesNothing() {
        start();
        // The list is replaced by an adapter over a single bracelet with id 9, whose share tap
        // must start no activity at all.
        list().setAdapter(new PatternsAdapter(activity, Collections.singletonList(new OurBracelet(9)), 0));
        card(0).findViewById(R.id.imgSharePattern).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
