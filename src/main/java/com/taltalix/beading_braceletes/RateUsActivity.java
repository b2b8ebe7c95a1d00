/*
 * Asks the user for a star rating. Picking stars enables continue. Pressing continue keeps the
 * rating in static fields that outlive this activity. Ratings below four go back to MainActivity,
 * and four or more open the app's store page. On later visits in the same process, onResume sees
 * the kept rating and shows the closing text with the bar hidden.
 */
package com.taltalix.beading_braceletes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class RateUsActivity extends AppCompatActivity {

    private static boolean badRate;
    /**
     * -1 until a rating is submitted; being static, it stays set across new instances of this
     * screen while the process lives.
     */
    private static int rate = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_us);

        Button button = findViewById(R.id.btnContinue);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The float rating is truncated, so 3.5 stars counts as 3, which is a bad rate.
                int stars = (int)((RatingBar)findViewById(R.id.ratingBar)).getRating();
                if ( stars <= 0  ) return;
                rate = stars;
                badRate = (rate < 4);

                if ( badRate ) {
                    // Плохой рейтинг
                    Intent intent = new Intent(view.getContext(), MainActivity.class);
                    startActivity(intent);
                    // Zero animation ids switch to MainActivity with no transition.
                    overridePendingTransition(0, 0);
                } else {
                    // Хороший рейтинг
                    try {
                        // The market: scheme opens the store app. If no app handles it,
                        // startActivity throws and the web page of the store is opened instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
                        startActivity(intent);
                    } catch (Exception e1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                        startActivity(intent);
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        RatingBar rbar = findViewById(R.id.ratingBar);
        rbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if ( fromUser ) {
                    // While no rating has been submitted, any change made by the user enables
                    // continue.
                    if ( rate == -1 ) {
                        findViewById(R.id.btnContinue).setEnabled(true);
                    }
                }
            }
        });
        TextView tvTitle = findViewById(R.id.textView1);

        if ( rate == -1 ) {
            rbar.setEnabled(true);
            rbar.setVisibility( View.VISIBLE );
            tvTitle.setText(getString(R.string.rateAction));
        } else {
            // Once rated, continue is disabled and the bar hidden, so the rating cannot be
            // submitted again.
            findViewById(R.id.btnContinue).setEnabled(false);
            rbar.setVisibility( View.INVISIBLE );
            tvTitle.setText(getString(R.string.rateEnd));
        }
    }
}
