/*
 * Shows help entries from the stored reseller profile as a list whose rows open and close their
 * answer when tapped. onCreate applies the saved language before inflating anything, then init
 * finds the views and sets the action bar logo and optional ad banner, and only then does
 * populateHelps fill the list. If there are no entries, an alert appears whose OK button leaves
 * the screen. The action bar menu offers search (unless the reseller hides it), a slide-in main
 * menu and an up button leading to MainLayoutActivity. Back presses go first to any fragment
 * registered through setSelectedFragment.
 */
package com.garrilin.streannott.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.HelpsAdapter;
import com.garrilin.streannott.domain.reseller.HelpDTO;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface {

    private ListView help_listview;
    private View main_menu_fragment;
    private GridView main_menu_gridview;
    /**
     * Registered by a child fragment through setSelectedFragment. While it is null, onBackPressed
     * goes straight to the activity's default behaviour.
     */
    private BackHandledFragment selectedFragment;
    /**
     * Kept in a field because Picasso holds only a weak reference to a Target. A local target
     * could be collected before the logo arrives, and then the icon would never be set.
     */
    private Target actionBarIconTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so that the strings and layouts inflated
        // afterwards use the chosen language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Must come before populateHelps, which uses help_listview; that field is assigned only in
        // init.
        init();

        populateHelps();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void populateHelps() {
        // Copies the reseller's help entries. The list stays empty when there is no stored
        // reseller or it has no helps, and that sends the code into the alert branch below.
        List<HelpDTO> helps = new ArrayList<>();

        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        if (resellerDTO != null && resellerDTO.getHelps() != null) {
            for (HelpDTO help : resellerDTO.getHelps()) {
                Logger.log("help " + help.toString());
                helps.add(help);
            }
        }

        // For example, a reseller with three helps gets an adapter with three rows, while zero
        // helps leads to the alert instead.
        if (helps.size() > 0) {
            HelpsAdapter adapter = new HelpsAdapter(this);
            adapter.addAll(helps);

            help_listview.setAdapter(adapter);
            help_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    HelpDTO help = (HelpDTO) parent.getItemAtPosition(position);
                    if (help != null) {
                        Logger.log("clickedEpisode " + help.toString());
                        final View help_answer = view.findViewById(R.id.help_answer);
                        final ImageView help_arrow_image = (ImageView) view.findViewById(R.id.help_arrow_image);

                        ValueAnimator valueAnimator;
                        // The answer's current visibility inside the tapped row picks the
                        // direction. A visible answer is collapsed, while a gone or invisible one
                        // is expanded.
                        if (help_answer.getVisibility() == View.VISIBLE) {
                            Logger.log("clickedEpisode 1");
                            help_answer.setEnabled(false);
                            // Collapsing animates the height from its current value down to 0. For
                            // example, a 240 px answer shrinks to 0 over 120 ms while the alpha
                            // fade runs over the same time.
                            valueAnimator = ValueAnimator.ofInt(help_answer.getHeight(), 0);
                            Animation a = new AlphaAnimation(1.00f, 0.00f);
                            a.setDuration(120);
                            help_answer.startAnimation(a);

                            valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    // The answer is hidden and the arrow flipped only when the
                                    // shrink ends, so the row keeps drawing the shrinking answer
                                    // until its height reaches 0.
                                    help_answer.setVisibility(View.GONE);
                                    help_arrow_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));
                                }

                                @SuppressLint("NewApi")
                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }
                            });
                        } else {
                            // The answer is made visible before it is measured and grown. The
                            // arrow flips up at once here, whereas on collapse it flips only when
                            // the animation ends.
                            help_answer.setVisibility(View.VISIBLE);
                            help_answer.setEnabled(true);
                            // The last animated value is the answer's measured height, so the
                            // expanded answer ends up sized to its own text.
                            help_answer.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(), View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            valueAnimator = ValueAnimator.ofInt(0, help_answer.getMeasuredHeight());
                            Animation b = new AlphaAnimation(0.00f, 1.00f);
                            b.setDuration(120);
                            help_answer.startAnimation(b);
                            help_arrow_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up));
                        }
                        // Both directions share the same 120 ms duration and easing, so the height
                        // change lines up with the 120 ms alpha fades started above.
                        valueAnimator.setDuration(120);
                        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        // Each frame writes the animated integer into the answer's layout height
                        // and requests a layout; this is what actually resizes the row. On expand
                        // the first value is 0, so a just-shown answer starts flat and grows.
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer value = (Integer) animation.getAnimatedValue();
                                help_answer.getLayoutParams().height = value.intValue();
                                help_answer.requestLayout();
                            }
                        });
                        valueAnimator.start();
                    }
                }
            });

        } else {
            // The positive button's click listener is replaced, so tapping OK calls onBackPressed
            // and leaves the empty help screen.
            Helper.showAlert(this, getString(R.string.help_list_empty), getString(R.string.dont_have_helps), getString(R.string.ok))
                    .getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void init() {
        // The main menu starts hidden; showOrHideMainMenu is the only code here that shows it
        // again.
        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        main_menu_fragment.setVisibility(View.GONE);
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);

        help_listview = (ListView) findViewById(R.id.help_listview);

        final ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
            // With a logo URL, Picasso loads it scaled to 100 px high, and a width of 0 keeps the
            // aspect ratio. On failure only a log line is written, so the launcher icon set in
            // onCreate stays.
            if (resellerDTO != null && resellerDTO.getLogo() != null) {
                String url = resellerDTO.getLogo();

                actionBarIconTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Logger.log("onBitmapLoaded finishes");
                        Drawable d = new BitmapDrawable(getResources(), bitmap);
                        actionbar.setIcon(d);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        Logger.log("onBitmapLoaded onBitmapFailed " + errorDrawable);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        Logger.log("onBitmapLoaded onPrepareLoad " + placeHolderDrawable);
                    }
                };

                Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);
            } else {
                actionbar.setIcon(R.mipmap.ic_launcher);
            }
        }

        // The banner is filled only when the reseller enables banner ads; otherwise the ads_banner
        // layout is left as inflated.
        if (resellerDTO != null && resellerDTO.isShowBannerAds()) {
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        // The notification item's index depends on the order of items in menu_main. With search
        // removed it sits at index 0, and otherwise at index 1.
        if (resellerDTO != null && resellerDTO.getHideSearchBar()) {
            menu.removeItem(R.id.action_search);
            Helper.checkNotificationIcon(this, menu.getItem(0));
        } else {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            final SearchView searchView = (SearchView) menu.findItem(R.id.action_search)
                    .getActionView();

            searchView.setIconifiedByDefault(true);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning true marks typing as handled without filtering anything; only
                    // submit acts.
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Null or empty queries are ignored. Any other text opens SearchActivity with
                    // the query in the "searchQuery" extra.
                    if (query != null && !query.equals("")) {
                        Intent intent = new Intent(HelpActivity.this, SearchActivity.class);
                        intent.putExtra("searchQuery", query);

                        startActivity(intent);
                    }
                    return true;
                }
            });

            Helper.checkNotificationIcon(this, menu.getItem(1));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_menu) {
            showOrHideMainMenu();
            return true;
        } else if (id == android.R.id.home) {
            // CLEAR_TOP removes the activities above an existing MainLayoutActivity instead of
            // stacking a new copy. Execution then falls through to super.onOptionsItemSelected.
            Intent homeIntent = new Intent(this, MainLayoutActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The soft keyboard is hidden first so it does not cover the menu. The menu then toggles: if
     * visible it slides out and becomes gone, otherwise it becomes visible, slides in and hands
     * focus to its grid for key navigation.
     */
    private void showOrHideMainMenu() {
        if (main_menu_fragment != null) {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            if (main_menu_fragment.getVisibility() == View.VISIBLE) {
                main_menu_fragment.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right));
                main_menu_fragment.setVisibility(View.GONE);
            } else {
                main_menu_fragment.setVisibility(View.VISIBLE);
                main_menu_fragment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right));
                if (main_menu_gridview != null) {
                    main_menu_gridview.requestFocus();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Key code 179 toggles the main menu. The event still goes on to super.onKeyDown, so
            // default handling of that key is not suppressed.
            case 179:
                showOrHideMainMenu();
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // The fragment's onBackPressed returns true when it consumed the press. Only a false
        // return, or no registered fragment, reaches the activity's default back handling.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            // Selected fragment did not consume the back press event.
            super.onBackPressed();
        }
    }
}
