/*
 * Shows the projects screen by inflating its layout and filling the lvProjects RecyclerView with
 * an OurProjectAdapter in a vertical linear list; the activity itself keeps no state.
 */
package com.taltalix.beading_braceletes;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class OurProjectsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_projects);
        RecyclerView list = findViewById(R.id.lvProjects);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new OurProjectAdapter(this));
    }
}
