/*
 * Pairs a title with an optional resource of any type for one list dialog entry; the one-argument
 * constructor leaves the resource null.
 */
package org.alvalix.velvalin.provisioning.sdk.models;

/**
 * A generic item for list dialog adapter items
 * 
 */
public class ListDialogItem {

    private String mTitle;
    private Object mResource;

    public ListDialogItem(String title) {
        mTitle = title;
    }

    public ListDialogItem(String title, Object resource) {
        this(title);
        mResource = resource;
    }

    public String getTitle() {
        return mTitle;
    }

    public Object getResource() {
        return mResource;
    }

}
