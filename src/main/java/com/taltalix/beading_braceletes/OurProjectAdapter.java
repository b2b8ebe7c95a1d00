/*
 * Shows a RecyclerView list of other projects, each a card with a name, a description, an icon and
 * an install button. The constructor fills projectList straight away from the bundled XML or from
 * a cached copy in the activity's preferences. Otherwise it starts an asynchronous fetch, and the
 * response later fills the list and is cached with the day's date. When binding, each row shows
 * either a bundled drawable or an icon downloaded through the shared Volley queue, and the button
 * opens the project's store link, falling back to its web link. Whichever of the fetch or the
 * first icon download needs the static queue creates it.
 */
package com.taltalix.beading_braceletes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class OurProjectAdapter extends RecyclerView.Adapter<OurProjectAdapter.ViewHolder> {
    Activity activity;
    /**
     * Rows in display order. Only FillProjectList adds to it and nothing in this class clears it,
     * so each successful fill appends to what is already there.
     */
    List<OurProject> projectList;
    /**
     * Preference key for the date of the last successful fetch, stored in the
     * day.month.two-digit-year form that FillProjects parses back.
     */
    public static final String LastUpdatedDate = "LastUpdatedDate";
    /**
     * Preference key for the raw XML body of the last successful fetch, read back in place of a
     * new request while it is recent.
     */
    public static final String LastRelatedProjects = "LastRelatedProjects";
    public static final String rpUrl = "https://www.related-projects.example/gamedata/related/relatedprojects.xml";

    /**
     * Bundled list, used offline with no cache, after any failed fetch or parse, and when a stored
     * date cannot be read. Each Project element carries Order, Name, Description, Icon, Url and
     * StoreUrl.
     */
    public static final String defaultProjectsXml = "<Projects xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><Project><Order>1</Order><Name>Palm Reading Personality Test</Name><Description>What does your palm say about you? Try our Palm Reading Test and be amazed!</Description><Icon>http://related-icons.example/gamedata/related/palm.jpg</Icon><Url>https://play.google.com/store/apps/details?id=com.taltalix.palmreadingpersonalitytest</Url><StoreUrl>market://details?id=com.taltalix.palmreadingpersonalitytest</StoreUrl></Project><Project><Order>2</Order><Name>Reveal Uself Personality Test</Name><Description>Reveal Yourself is a free personality test, based on researches of colors.</Description><Icon>http://related-icons.example/gamedata/related/personality.jpg</Icon><Url>https://play.google.com/store/apps/details?id=com.taltalix.revealyourselfpersonalitytest</Url><StoreUrl>market://details?id=com.taltalix.revealyourselfpersonalitytest</StoreUrl></Project><Project><Order>3</Order><Name>Hidden Self Personality Test</Name><Description>Explore the deepest repressed impulses of a person!</Description><Icon>http://related-icons.example/gamedata/related/zondi.jpg</Icon><Url>https://play.google.com/store/apps/details?id=com.taltalix.hiddenselfpersonalitytest</Url><StoreUrl>market://details?id=com.taltalix.hiddenselfpersonalitytest</StoreUrl></Project><Project><Order>4</Order><Name>Daydreams Forest Personality Test</Name><Description>Reveal your inner subconscious desires fears and loves through guided daydreams!</Description><Icon>http://related-icons.example/gamedata/related/ddream.jpg</Icon><Url>https://play.google.com/store/apps/details?id=com.taltalix.forestpersonalitytest</Url><StoreUrl>market://details?id=com.taltalix.forestpersonalitytest</StoreUrl></Project><Project><Order>5</Order><Name>Fingerprint Scanner Personality Test</Name><Description>What does your fingerprint say about u? Uncover the truth about your personality</Description><Icon>http://related-icons.example/gamedata/related/fprint.jpg</Icon><Url>https://play.google.com/store/apps/details?id=com.taltalix.fingerprintscannerpersonalitytest</Url><StoreUrl>market://details?id=com.taltalix.fingerprintscannerpersonalitytest</StoreUrl></Project><Project><Order>6</Order><Name>Photo choice - Personality Test</Name><Description>Find out what job best matches your personality!</Description><Icon>http://related-icons.example/gamedata/related/aptitude.jpg</Icon><Url>https://play.google.com/store/apps/details?id=com.taltalix.photochoiceapersonalitytest</Url><StoreUrl>market://details?id=com.taltalix.photochoiceapersonalitytest</StoreUrl></Project><Project><Order>7</Order><Name>7 Day Hatha Yoga Challenge</Name><Description>A classic path of Yoga for all without losing the effect of the ancient teaching</Description><Icon>http://related-icons.example/gamedata/related/yoga.jpg</Icon><Url>https://play.google.com/store/apps/details?id=com.taltalix.sevendayhathayoga</Url><StoreUrl>market://details?id=com.taltalix.sevendayhathayoga</StoreUrl></Project></Projects>";
    private boolean useDefault = false;
    // One queue for the whole process, so its worker threads are started once and then reused.
    private static RequestQueue queue;

    /**
     * When the data comes from the bundle or the cache, the list is filled before the constructor
     * returns, so the adapter is attached with rows already present. A network fetch adds them
     * later.
     */
    public OurProjectAdapter(Activity a) {
        activity = a;
        projectList = new ArrayList<>(5);
        FillProjects();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // gives the card its layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.our_projects_list_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Online with a recent date uses the cache, and online with an old or missing date fetches.
     * Offline uses the cache if a date was ever stored, else the bundle. A stored date that throws
     * while parsing shows the bundle and fetches nothing.
     */
    private void FillProjects() {
        boolean netav = MyTestUtils.IsOnline(activity);
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        boolean hasLastDatePref = sharedPref.contains(LastUpdatedDate);
        if (netav) {
            if (hasLastDatePref) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy");
                    // The date key was checked above, so its fallback string only applies if the
                    // key disappears in between.
                    Date lastUpdated = format.parse(sharedPref.getString(LastUpdatedDate, "03.11.17"));
                    // the cached list is refreshed once it is older than 30 days
                    Calendar thirtyDaysAgo = Calendar.getInstance();
                    thirtyDaysAgo.add(Calendar.DATE, -30);
                    Date refreshBefore = thirtyDaysAgo.getTime();
                    // refreshBefore is today minus 30 days. A date stored 31 days ago lies one day
                    // before refreshBefore, so it refreshes; one stored 29 days ago does not.
                    if (refreshBefore.after(lastUpdated)) {
                        GetFreshProjects(sharedPref);
                    } else {
                        // Cached XML is filled with usedefault false, so its icons are downloaded
                        // rather than taken from drawables.
                        FillProjectList(sharedPref.getString(LastRelatedProjects, defaultProjectsXml), false);
                    }
                } catch (Exception e) {
                    FillProjectList(defaultProjectsXml, true);
                }
            } else {
                GetFreshProjects(sharedPref);
            }
        } else {
            if (hasLastDatePref) {
                // Offline with a stored date, the cache is shown however old it is, since no
                // refresh can happen.
                FillProjectList(sharedPref.getString(LastRelatedProjects, defaultProjectsXml), false);
            } else {
                FillProjectList(defaultProjectsXml, true);
            }
        }
    }

    /**
     * Sends one GET for rpUrl. Every outcome ends in FillProjectList: from Volley's listeners on
     * the main thread, or synchronously if building or queuing the request throws.
     */
    private void GetFreshProjects(final SharedPreferences sharedPref) {
        try {
            if (queue == null) queue = Volley.newRequestQueue(activity.getApplicationContext());

            StringRequest stringRequest = new StringRequest(Request.Method.GET, rpUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // This runs after the constructor has returned. notifyDataSetChanged
                            // inside FillProjectList is what makes the rows appear. Only a
                            // response that parses is cached and dated; for any other the
                            // bundled list is shown and the next launch fetches again.
                            if (!FillProjectList(response, false)) return;
                            SharedPreferences.Editor ed = sharedPref.edit();
                            ed.putString(LastRelatedProjects, response);
                            try {
                                Calendar now = Calendar.getInstance();
                                SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy");
                                // Only the day is stored, not the time, so the 30-day check in
                                // FillProjects counts in whole days.
                                ed.putString(LastUpdatedDate, format.format(now.getTime()));
                            } catch (Exception e) {
                            }
                            ed.apply();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP failure leaves preferences as they were, so the next
                    // launch while online fetches again.
                    FillProjectList(defaultProjectsXml, true);
                }
            });
            queue.add(stringRequest);
        } catch (Exception ex) {
            FillProjectList(defaultProjectsXml, true);
        }
    }

    /**
     * Parses xml, skips the entry whose store URL ends with this app's package name, and appends
     * the rest. Returns true when parsing succeeded, and false when the bundled list was filled
     * instead.
     */
    private boolean FillProjectList(String xml, boolean usedefault) {
        try {
            for (OurProject op : MyTestUtils.ParseOurProjectsXML(xml)) {
                // Keeps the running app out of its own list. With the bundled XML this drops the
                // one entry whose store link ends with the package name, if any does.
                if (op.storeurl.endsWith(activity.getPackageName()))
                    continue;

                // -1 marks an icon to download from op.icon; onBindViewHolder downloads for any
                // value that is not positive.
                op.iconid = -1;
                // Bundled entries take their drawable from the tail of their store URL, so icons
                // show without a network. For example, a link ending in sevendayhathayoga gets
                // R.drawable.yoga, and an unmatched one keeps -1 and is downloaded.
                if (usedefault) {
                    if (op.storeurl.endsWith("revealyourselfpersonalitytest"))
                        op.iconid = R.drawable.personality;
                    if (op.storeurl.endsWith("palmreadingpersonalitytest"))
                        op.iconid = R.drawable.palm;
                    if (op.storeurl.endsWith("hiddenselfpersonalitytest"))
                        op.iconid = R.drawable.zondi;
                    if (op.storeurl.endsWith("forestpersonalitytest"))
                        op.iconid = R.drawable.ddream;
                    if (op.storeurl.endsWith("fingerprintscannerpersonalitytest"))
                        op.iconid = R.drawable.fprint;
                    if (op.storeurl.endsWith("photochoiceapersonalitytest"))
                        op.iconid = R.drawable.aptitude;
                    if (op.storeurl.endsWith("sevendayhathayoga"))
                        op.iconid = R.drawable.yoga;
                }
                projectList.add(op);
            }
            // One notification covers every row appended by this fill.
            this.notifyDataSetChanged();
            return true;
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        }
        // XML that does not parse shows the bundled list instead.
        FillProjectList(defaultProjectsXml, true);
        return false;
    }

    /**
     * Sets the name and description from projectList at this position, then chooses the icon
     * source and wires the button. Views are looked up inside the card on every bind.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CardView cardView = holder.getCardView();

        TextView subTitle = cardView.findViewById(R.id.ProjectName);
        TextView description = cardView.findViewById(R.id.ProjectDescription);

        final ImageView projIcon = cardView.findViewById(R.id.ProjectImage);

        subTitle.setText(projectList.get(position).name);
        description.setText(projectList.get(position).description);

        // The tag marks the project whose icon the row shows now, so a download that ends after
        // the row was reused for another project is dropped.
        projIcon.setTag(projectList.get(position).icon);
        if (projectList.get(position).iconid > 0)
            projIcon.setImageResource(projectList.get(position).iconid);
        else {
            // Clears the icon left by the row's previous project while the download runs, so no
            // stale image shows.
            projIcon.setImageDrawable(null);
            if (queue == null) queue = Volley.newRequestQueue(activity.getApplicationContext());
            String iconUrl = projectList.get(position).icon;
            // A maximum width and height of 0 ask Volley to keep the downloaded bitmap at its
            // decoded size rather than scale it down.
            ImageRequest imageRequest = new ImageRequest(
                    iconUrl,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            if (iconUrl.equals(projIcon.getTag())) projIcon.setImageBitmap(response);
                        }
                    },
                    0,
                    0,
                    ImageView.ScaleType.CENTER_INSIDE,
                    null,
                    new Response.ErrorListener() {
                        // A failed download leaves the icon blank and is not retried until the row
                        // is bound again.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            );
            queue.add(imageRequest);
        }

        Button buyButton = cardView.findViewById(R.id.btnInstallRelated);
        // The position goes on the button's tag and is read back in onClick, so a reused button
        // opens the project it was last bound to.
        buyButton.setTag(position);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String po = v.getTag().toString();
                OurProject op = projectList.get(Integer.parseInt(po));
                Intent intent;
                try {
                    // storeurl is tried first. If no app handles it, startActivity throws
                    // ActivityNotFoundException and the web url is opened instead. The referrer
                    // suffix starts with an ampersand because the bundled URLs of both kinds
                    // already carry a query.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(op.storeurl + "&referrer=utm_source%3Dbead"));
                    // Needed for the store or browser to start in its own task rather than inside
                    // this activity's.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ae) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(op.url + "&referrer=utm_source%3Dbead"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts every row appended so far; it stays zero while a fetch is still pending.
        return projectList.size();
    }

    /**
     * Keeps the card found once at creation, so each bind looks up its child views under it
     * instead of searching the row again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final CardView cardView;

        public ViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.OurProjectView);
        }

        public CardView getCardView() {
            return cardView;
        }
    }
}
