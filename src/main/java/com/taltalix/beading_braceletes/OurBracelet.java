/*
 * Models one bracelet pattern. LoadData fills its fields from string and array resources named
 * after the id, then restores the saved step from shared preferences. The step cursor runs from 0
 * (not started) up to the step count. Every change through setCurrentStep recomputes progress as a
 * rounded percentage. Callers move with move2NextStep and move2PrevStep, checking haveNextStep and
 * havePrevStep first, and store the cursor with SaveProgress, which relies on the activity kept by
 * LoadData.
 */
package com.taltalix.beading_braceletes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;

public class OurBracelet {

    public int id;
    public int level;
    public String name;
    public String[] materials;
    public String[] tools;
    public String[] techniques;
    public String[] video;
    public boolean isNew = false;
    public boolean isComingSoon = false;
    public int progress;        // в процентах
    /**
     * Step texts in order; step number n (1-based) is found at index n-1.
     */
    private ArrayList<String> steps;
    /**
     * 0 means not started; otherwise the 1-based number of the current step.
     */
    private int step;
    private int steps_count;
    private Activity activity;

    /**
     * These defaults stay for any resource LoadData does not find, so the arrays start empty
     * rather than null and loops over them need no null check.
     */
    public OurBracelet(int braceletId) {
        id = braceletId;
        name = "";
        level = 1;
        progress = 0;
        step = 0;
        steps = new ArrayList<String>();
        steps_count = 0;
        materials = new String[0];
        tools = new String[0];
        techniques = new String[0];
        video = new String[0];
    }

    public void LoadData(Activity act) {

        activity = act;

        int resId = 0;
        // getIdentifier returns 0 when no resource has that name, so each field keeps its default
        // unless a bracelet<id>_<field> resource exists.
        resId = act.getResources().getIdentifier("bracelet"+id+"_name","string", act.getPackageName());
        if ( resId != 0 ) name = act.getString(resId);
        resId = act.getResources().getIdentifier("bracelet"+id+"_level","string", act.getPackageName());
        // The level string must parse as an integer, because parseInt is not guarded here.
        if ( resId != 0 ) level = Integer.parseInt(act.getString(resId));
        resId = act.getResources().getIdentifier("bracelet"+id+"_materials","array", act.getPackageName());
        if ( resId != 0 ) materials = act.getResources().getStringArray(resId);
        resId = act.getResources().getIdentifier("bracelet"+id+"_tools","array", act.getPackageName());
        if ( resId != 0 ) tools = act.getResources().getStringArray(resId);
        resId = act.getResources().getIdentifier("bracelet"+id+"_techniques","array", act.getPackageName());
        if ( resId != 0 ) techniques = act.getResources().getStringArray(resId);
        resId = act.getResources().getIdentifier("bracelet"+id+"_video","array", act.getPackageName());
        if ( resId != 0 ) video = act.getResources().getStringArray(resId);
        resId = act.getResources().getIdentifier("bracelet"+id+"_tags","array", act.getPackageName());
        if ( resId != 0 ) {
            // Only the tags "new" and "coming soon" are recognised; any other tag is ignored.
            for (String tag : act.getResources().getStringArray(resId)) {
                switch (tag) {
                    case "new":
                        isNew = true;
                        break;
                    case "coming soon":
                        isComingSoon = true;
                        break;
                }
            }
        }
        resId = act.getResources().getIdentifier("bracelet"+id+"_steps","array", act.getPackageName());
        if ( resId != 0 ) Collections.addAll(steps, act.getResources().getStringArray(resId));
        steps_count = steps.size();
        // A bracelet without steps is treated as coming soon whatever its tags say.
        if ( steps_count == 0 ) isComingSoon = true;

        SharedPreferences prefs = act.getSharedPreferences( act.getString(R.string.preferenceFileKey), Context.MODE_PRIVATE );
        // This runs after the steps are loaded because setCurrentStep rejects values above
        // steps_count. A saved step larger than the current count is dropped, and step stays 0.
        if ( prefs.contains("WorkId"+id) ) {
            try {
                setCurrentStep( prefs.getInt("WorkId"+id, 0) );
            } catch (NumberFormatException ignored) {
            }
        }

        PrepareProgress();
    }

    public int getCurrentStep() {
        return step;
    }

    public int getStepsCount() {
        return steps_count;
    }

    /**
     * An out-of-range value leaves step unchanged, but progress is recomputed either way.
     */
    public void setCurrentStep(int currentStep) {
        if (( currentStep >= 0 ) && ( currentStep <= steps_count)) {
            step = currentStep;
        }
        PrepareProgress();
    }

    public String getCurrentStepText() {
        String stepText = "";
        // Step 0 and out-of-range values give an empty string.
        if (( step > 0 ) && ( step <= steps_count)) {
            stepText = steps.get(step-1);
        }
        return stepText;
    }

    public boolean haveNextStep() {
        return (( step >= 0 ) && ( step < steps_count));
    }

    public boolean havePrevStep() {
        // This is false at step 1, so callers that check it never go back to step 0 once a
        // bracelet is started.
        return (( step > 1 ) && ( step <= steps_count));
    }

    public void move2NextStep() {
        setCurrentStep(getCurrentStep()+1);
    }

    public void move2PrevStep() {
        setCurrentStep(getCurrentStep()-1);
    }

    public void PrepareProgress() {
        if ( step <=0 || steps_count <= 0 || step > steps_count ) {
            progress = 0;
        } else {
            // The cast to float makes the division fractional. For example, step 3 of 8 gives
            // 0.375 × 100 = 37.5, which rounds to 38.
            progress = Math.round( ((float) step / steps_count)*100 );
        }
    }

    /**
     * Writes under the same WorkId<id> key that LoadData reads. activity is set only in LoadData,
     * so LoadData must run first. apply() writes in the background.
     */
    public void SaveProgress() {
        SharedPreferences prefs = activity.getSharedPreferences(
                activity.getString(R.string.preferenceFileKey), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("WorkId"+ id, step);
        prefsEditor.apply();
    }

}
