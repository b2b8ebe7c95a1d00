/*
 * Runs the start menu. It reads the CurWorkId preference that BeadworkActivity writes and labels
 * the start button as continue when a pattern is in progress. Each menu button opens its own
 * screen. Start opens the pattern in progress or, with none, the patterns list, and share sends a
 * store link through the system chooser.
 */
package com.taltalix.beading_braceletes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * Read from preferences only in onCreate; the start button uses this cached copy.
     */
    private int CurWorkId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so it is in force when the layout's views are
        // inflated.
        this.setTheme(R.style.Theme_BeadingBraceletes);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //get our last unfinished work
        SharedPreferences sharedPreferences = this.getSharedPreferences(
                getString(R.string.preferenceFileKey), Context.MODE_PRIVATE);

        //id of our last unfinished work
        CurWorkId = sharedPreferences.getInt("CurWorkId", 0);

        // Any positive id counts as unfinished work; 0 is the default when nothing was saved.
        if(CurWorkId>0) {
            ((Button)findViewById(R.id.btnStart)).setText(R.string.btnContinue);
        }

    }

    /*
    move to the BeadworkActivity with the last bracelet
    or PatternActivity if there are no unfinished last bracelet
     */
    public void startButton_Click(View v) {

        Intent newActivity;

        if(CurWorkId>0) {
            newActivity = new Intent(this, BeadworkActivity.class);
            // BeadworkActivity reads this extra under the same key and lets it override its own
            // saved value.
            newActivity.putExtra("startWorkId", CurWorkId);
            newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(newActivity);
        } else {
            newActivity = new Intent(this, PatternsActivity.class);
            newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(newActivity);
        }

    }

    /*
    Menu item click
     */
    public void patternsButton_Click(View v) {

        Intent newActivity = new Intent(this, PatternsActivity.class);
        newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newActivity);

    }

    /*
    Menu item click
     */
    public void relatedButton_Click(View v) {

        Intent newActivity = new Intent(this, OurProjectsActivity.class);
        newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newActivity);

    }

    /*
    Menu item click
     */
    public void aboutButton_Click(View v) {

        Intent newActivity = new Intent(this, AboutActivity.class);
        newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newActivity);

    }

    /*
    Menu item click
     */
    public void rateButton_Click(View v) {

        Intent newActivity = new Intent(this, RateUsActivity.class);
        newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newActivity);

    }

    /*
    Menu item click
     */
    public void shareButton_Click(View v) {

        // The shared text is the app name followed by a store page address built from this
        // package's name, with a share referrer parameter appended.
        MyTestUtils.ShareAndroid(getString(R.string.app_name), "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "&referrer=utm_source%3Dshare", MainActivity.this );

    }

}
