package com.garrilin.streannott.domain.user;

/**
 * A social account the user can link, as listed on the link-account screen.
 */
public class LinkAccount {
    private String name;
    /**
     * Drawable resource id of the account's icon; 0 for none.
     */
    private int imageResource;

    public LinkAccount(String name, int imageResource) {
        this.name = name;
        this.imageResource = imageResource;
    }

    public String getName() {
        return name;
    }

    public int getImageResource() {
        return imageResource;
    }
}
