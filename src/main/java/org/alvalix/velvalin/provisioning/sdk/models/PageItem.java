/*
 * Bundles what one page needs: a name, an integer tag, a bitmap image and the fragment to show,
 * all fixed at construction and read through getters.
 */
package org.alvalix.velvalin.provisioning.sdk.models;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

/**
 * A model class for a page with its name, tag, image and fragment
 * 
 */
public class PageItem {

    private Bitmap image;
    private String name;
    private int tag;
    private Fragment itemClass;

    public PageItem(String name, int tag, Bitmap image, Fragment fragment) {
        this.name = name;
        this.tag = tag;
        this.image = image;
        this.itemClass = fragment;
    }

    public String getName() {
        return name;
    }

    public int getTag() {
        return tag;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * Returns the fragment instance passed to the constructor, not a class, whatever the getter's
     * name says.
     */
    public Fragment getItemClass() {
        return itemClass;
    }

}
