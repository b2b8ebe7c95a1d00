/*
 * Binds each OurBracelet to a card. The card shows the image and title, the progress bar and the
 * level icon. It also holds collapsible lists of materials, tools, techniques and video links,
 * built as child views at bind time. Each card gets a start or continue button that opens
 * BeadworkActivity with the bracelet id. It may also show a new or coming soon label. Its share
 * button publishes the pattern image through the media store and opens a chooser. Images are found
 * by name from pat<id> and level<level> drawables. The list is held as passed, not copied, so the
 * caller's filtering decides what appears.
 */
package com.taltalix.beading_braceletes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class PatternsAdapter extends RecyclerView.Adapter<PatternsAdapter.ViewHolder> {

    /**
     * The same list object the activity passed in; adapter positions index straight into it.
     */
    private final List<OurBracelet> localBracelets;
    private final int curWorkId;
    Context context;

    public PatternsAdapter( Context ctxt, List<OurBracelet> patLst, int workId ) {
        context = ctxt;
        localBracelets = patLst;
        curWorkId = workId;
    }

    @NonNull
    @Override
    public PatternsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.patterns_list_item, parent, false);
        return new PatternsAdapter.ViewHolder(view);
    }

    /**
     * Keeps only the card; every other view is looked up inside it on each bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final MaterialCardView cardView;

        public ViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card);
        }

        public MaterialCardView getCardView() {
            return cardView;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        OurBracelet bracelet = localBracelets.get(position);

        // Представим данные в Card View

        // Картинка изделия и название
        int resId = context.getResources().getIdentifier("pat" + bracelet.id, "drawable", context.getPackageName());
        // When no "pat<id>" drawable exists, resId is 0 and the image is cleared.
        ((ImageView) viewHolder.getCardView().findViewById(R.id.cardimage)).setImageResource(resId);
        ((TextView) viewHolder.getCardView().findViewById(R.id.cardtitle)).setText(bracelet.name);

        ((ProgressBar) viewHolder.getCardView().findViewById(R.id.cardprogress)).setProgress(bracelet.progress);
        ((ImageView) viewHolder.getCardView().findViewById(R.id.cardlevel)).setImageResource(
                context.getResources().getIdentifier("level" + bracelet.level, "drawable", context.getPackageName())
        );

        LinearLayout layout = viewHolder.getCardView().findViewById(R.id.cardmaterials);
        // Recycled cards still hold the previous bracelet's rows, so each container is cleared
        // before it is refilled.
        layout.removeAllViews();
        for (String material: bracelet.materials) {
            // Material rows span the full width, while the tool and technique rows below wrap
            // their content.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, 10, 0, 0);
            params.gravity = Gravity.START;

            TextView textview = new TextView(context);
            // Entries may carry HTML markup, which Html.fromHtml turns into styled text.
            textview.setText(Html.fromHtml(material));
            textview.setLayoutParams(params);
            layout.addView(textview);
        }

        layout = viewHolder.getCardView().findViewById(R.id.cardtools);
        layout.removeAllViews();
        for (String material: bracelet.tools) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, 10, 0, 0);
            params.gravity = Gravity.START;

            TextView textview = new TextView(context);
            textview.setText(Html.fromHtml(material));
            textview.setLayoutParams(params);
            layout.addView(textview);
        }

        layout = viewHolder.getCardView().findViewById(R.id.cardtechniques);
        layout.removeAllViews();
        // Same row setup as the tools, but the text is set in italics.
        for (String material: bracelet.techniques) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, 10, 0, 0);
            params.gravity = Gravity.START;

            TextView textview = new TextView(context);
            textview.setText(Html.fromHtml(material));
            textview.setTypeface(null, Typeface.ITALIC);
            textview.setLayoutParams(params);
            layout.addView(textview);
        }

        layout = viewHolder.getCardView().findViewById(R.id.cardvideo);
        layout.removeAllViews();
        for ( String video_str: bracelet.video ) {
            // Each entry has the form title|link. The limit of 2 splits only at the first bar, so
            // "a|b|c" gives title "a" and link "b|c". An entry must contain a bar, because
            // video_pars[1] is read below.
            String video_pars[] = video_str.split("\\|", 2);

            LinearLayout newLayout = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.START;
            params.topMargin = 10;
            newLayout.setLayoutParams(params);
            newLayout.setOrientation(LinearLayout.HORIZONTAL);
            newLayout.setTag(video_pars[1]); // Ссылка
            // On click the link is read back from the row's tag and opened with ACTION_VIEW in
            // whatever app handles that URI.
            newLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String video_url = v.getTag().toString();
                    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(video_url));
                    context.startActivity(browser);
                }
            });

            // The camera icon comes first, then the title, side by side in the horizontal row.
            ImageView img = new ImageView(context);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER;
            params.rightMargin = 5;
            img.setAdjustViewBounds(true);
            img.setImageResource(R.drawable.ic_outline_video_camera_back_24);
            img.setLayoutParams(params);
            newLayout.addView( img );

            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, 10, 0, 0);
            params.gravity = Gravity.START;
            TextView textview = new TextView(context);
            textview.setText(Html.fromHtml(video_pars[0]));
            // The title uses the tertiary theme color and italics to look like a link.
            textview.setTextColor(context.getResources().getColor(R.color.md_theme_light_tertiary));
            textview.setTypeface(null, Typeface.ITALIC);
            textview.setLayoutParams(params);
            newLayout.addView(textview);

            layout.addView(newLayout);
        }

        // Кнопка раскрытия панели с материалами
        LinearLayout btnMaterials = viewHolder.getCardView().findViewById(R.id.btnMaterials);
        // The open or closed state is read from the field's visibility, not stored on the
        // bracelet, so each bind starts it closed.
        viewHolder.getCardView().findViewById(R.id.cardmaterialsfield).setVisibility(View.GONE);
        ((ImageView) viewHolder.getCardView().findViewById(R.id.materialsIcon)).setImageResource(R.drawable.ic_baseline_expand_more_24);
        // Toggles the materials field and swaps the arrow between expand-more and expand-less.
        btnMaterials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout materialsField = viewHolder.getCardView().findViewById(R.id.cardmaterialsfield);
                ImageView materialsIcon = viewHolder.getCardView().findViewById(R.id.materialsIcon);
                if ( materialsField.getVisibility() == View.VISIBLE ) {
                    materialsField.setVisibility( View.GONE );
                    materialsIcon.setImageResource(R.drawable.ic_baseline_expand_more_24);
                } else {
                    materialsField.setVisibility( View.VISIBLE );
                    materialsIcon.setImageResource(R.drawable.ic_baseline_expand_less_24);
                }
            }
        });

        // Кнопка запуска/продолжения
        Button btnStart = viewHolder.getCardView().findViewById(R.id.btnStartPattern);
        // A bracelet with no steps gets no start button.
        if ( bracelet.getStepsCount() > 0 ) {
            btnStart.setText(R.string.btnStart);
            // Any saved progress above zero changes the label to continue.
            if (bracelet.progress > 0) btnStart.setText(R.string.btnContinue);
            // The id travels in the tag and is parsed back from its string form on click.
            btnStart.setTag(bracelet.id);
            btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String v_str = v.getTag().toString();
                    // Настраиваем вызов редактора
                    Intent intent = new Intent(context, BeadworkActivity.class);
                    // CLEAR_TOP reuses a BeadworkActivity already in the task and closes the
                    // activities above it, instead of stacking another copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("startWorkId", Integer.parseInt(v_str));
                    context.startActivity(intent);
                }
            });
            btnStart.setVisibility(View.VISIBLE);
        } else {
            btnStart.setVisibility(View.GONE);
        }

        // Если это новый браслет или браслет который еще не сделан, ставим метку
        LinearLayout tagContainer = viewHolder.getCardView().findViewById(R.id.tagContainer);
        if ( ( bracelet.isComingSoon ) || ( bracelet.isNew ) ) {
            TextView tagText = viewHolder.getCardView().findViewById(R.id.tagText);

            if ( bracelet.isNew ) {
                tagText.setText(R.string.tagNew);
            }
            // When both flags are set, this runs last, so coming soon wins over new.
            if ( bracelet.isComingSoon ) {
                tagText.setText(R.string.tagComingSoon);
            }
            tagContainer.setVisibility( View.VISIBLE );
        } else {
            tagContainer.setVisibility( View.GONE );
        }

        // Картинка «Поделиться»
        ImageView btnShare = viewHolder.getCardView().findViewById(R.id.imgSharePattern);
        btnShare.setTag(bracelet.id);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String v_str = v.getTag().toString();

                // Uses the same "pat<id>" drawable as the card image. Without one there is
                // nothing to share.
                int imageResourceId = context.getResources().getIdentifier("pat"+v_str,"drawable", context.getPackageName() );
                // decodeResource gives null when the id is 0 or cannot be decoded, and the click
                // then ends with nothing shared.
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                        imageResourceId);
                if ( icon == null ) return;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.setType("image/*");
                // The bitmap is saved to the shared media store, so the target app can read it
                // through the returned URI string; the chooser lets the user pick that app.
                String path = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        icon, "", null);
                Uri imageUri =  Uri.parse(path);
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                context.startActivity(Intent.createChooser(share, null));
            }
        });

    }

    @Override
    public int getItemCount() {
        return localBracelets.size();
    }
}
