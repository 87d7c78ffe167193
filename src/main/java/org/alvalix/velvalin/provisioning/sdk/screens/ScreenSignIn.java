/*
 * Hosts a sign-in pager whose action bar follows the current page. Page 0 runs with the action bar
 * hidden, and page 1 shows it with a title and an up arrow; back from page 1 scrolls to page 0
 * instead of closing. While page 0 is scrolled, the action bar and pager backgrounds gain opacity
 * by alpha values computed from the scroll offset. The pager sits in a public static field, which
 * onDestroy clears.
 */
package org.alvalix.velvalin.provisioning.sdk.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import org.alvalix.velvalin.provisioning.sdk.R;
import org.alvalix.velvalin.provisioning.sdk.dialogs.CustomDialog;
import org.alvalix.velvalin.provisioning.sdk.utils.adapters.SignInPageAdapter;

public class ScreenSignIn extends BaseActivity {

    /**
     * Static and public, so the pager can be reached without an instance of this screen; init sets
     * it and onDestroy clears it.
     */
    public static ViewPager viewPager;
    private SignInPageAdapter mPagerAdapter;
    private static final String TAG = ScreenSignIn.class.getCanonicalName();
    private String mBaseHeaderColor;
    private int mScreenWidth;

    @Override
    protected void init() {
        mPagerAdapter = new SignInPageAdapter(getSupportFragmentManager());
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen width in pixels is the divisor that turns a scroll offset into an alpha value.
        this.mScreenWidth = dm.widthPixels;
        String defaultColor = getResources().getString(
                R.color.app_actionbar_color);
        // Keeps the last six characters of the colour string as the RGB part, so that a two-digit
        // alpha can be put in front of it.
        mBaseHeaderColor = defaultColor.substring(defaultColor.length() - 6);
        viewPager = (ViewPager) findViewById(R.id.screen_sign_in_pager);
        viewPager.setAdapter(mPagerAdapter);
        // Keeps up to two pages on each side of the current one in memory instead of recreating
        // them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                getSupportActionBar().setDisplayHomeAsUpEnabled((i == 1));
                if (i == 0) {
                    getSupportActionBar()
                            .hide();
                    getSupportActionBar().setTitle("");
                } else {
                    getSupportActionBar().show();
                    getSupportActionBar().setTitle(
                            getResources().getString(
                                    R.string.title_screen_sign_in_fields));
                }
            }

            @Override
            public void onPageScrolled(int position, float offset,
                    int offsetPixels) {
                // Only scrolling away from page 0 changes colours; as offsetPixels grows, both
                // backgrounds become more opaque, the action bar on a 256 scale and the pager
                // capped lower at 200.
                if (position == 0) {
                    getSupportActionBar()
                            .setBackgroundDrawable(
                                    new ColorDrawable(Color.parseColor("#"
                                            + getTransparencyLevel(
                                                    offsetPixels, 256)
                                            + mBaseHeaderColor)));
                    viewPager.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#"
                            + getTransparencyLevel(
                                    offsetPixels, 200) + "003A6F")));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Scales the offset as a share of screen width up to limitLevel and returns two lowercase hex
     * digits: with width 1080 and limit 256, offset 540 gives 128, which is "80", and offset 10
     * gives 2, padded to "02".
     */
    private String getTransparencyLevel(float offsetPixels, int limitLevel) {
        int integer = (int) (limitLevel * offsetPixels / mScreenWidth);
        String hex = Integer.toHexString(integer);
        return (hex.length() == 1) ? "0" + hex : hex;
    }

    /**
     * Convenient method to avoid repetition
     * 
     * @param context
     *            from which we will directly call the dialog
     * */
    public static void showActivationCodeMessage(final Context context,
            String title, String message) {
        // Static so that other screens, such as password recovery, can show this dialog with their
        // own context; its OK button only dismisses it.
        CustomDialog.show(true, context,
                title,
                message, context.getResources().getString(
                R.string.dialog_compose_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomDialog.dismiss();
                    }
                }, null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return the action bar is hidden again when page 0 is current, since page 0 runs
        // without it.
        if (viewPager.getCurrentItem() == 0) {
            getSupportActionBar().hide();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why they come first
        // here.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.screen_sign_in);
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static reference only if it still points at this screen's pager.
        if (viewPager != null && viewPager == findViewById(R.id.screen_sign_in_pager)) {
            viewPager = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back from page 1 scrolls smoothly to page 0; from any other page it finishes the screen.
        if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0, true);
        } else {
            finish();
        }
    }
}
