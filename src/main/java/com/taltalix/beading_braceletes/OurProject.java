/*
 * Plain data holder for one project entry: text fields, a store link and icon references.
 */
package com.taltalix.beading_braceletes;

import android.graphics.Bitmap;

public class OurProject {

    public String name;
    public String url;
    public String description;
    public String icon;
    public String order;
    public String storeurl;
    public int iconid;
    public Bitmap iconbtm;
}
