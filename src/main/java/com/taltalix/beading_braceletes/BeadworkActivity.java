/*
 * Walks the user through one bracelet pattern, one step at a time. onCreate picks the pattern from
 * an intent extra or the saved preference and loads it into an OurBracelet. It then shows either
 * the first step or a congratulations card. The step buttons move the bracelet's step cursor and
 * call FillInBeadwork, which redraws the step card, progress and arrows and may show an
 * interstitial ad. FillInBeadworkHeader fills the pattern's fixed details: image, title, level,
 * materials, tools, techniques and video links. The CurWorkId preference written here is the one
 * MainActivity reads to offer its continue button.
 */
package com.taltalix.beading_braceletes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Arrays;

public class BeadworkActivity extends AppCompatActivity {

    /**
     * Holds the loaded pattern and its current step; every fill and button method reads it, so
     * onCreate must set it before any of them runs.
     */
    private OurBracelet curBracelet;
    /**
     * Id of the pattern being worked on; 0 means none is chosen and sends the user to the patterns
     * list.
     */
    private int CurWorkId = 0;
    private MyAdsUnitInterstitial myAds;
    /**
     * One flag per step, set to 1 once an ad has been shown at that step, so paging back and forth
     * over a step shows the ad only once; stays null when the pattern has no steps.
     */
    private int[] stepAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_beadwork);

        // Loading starts here so an ad may be ready by the time the user reaches the first ad
        // step.
        myAds = new MyAdsUnitInterstitial(this);
        myAds.Load();

        //get our last unfinished work
        SharedPreferences sharedPreferences = this.getSharedPreferences(
                getString(R.string.preferenceFileKey), Context.MODE_PRIVATE);

        //id of our last unfinished work
        int tmpWorkId = sharedPreferences.getInt("CurWorkId", 0);
        // The stored id is kept apart so the check below can tell whether the preference needs
        // rewriting.
        CurWorkId = tmpWorkId;

        int braceletsCount = 0;
        try {
            // The number of bundled patterns comes from a string resource; if it does not parse,
            // the count stays 0 and any positive id is reset below.
            braceletsCount = Integer.parseInt(getString(R.string.bracelets_count));
        } catch (NumberFormatException ignored) {
        }

        //get id of beadwork from pattern activity
        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            // An extra from the caller overrides the saved id; Bundle.getInt gives 0 when extras
            // exist but lack this key.
            CurWorkId = extras.getInt("startWorkId");
        }

        //check if Id is too bit (something goes wrong)
        if(CurWorkId>braceletsCount||CurWorkId<0) {
            CurWorkId = 0;
        }

        // The preference is written only when the id changed, so opening the same pattern again
        // does not rewrite it.
        if(tmpWorkId!=CurWorkId) {
            //save id of bracelet we start for the first time
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("CurWorkId", CurWorkId);
            editor.apply();
        }

        // With no pattern chosen the patterns list opens instead; CLEAR_TOP closes any activities
        // above an existing PatternsActivity in the task.
        if(CurWorkId==0) { //go back to pattern activity to choose something to work on
            Intent newActivity = new Intent(this, PatternsActivity.class);
            newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(newActivity);
            finish(); //close current activity
        }

        //fill in our data
        curBracelet = new OurBracelet(CurWorkId);
        curBracelet.LoadData(this);
        // Step numbers are used 1-based below, so step n keeps its ad flag at index n-1.
        if(curBracelet.getStepsCount()>0) {
            stepAds = new int[curBracelet.getStepsCount()];
            Arrays.fill(stepAds, 0);
        }
        // The cursor is advanced before the first FillInBeadwork so the card shows a real step;
        // with no next step the header is still filled and the finished card is shown.
        if(curBracelet.haveNextStep()) {
            curBracelet.move2NextStep();
            FillInBeadworkHeader();
            FillInBeadwork();
        } else {
            FillInBeadworkHeader();
            ShowCongratCard();
        }
    }

    /*
    fill infomration in the screen before we start to count steps
     */
    public void FillInBeadworkHeader() {

        ((ImageView)findViewById(R.id.cardimage)).setImageResource(getResources().getIdentifier("pat" + curBracelet.id, "drawable", getPackageName()));
        ((ImageView)findViewById(R.id.cardimagebigimg)).setImageResource(getResources().getIdentifier("pat" + curBracelet.id, "drawable", getPackageName()));
        ((TextView)findViewById(R.id.cardtitle)).setText(curBracelet.name);
        ((ProgressBar)findViewById(R.id.cardprogress)).setProgress(curBracelet.progress);
        ((ImageView)findViewById(R.id.cardlevel)).setImageResource(getResources().getIdentifier("level" + curBracelet.level, "drawable", getPackageName()));

        // Each list is cleared before refilling, so calling this again does not duplicate rows;
        // every entry is HTML turned into styled text by Html.fromHtml.
        LinearLayout nLL = findViewById(R.id.cardmaterials);
        nLL.removeAllViews();
        for(String sMaterial : curBracelet.materials) {
            LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            Params.setMargins(0,10,0,0);
            Params.gravity = Gravity.START;
            TextView nTV = new TextView(this);
            nTV.setText(Html.fromHtml(sMaterial));
            nTV.setLayoutParams(Params);
            nLL.addView(nTV);
        }

        nLL = findViewById(R.id.cardtools);
        nLL.removeAllViews();
        for(String sTools : curBracelet.tools) {
            LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            Params.setMargins(0,10,0,0);
            Params.gravity = Gravity.START;
            TextView nTV = new TextView(this);
            nTV.setText(Html.fromHtml(sTools));
            nTV.setLayoutParams(Params);
            nLL.addView(nTV);
        }

        nLL = findViewById(R.id.cardtechniques);
        nLL.removeAllViews();
        for(String sTechnique : curBracelet.techniques) {
            LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            Params.setMargins(0,10,0,0);
            Params.gravity = Gravity.START;
            TextView nTV = new TextView(this);
            nTV.setText(Html.fromHtml(sTechnique));
            // Only techniques and video captions are set in italics.
            nTV.setTypeface(null, Typeface.ITALIC);
            nTV.setLayoutParams(Params);
            nLL.addView(nTV);
        }

        nLL = findViewById(R.id.cardvideo);
        nLL.removeAllViews();
        for(String sVideo : curBracelet.video) {
            // Each video entry is caption|url; a split limit of 2 keeps any later | inside the
            // url, so Intro|a|b gives caption Intro and url a|b.
            String[] sv = sVideo.split("\\|", 2);
            LinearLayout nRowHorizontalLL = new LinearLayout(this);
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llParams.gravity = Gravity.START;
            llParams.topMargin = 10;
            nRowHorizontalLL.setLayoutParams(llParams);
            nRowHorizontalLL.setOrientation(LinearLayout.HORIZONTAL);
            // The url is stored on the row's tag so the click listener can read it back from
            // whichever row was tapped.
            nRowHorizontalLL.setTag(sv[1]);
            nRowHorizontalLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = v.getTag().toString();
                    // ACTION_VIEW hands the url to whatever installed app handles it, such as a
                    // browser.
                    Intent ii = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(ii);
                }
            });


            ImageView nImgUrl = new ImageView(this);
            llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llParams.gravity = Gravity.CENTER;
            llParams.rightMargin = 5;
            nImgUrl.setAdjustViewBounds(true);
            nImgUrl.setImageResource(R.drawable.ic_outline_video_camera_back_24);
            nImgUrl.setLayoutParams(llParams);
            nRowHorizontalLL.addView(nImgUrl);

            LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            Params.setMargins(0,10,0,0);
            Params.gravity = Gravity.START;
            TextView nTV = new TextView(this);
            nTV.setText(Html.fromHtml(sv[0]));
            nTV.setTextColor(getResources().getColor(R.color.md_theme_light_tertiary));
            nTV.setTypeface(null, Typeface.ITALIC);
            nTV.setLayoutParams(Params);
            nRowHorizontalLL.addView(nTV);

            nLL.addView(nRowHorizontalLL);


        }

    }

    /*
    fill information in the screen when we change a step in our work
     */
    public void FillInBeadwork() {

        int curStep = curBracelet.getCurrentStep();

        // Ads belong to steps 2, 5, 8 and so on, and each shows at most once per activity
        // instance. When no ad is loaded, or the pattern has no steps, a new load is requested
        // instead so a later step may find one ready.
        if(stepAds!=null&&myAds.isLoaded()) {
            // For step 5, 5 % 3 is 2, so flag index 4 is checked and then set.
            if (curStep % 3 == 2) {
                if (stepAds[curStep-1]==0) {
                    myAds.show();
                    stepAds[curStep-1] = 1;
                }
            }
        } else {
            myAds.Load();
        }

        ((ProgressBar)findViewById(R.id.cardprogress)).setProgress(curBracelet.progress);
        ImageView nForw = findViewById(R.id.imgForwStep);
        ImageView nBack = findViewById(R.id.imgBackStep);

        // The arrows are made INVISIBLE rather than GONE, so they keep their space and the layout
        // does not shift.
        if (curBracelet.haveNextStep()) {
            nForw.setVisibility(View.VISIBLE);
        } else {
            nForw.setVisibility(View.INVISIBLE);
        }
        if (curBracelet.havePrevStep()) {
            nBack.setVisibility(View.VISIBLE);
        } else {
            nBack.setVisibility(View.INVISIBLE);
        }

        ((TextView)findViewById(R.id.steptitle)).setText(getResources().getString(R.string.step) + " " + curStep);
        ((ImageView)findViewById(R.id.cardstep)).setImageResource(getResources().getIdentifier("pat" + curBracelet.id + "_" + (curStep-1), "drawable", getPackageName()));
        ((TextView)findViewById(R.id.cardstepdescr)).setText(Html.fromHtml(curBracelet.getCurrentStepText()));

        // The step image set above is named pat<id>_<step-1>, so step 1 of pattern 7 uses pat7_0;
        // the step card is then made visible in case the finished card was showing.
        ShowStepCard();

    }

    /*
    show congratulations cart
     */
    public void ShowCongratCard() {

        // The two cards are shown one at a time: whichever is visible, the other is GONE.
        findViewById(R.id.stepCard).setVisibility(View.GONE);
        findViewById(R.id.congratCard).setVisibility(View.VISIBLE);

    }

    /*
    show working card
     */
    public void ShowStepCard() {

        findViewById(R.id.stepCard).setVisibility(View.VISIBLE);
        findViewById(R.id.congratCard).setVisibility(View.GONE);

    }

    /*
    Go to next step
     */
    public void nextStepButton_Click(View v) {

        // On the last step the cursor is not moved; only the finished card is shown.
        if (curBracelet.haveNextStep()) {
            curBracelet.move2NextStep();
            FillInBeadwork();
        } else {
            ShowCongratCard();
        }

    }

    /*
    Go to previos step
     */
    public void prevStepButton_Click(View v) {

        // At the first step nothing happens.
        if (curBracelet.havePrevStep()) {
            curBracelet.move2PrevStep();
            FillInBeadwork();
        }

    }

    /*
    Step is done, move to next one
     */
    public void doneStepButton_Click(View v) {

        // SaveProgress runs while the cursor is still on the finished step, before
        // nextStepButton_Click advances it.
        curBracelet.SaveProgress();
        nextStepButton_Click(v);

    }

    /*
    Show/hide materials required for our bracelet
     */
    public void materialsButton_Click(View v) {

        LinearLayout materialsField = findViewById(R.id.cardmaterialsfield);
        ImageView materialsIcon = findViewById(R.id.materialsIcon);
        // The icon is switched together with the field, so it points down while the list is hidden
        // and up while it is shown.
        if(materialsField.getVisibility()==View.VISIBLE) {
            materialsField.setVisibility(View.GONE);
            materialsIcon.setImageResource(R.drawable.ic_baseline_expand_more_24);
        } else {
            materialsField.setVisibility(View.VISIBLE);
            materialsIcon.setImageResource(R.drawable.ic_baseline_expand_less_24);
        }

    }

    /*
    Show/hide big bracelet image
     */
    public void imgButton_Click(View v) {

        ConstraintLayout imgbig = findViewById(R.id.cardimagebig);
        // The big image layer starts hidden or shown according to the layout, and each tap flips
        // it.
        if(imgbig.getVisibility()==View.VISIBLE) {
            imgbig.setVisibility(View.GONE);
        } else {
            imgbig.setVisibility(View.VISIBLE);
        }

    }

    /*
    back to the list of patterns
     */
    public void patternsButton_Click(View v) {

        // This activity is not finished here; CLEAR_TOP removes it only if a PatternsActivity
        // already sits below it in the task.
        Intent newActivity = new Intent(this, PatternsActivity.class);
        newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newActivity);
    }

    /*
    back to the main menu
     */
    public void menuButton_Click(View v) {

        Intent newActivity = new Intent(this, MainActivity.class);
        newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newActivity);
    }

}
