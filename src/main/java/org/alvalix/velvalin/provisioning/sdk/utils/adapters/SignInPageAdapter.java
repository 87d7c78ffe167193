/*
 * Defines the two sign-in pager pages, greeting first and then fields, for the base PagerAdapter,
 * which calls getPageItems from its constructor. The page constants equal the list positions, so
 * PAGE_FIELDS (1) selects the fields fragment.
 */
package org.alvalix.velvalin.provisioning.sdk.utils.adapters;

import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import org.alvalix.velvalin.provisioning.sdk.fragments.FragmentSignInFields;
import org.alvalix.velvalin.provisioning.sdk.fragments.FragmentSignInGreeting;
import org.alvalix.velvalin.provisioning.sdk.models.PageItem;

public class SignInPageAdapter extends PagerAdapter {

    public static final int PAGE_GREETING               = 0;
    public static final int PAGE_FIELDS                 = 1;

    public SignInPageAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    protected List<PageItem> getPageItems() {
        // Runs during the superclass constructor, before this class's own initialization, so it
        // uses only constants and newly created fragments.
        List<PageItem> response = new ArrayList<>();

        response.add(new PageItem("Greeting", PAGE_GREETING, null, new FragmentSignInGreeting()));
        response.add(new PageItem("Fields", PAGE_FIELDS, null, new FragmentSignInFields()));


        return response;
    }

}
