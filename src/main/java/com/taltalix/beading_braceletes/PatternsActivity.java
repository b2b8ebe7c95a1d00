/*
 * Lists every bracelet pattern. onCreate builds one OurBracelet per id, from 1 up to the count in
 * the bracelets_count string resource, and each loads from resources and saved progress. The list
 * shown is AllBraceletsFiltered. The chip group points it either at the full list or at a new list
 * of bracelets tagged new. ShowPatternsList rebuilds the layout manager and adapter whenever the
 * filter or the row/table mode changes, and passes the saved current work id along.
 */
package com.taltalix.beading_braceletes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;

public class PatternsActivity extends AppCompatActivity {

    private ArrayList<OurBracelet> AllBracelets;
    private ArrayList<OurBracelet> AllBraceletsFiltered;
    /**
     * Id of the bracelet last worked on, read from preferences; it is 0 when none is saved or when
     * the saved id exceeds the number of bracelets.
     */
    private int CurWorkId = 0;
    private String ViewType = "row";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patterns);

        // Читаем все описания
        AllBracelets = new ArrayList<>(5);
        CurWorkId = 0;
        int bracelets_count = 0;
        try {
            // A non-numeric count leaves 0, so no bracelets are loaded and the list is empty.
            bracelets_count = Integer.parseInt( getString(R.string.bracelets_count) );
        } catch (NumberFormatException ignored) {
        }
        SharedPreferences prefs = this.getSharedPreferences( getString(R.string.preferenceFileKey), Context.MODE_PRIVATE );
        CurWorkId = prefs.getInt("CurWorkId", 0);
        if ( CurWorkId > bracelets_count ) CurWorkId = 0;

        // Ids are 1-based to match the bracelet<id>_ resource names read in LoadData.
        for (int i = 1; i <= bracelets_count; i++) {
            OurBracelet p = new OurBracelet(i);
            p.LoadData(this);
            AllBracelets.add(p);
        }

        // Изначально покажем все
        AllBraceletsFiltered = AllBracelets;

        ShowPatternsList();

        ChipGroup chipGroup = findViewById(R.id.chipGroup);
        chipGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if ( checkedId == R.id.chipNew ) {
                // Покажем только новые работы
                AllBraceletsFiltered = new ArrayList<>(0);
                for (OurBracelet p: AllBracelets) {
                    if (p.isNew) AllBraceletsFiltered.add(p);
                }
                // If no bracelet is tagged new, the filter falls back to the full list rather than
                // showing nothing.
                if ( AllBraceletsFiltered.size() == 0 ) AllBraceletsFiltered = AllBracelets;
            } else {
                // Покажем все
                AllBraceletsFiltered = AllBracelets;
            }
            ShowPatternsList();
        });

    }

    public void ShowPatternsList()
    {
        RecyclerView list = findViewById(R.id.patternsList);
        if ( ViewType.equals("table") ) {
            // Two columns, where the item at position 2 spans both. With five items the rows are
            // 0-1, 2, then 3-4.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position == 2 ? 2: 1;
                }
            });
            list.setLayoutManager(gridLayoutManager);
        } else {
            list.setLayoutManager(new LinearLayoutManager(this));
        }
        // A new adapter is made on each call, so the list redraws with the current filter and
        // layout.
        list.setAdapter(new PatternsAdapter(this, AllBraceletsFiltered, CurWorkId));
    }

    /**
     * Click handler for the two view buttons. The clicked button's tag picks the mode, and any tag
     * other than "table" means row. The button of the active mode is dimmed to 0.3 alpha and the
     * other is shown fully opaque.
     */
    public void viewButton_Click(View v) {

        String newViewType = v.getTag().toString();
        if ( newViewType.equals(ViewType)) return;

        ImageView btnRow = findViewById(R.id.ViewRowButton);
        ImageView btnTable = findViewById(R.id.ViewTableButton);

        if ( newViewType.equals("table") ) {
            ViewType = "table";
            btnRow.setAlpha(1.0f);
            btnTable.setAlpha(0.3f);
        } else {
            ViewType = "row";
            btnRow.setAlpha(0.3f);
            btnTable.setAlpha(1.0f);
        }

        ShowPatternsList();
    }
}
