/*
 * Static helpers used by the activities: a connectivity check, a parser that turns an XML project
 * list into OurProject objects, and a share action sent through the system chooser. None of them
 * keeps state between calls.
 */
package com.taltalix.beading_braceletes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyTestUtils {

    public static boolean IsOnline(Activity activity) {

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // All three checks must hold; with no active network getActiveNetworkInfo returns null,
        // which counts as offline.
        return netInfo != null && netInfo.isConnected() && netInfo.isAvailable();

    }

    /**
     *  parse xml text<br/>
     *  and fill in project list
     *
     */
    public static List<OurProject> ParseOurProjectsXML(String text) throws XmlPullParserException, IOException {

        List<OurProject> ourProjectList    = new ArrayList<>();

        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = pullParserFactory.newPullParser();
        // The text is encoded as UTF-8 and passed with a null encoding, so the parser works out
        // the encoding from the bytes or the XML declaration.
        InputStream in_s = new ByteArrayInputStream(text.getBytes("UTF-8"));
        parser.setInput(in_s, null);

        // The project being filled; child tags that come before the first Project tag are skipped
        // while this is still null.
        OurProject project = null;

        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT){

            String name;

            switch (event){
                case XmlPullParser.START_TAG:
                    name = parser.getName();

                    // Each Project start tag adds its object to the list at once and fields are
                    // set on it afterwards. A Project with no child tags still yields an entry.
                    // Tags after its end tag still go to the last project, since it is never
                    // reset.
                    if ("Project".equals(name)) {
                            project = new OurProject();
                        ourProjectList.add(project);
                        } else if (project != null) {
                            if ("Name".equals(name)) {
                                // nextText reads the element's text and moves to its end tag; a
                                // repeated tag overwrites the earlier value.
                                project.name = parser.nextText();
                            } else if ("Description".equals(name)) {
                                project.description = parser.nextText();
                            } else if ("Icon".equals(name)) {
                                project.icon = parser.nextText();
                            } else if ("Url".equals(name)) {
                                project.url = parser.nextText();
                            } else if ("StoreUrl".equals(name)) {
                                project.storeurl = parser.nextText();
                            } else if ("Order".equals(name)) {
                                // Order is stored as the raw text, not parsed to a number.
                                project.order = parser.nextText();
                            }
                    }
                    break;
            }

            // Text, end tags and other events fall through the switch and are skipped by this
            // advance.
            event = parser.next();
        }

        return ourProjectList;

    }


    public static void ShareAndroid(String contentTitle, String contentUrl, Activity activity){

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // Title and url are put on separate lines using the platform line separator.
        shareIntent.putExtra(Intent.EXTRA_TEXT, contentTitle + System.getProperty("line.separator") + contentUrl);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null chooser title lets the system use its default heading.
        activity.startActivity(Intent.createChooser(shareIntent,null));
    }

}
