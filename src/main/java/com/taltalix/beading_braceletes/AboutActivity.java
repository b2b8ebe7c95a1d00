/*
 * Shows an about screen whose sections are tables the user can fold and unfold. Each section's
 * header view carries a tag naming its table, and the click handler looks up both that table and
 * its expand icon by name at run time.
 */
package com.taltalix.beading_braceletes;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

    }

    /*
    Show/hide the table named by the view's tag and switch its expand icon
     */
    public void tableButton_Click(View v) {

        // The tag text is used as a resource id name: a tag of faq expects a table with id faq and
        // an icon with id faq_expand_icon in this layout.
        String tableId = v.getTag().toString();

        TableLayout tableLayout = findViewById(getResources().getIdentifier(tableId, "id", getPackageName()));
        ImageView imageView = findViewById(getResources().getIdentifier(tableId + "_expand_icon", "id", getPackageName()));
        // Visibility alone decides the direction, so the icon always ends up matching the table's
        // new state.
        if(tableLayout.getVisibility()==View.VISIBLE) {
            tableLayout.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.ic_baseline_expand_more_24);
        } else {
            tableLayout.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_baseline_expand_less_24);
        }

    }

}
