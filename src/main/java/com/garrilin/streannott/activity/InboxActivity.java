/*
 * Shows the user's notifications as a list whose rows open and close their message when tapped.
 * onCreate first runs init, which among other things registers the activity as its own
 * GetNotificationInterface, and then asks RetrofitTasks for the notifications. The reply comes
 * back through getNotificationsResponse, which fills the list via populateInbox. Tapping a row
 * greys it, toggles its message and, for unread items, calls sentPostReadNotification. That method
 * stores the server's returned list and refreshes the notification icon using the menu saved in
 * onCreateOptionsMenu. Both back and the up button go through onBackPressed, which asks the
 * registered fragment first.
 */
package com.garrilin.streannott.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.InboxAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.domain.user.NotificationDTO;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.interfaces.GetNotificationInterface;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InboxActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface,
        GetNotificationInterface {

    private ListView inbox_listview;
    private View main_menu_fragment;
    private GridView main_menu_gridview;
    /**
     * Registered by a child fragment through setSelectedFragment. While it is null, back presses
     * go straight to the activity.
     */
    private BackHandledFragment selectedFragment;
    /**
     * Assigned to this activity in init. It must be set before the request in onCreate, or the
     * request would be given a null callback.
     */
    private GetNotificationInterface getNotificationInterface;
    /**
     * The list most recently passed to populateInbox; each new response replaces it.
     */
    private List<NotificationDTO> notificationDTOs;
    /**
     * Kept in a field because Picasso holds only a weak reference to a Target. A local target
     * could be collected before the logo loads.
     */
    private Target actionBarIconTarget;
    private InboxAdapter adapter;
    /**
     * Saved in onCreateOptionsMenu so that the asynchronous read reply can refresh the
     * notification icon. It is null until the menu is created, which is why the reply checks it.
     */
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Must run before the request because init is where getNotificationInterface gets its
        // value.
        init();

        RetrofitTasks.getUserNotifications(this, getNotificationInterface);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void populateInbox(List<NotificationDTO> notificationDTOs) {
        if (this != null) {
            this.notificationDTOs = notificationDTOs;

            // Every call builds a fresh adapter and sets it on the list, replacing any earlier
            // rows rather than appending to them.
            adapter = new InboxAdapter(this);
            adapter.addAll(notificationDTOs);

            inbox_listview.setAdapter(adapter);
            inbox_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    NotificationDTO notification = (NotificationDTO) parent.getItemAtPosition(position);
                    if (notification != null) {

                        // Only the exact status "unread" triggers the server call; a null status
                        // is skipped. After a successful reply the item is set to "read", so later
                        // taps on it send nothing.
                        if (notification.getStatus()!=null && notification.getStatus().equals("unread")){
                            sentPostReadNotification(notification);
                        }

                        final TextView item_inbox_title = (TextView) view.findViewById(R.id.item_inbox_title);
                        final TextView item_inbox_time = (TextView) view.findViewById(R.id.item_inbox_time);
                        final TextView item_inbox_message = (TextView) view.findViewById(R.id.item_inbox_message);
                        final ImageView item_inbox_arrow_image = (ImageView) view.findViewById(R.id.item_inbox_arrow_image);

                        // The row is restyled as read at once, whatever the server later replies:
                        // bold is removed and the title, message and time all turn grey.
                        item_inbox_title.setTypeface(null, Typeface.NORMAL);
                        item_inbox_time.setTypeface(null, Typeface.NORMAL);

                        item_inbox_title.setTextColor(Color.GRAY);
                        item_inbox_message.setTextColor(Color.GRAY);
                        item_inbox_time.setTextColor(Color.GRAY);

                        ValueAnimator valueAnimator;
                        // A visible message is collapsed and any other state is expanded, so each
                        // tap flips the row.
                        if (item_inbox_message.getVisibility() == View.VISIBLE) {
                            item_inbox_message.setEnabled(false);
                            // Collapsing animates the height from its current value to 0. For
                            // example, a 180 px message shrinks to 0 over 120 ms while the alpha
                            // fade runs alongside.
                            valueAnimator = ValueAnimator.ofInt(item_inbox_message.getHeight(), 0);
                            Animation a = new AlphaAnimation(1.00f, 0.00f);
                            a.setDuration(120);
                            item_inbox_message.startAnimation(a);

                            valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {}
                                @Override
                                public void onAnimationRepeat(Animator animator) {}
                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    // The message is hidden and the arrow flipped only when the
                                    // shrink finishes, so the text stays drawn until its height
                                    // reaches 0.
                                    item_inbox_message.setVisibility(View.GONE);
                                    item_inbox_arrow_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));
                                }
                                @SuppressLint("NewApi")
                                @Override
                                public void onAnimationCancel(Animator animator) {}
                            });
                        } else {
                            // The message must be visible before it is measured and grown. The
                            // arrow flips up immediately here, unlike collapse, where it flips at
                            // the end.
                            item_inbox_message.setVisibility(View.VISIBLE);
                            item_inbox_message.setEnabled(true);
                            // The last animated value is the measured height of the text, so the
                            // opened message ends sized to its text.
                            item_inbox_message.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(), View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            valueAnimator = ValueAnimator.ofInt(0, item_inbox_message.getMeasuredHeight());
                            Animation b = new AlphaAnimation(0.00f, 1.00f);
                            b.setDuration(120);
                            item_inbox_message.startAnimation(b);
                            item_inbox_arrow_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up));
                        }
                        // Both directions share the same 120 ms duration and easing, matching the
                        // 120 ms alpha fades.
                        valueAnimator.setDuration(120);
                        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        // Each frame writes the animated integer into the message's layout height
                        // and requests a layout, which is what resizes the row. On expand the
                        // first value is 0, so the message grows from flat.
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer value = (Integer) animation.getAnimatedValue();
                                item_inbox_message.getLayoutParams().height = value.intValue();
                                item_inbox_message.requestLayout();
                            }
                        });
                        valueAnimator.start();
                    }
                }
            });
        }
    }

    /**
     * Tells the server that one notification was read. A successful reply with a body marks it read
     * in the list, replaces the stored unread list and refreshes the icon. A failure leaves stored
     * state unchanged.
     */
    private void sentPostReadNotification(NotificationDTO notificationDTO) {
        Logger.log("sentPostReadNotification");
        // Sends the stored access and auth tokens, the stored device's MAC address and the
        // notification id. The call is queued and runs asynchronously, so the callbacks below run
        // after the tap has already returned.
        AppController.getInstance().getApiInterface().readNotificationAll(
                SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken(),
                SharedPreferencesHelper.getDevice().getMacAddress(),
                notificationDTO.getId())
                .enqueue(new Callback<List<NotificationDTO>>() {
                    @Override
                    public void onResponse(Call<List<NotificationDTO>> call, Response<List<NotificationDTO>> response) {
                        if (InboxActivity.this != null) {
                            // An unsuccessful status or an empty body changes nothing, neither the
                            // item's status nor the stored list.
                            if (response.isSuccessful() && response.body() != null) {
                                Logger.log("sentPostReadNotification resposne " + response);
                                notificationDTO.setStatus("read");
                                // The reply body replaces the stored unread notifications as it
                                // is.
                                SharedPreferencesHelper.setUnreadNotifications(response.body());

                                // Refresh the notification icon on the action bar
                                if (menu != null ){
                                    // The icon item is taken from the end of the menu, unlike
                                    // onCreateOptionsMenu, which picks index 0 or 1 depending on
                                    // whether search was removed.
                                    Helper.checkNotificationIcon(InboxActivity.this, menu.getItem(menu.size()-1));
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<NotificationDTO>> call, Throwable t) {

                    }
                });
    }


    private void init() {
        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        main_menu_fragment.setVisibility(View.GONE);
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);

        inbox_listview = (ListView) findViewById(R.id.inbox_listview);
        // Must happen before the request in onCreate, which reads this field.
        getNotificationInterface = this;

        final ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
            // With a logo URL, Picasso loads it at 100 px high, and a width of 0 keeps the aspect
            // ratio. On failure only a log line is written, and the launcher icon set in onCreate
            // stays.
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

        // The banner is filled only when the reseller enables banner ads.
        if (resellerDTO != null && resellerDTO.isShowBannerAds()) {
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Saved before any items are removed, so sentPostReadNotification later sees the final
        // menu.
        this.menu = menu;

        // The notification item's index depends on the order of items in menu_main. With search
        // removed it is at index 0, and otherwise at index 1.
        if (SharedPreferencesHelper.getFullReseller() != null && SharedPreferencesHelper.getFullReseller().getHideSearchBar()) {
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
                        Intent intent = new Intent(InboxActivity.this, SearchActivity.class);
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
            // Here the up button acts exactly like back, including the fragment check. Execution
            // then falls through to super.onOptionsItemSelected.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The soft keyboard is hidden first. The menu then toggles: if visible it slides out and
     * becomes gone, otherwise it becomes visible, slides in and gives focus to its grid.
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
            // Key code 179 toggles the main menu. The event still goes on to super.onKeyDown.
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
        // Any exception thrown by the fragment's handler or by the default back handling is caught
        // and dropped, so that press then does nothing further.
        try {
            if (selectedFragment == null || !selectedFragment.onBackPressed()) {
                // Selected fragment did not consume the back press event.
                super.onBackPressed();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void getNotificationsResponse(List<NotificationDTO> notificationDTOs) {
        // Called by RetrofitTasks with the fetched notifications, which are passed straight to
        // populateInbox to build the list.
        populateInbox(notificationDTOs);
    }
}
