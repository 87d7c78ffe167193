/*
 * Builds and runs a muted mini player. onCreateView first checks that no floating view is
 * registered and that findContent found a radio or channel. It then either adds the view to its
 * own overlay window, returning no view to the fragment, or inflates it into the container.
 * setupFloatingView is the shared step: it registers the view with AppController, builds the
 * stream URL, and wires the prepare, error, sound, open and close handlers, plus the drag listener
 * for the overlay. The radio and channel fields carry findContent's choice to setupFloatingView
 * and openFullPlayer; removeFloatingPlayer works from the registered view alone, which is why it
 * is static.
 */
package com.garrilin.streannott.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.domain.content.Channel;
import com.garrilin.streannott.domain.content.ChannelDTO;
import com.garrilin.streannott.domain.content.Radio;
import com.garrilin.streannott.domain.content.RadioDTO;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import org.parceler.Parcels;

/**
 * A small player floating over the home screen. It plays the channel or radio that the full
 * player last kept as the floating content, else the last watched channel. Where
 * the app may draw over other windows the player lives in its own window and stays while the user
 * moves between screens; otherwise it is shown inside the home screen. Its view is registered
 * with AppController so that no second one is opened and others can remove it.
 */
public class FloatingPlayerFragment extends Fragment {

    /**
     * Values findContent compares with the stored content type. Any other value, null included,
     * falls through to the last played channel.
     */
    private static final String TYPE_CHANNEL = "channel";
    private static final String TYPE_RADIO = "radio";

    /**
     * After findContent returns true exactly one of these is non-null, and setupFloatingView and
     * openFullPlayer test radio first.
     */
    private Channel channel;
    private Radio radio;

    /**
     * Empty public constructor, which the framework uses to recreate fragments.
     */
    public FloatingPlayerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is returned when a floating player is already registered, so a second one is not
        // opened. It is also returned empty when there is nothing to play. Short-circuiting means
        // findContent runs only when no view is registered.
        if (AppController.getFloatingPLayerView() != null || !findContent()) {
            return null;
        }

        Context appContext = getActivity().getApplicationContext();
        // With the overlay allowed, the player gets its own window. Otherwise the path at the end
        // puts it in the fragment's container.
        if (canDrawOverApps(appContext)) {
            // Inflated on the application context: the window outlives this screen.
            View floatingView = LayoutInflater.from(appContext).inflate(R.layout.part_floating_player, null);
            WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            // TYPE_APPLICATION_OVERLAY is the overlay type required from API 26, where TYPE_PHONE
            // is no longer accepted. FLAG_NOT_FOCUSABLE lets key input, such as the back key, keep
            // going to the screen beneath. TRANSLUCENT allows see-through pixels.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.floating_player_width),
                    getResources().getDimensionPixelSize(R.dimen.floating_player_height),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            // Anchors the window at the bottom-end corner, so params.x and params.y measure the
            // distance from that corner; DragTouchListener relies on this.
            params.gravity = Gravity.BOTTOM | Gravity.END;
            try {
                // If addView throws, the error is logged and nothing is shown. setupFloatingView
                // has not run yet, so AppController holds no view that is not on screen.
                windowManager.addView(floatingView, params);
            } catch (Exception e) {
                Logger.logError("FloatingPlayerFragment addView", e);
                return null;
            }
            // Runs after addView succeeds, so only a view that is really on screen gets
            // registered.
            setupFloatingView(floatingView, windowManager, params);
            // Null because the overlay window, not the fragment, holds the view.
            return null;
        }

        // Inflated against the container with attachToRoot false, so the layout params suit the
        // parent while the fragment manager does the attaching.
        View floatingView = inflater.inflate(R.layout.part_floating_player, container, false);
        setupFloatingView(floatingView, null, null);
        return floatingView;
    }

    private static boolean canDrawOverApps(Context context) {
        // True below API 23, where overlay rights come with the manifest permission alone; from 23
        // on it asks Settings.canDrawOverlays.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Picks what to play: the live content last opened in the full player while the user still
     * has it, else the last watched channel, else the first channel. Returns false when the user
     * has nothing to play.
     */
    private boolean findContent() {
        // Cleared first so content from an earlier call never carries into this one.
        radio = null;
        channel = null;
        // Type and id the full player last stored for the floating player.
        String type = SharedPreferencesHelper.getFloatingPlayerContentType();
        String id = SharedPreferencesHelper.getFloatingPlayerContentId();

        if (TYPE_RADIO.equals(type)) {
            RadioDTO radioDTO = SharedPreferencesHelper.getRadioById(id);
            if (radioDTO != null) {
                radio = new Radio(radioDTO, null);
            }
        } else if (TYPE_CHANNEL.equals(type)) {
            ChannelDTO channelDTO = SharedPreferencesHelper.getChannelById(id);
            if (channelDTO != null) {
                channel = new Channel(channelDTO);
            }
        }

        // Reached when the stored type is missing or unknown, or names an item whose lookup
        // failed, e.g. type "radio" with an id getRadioById cannot find.
        if (radio == null && channel == null) {
            Channel lastPlayedChannel = SharedPreferencesHelper.getLastPlayedChannel();
            // Only the id of the last played channel is used. The channel is rebuilt from the
            // stored ChannelDTO and skipped if that lookup returns null.
            if (lastPlayedChannel != null && lastPlayedChannel.getId() != null) {
                ChannelDTO channelDTO = SharedPreferencesHelper.getChannelById(lastPlayedChannel.getId());
                if (channelDTO != null) {
                    channel = new Channel(channelDTO);
                }
            }
            if (channel == null) {
                // If this too gives null, both fields stay null and the method returns false.
                channel = SharedPreferencesHelper.getFirstChannel();
            }
        }

        if (radio != null || channel != null) {
            return true;
        }
        Logger.log("FloatingPlayerFragment nothing to play");
        return false;
    }

    private void setupFloatingView(final View floatingView, final WindowManager windowManager, final WindowManager.LayoutParams params) {
        final VideoView videoView = (VideoView) floatingView.findViewById(R.id.part_floating_player_video);
        ImageView image = (ImageView) floatingView.findViewById(R.id.part_floating_player_image);
        TextView title = (TextView) floatingView.findViewById(R.id.part_floating_player_title);
        final TextView message = (TextView) floatingView.findViewById(R.id.part_floating_player_message);
        TextView sound = (TextView) floatingView.findViewById(R.id.part_floating_player_sound);
        TextView open = (TextView) floatingView.findViewById(R.id.part_floating_player_open);
        TextView close = (TextView) floatingView.findViewById(R.id.part_floating_player_close);

        // Registered before playback starts, so a later onCreateView or removeFloatingPlayer sees
        // this view at once.
        AppController.setFloatingPLayerView(floatingView);
        // Whoever takes the view away (the close button, logout, the task being removed), the
        // registration goes with it, so the home screen may open a new one later.
        floatingView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Logger.log("floating player detached");
                // Stops the stream whenever the view leaves its window, however it was removed, so
                // no sound keeps playing from a view that is gone.
                videoView.stopPlayback();
                // Clears the registration only while it still points at this view, so a newer
                // floating view registered meanwhile keeps its entry.
                if (AppController.getFloatingPLayerView() == v) {
                    AppController.setFloatingPLayerView(null);
                }
            }
        });

        // The application context for the overlay window, the inflater's context otherwise. It is
        // used to load the image, start the full player and remove the view.
        final Context context = floatingView.getContext();
        String url;
        if (radio != null) {
            // A radio without its info gets an empty title rather than a null dereference.
            title.setText(radio.getRadioInfo() != null ? radio.getRadioInfo().getName() : "");
            // Prefers the player image and falls back to the light-background one.
            String imageUrl = radio.getImagePlayer() != null ? radio.getImagePlayer() : radio.getImageLightBg();
            image.setVisibility(View.VISIBLE);
            // Only values containing "http" are loaded with Picasso. Anything else, null included,
            // shows the launcher icon.
            if (imageUrl != null && imageUrl.contains("http")) {
                Picasso.with(context).load(imageUrl).into(image);
            } else {
                image.setImageResource(R.mipmap.ic_launcher);
            }
            // Radio streams are addressed by id plus the radio's external stream type.
            url = ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType());
        } else {
            title.setText(channel.getName());
            image.setVisibility(View.GONE);
            // A channel without a publishing point passes a null stream type to getChannelURL.
            String externalStreamType = channel.getPublishingPoint() != null ? channel.getPublishingPoint().getExternalStreamType() : null;
            url = ConnectionHelper.getChannelURL(channel.getId(), externalStreamType);
        }

        // It starts without sound, as it plays over a screen the user is browsing.
        final MediaPlayer[] mediaPlayer = new MediaPlayer[1];
        // One-element arrays because the anonymous listeners below can capture only final locals,
        // yet must share and change these values.
        final boolean[] muted = {true};
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Keeps the player so the sound button can change its volume later. The current
                // muted flag is applied here, so a tap made while loading is not lost.
                mediaPlayer[0] = mp;
                mp.setVolume(muted[0] ? 0f : 1f, muted[0] ? 0f : 1f);
                message.setVisibility(View.GONE);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.log("floating player onError " + what + " " + extra);
                // Dropping the player keeps later sound taps from calling setVolume on a player in
                // the error state.
                mediaPlayer[0] = null;
                message.setText(R.string.floating_player_error);
                message.setVisibility(View.VISIBLE);
                // Returning true marks the error handled, so VideoView shows no dialog of its own
                // and calls no completion listener.
                return true;
            }
        });

        // Checks run in order: offline first, then a "3G" connection with cellular playback
        // switched off. Only when both pass does the stream start, under a loading message that
        // onPrepared hides.
        if (!ConnectionHelper.isConnectedToInternet(context)) {
            message.setText(R.string.floating_player_offline);
            message.setVisibility(View.VISIBLE);
        } else if (!SharedPreferencesHelper.getUseCellularDataForPlayback() && Helper.getConnectionType(context).equals("3G")) {
            message.setText(R.string.floating_player_cellular_off);
            message.setVisibility(View.VISIBLE);
        } else {
            Logger.log("floating player plays " + url);
            message.setText(R.string.floating_player_loading);
            message.setVisibility(View.VISIBLE);
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        }

        // Starts with the unmute label to match muted[0] being true.
        sound.setText(R.string.floating_player_unmute);
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared flag flips first, so onPrepared applies it if the player is not ready
                // yet.
                muted[0] = !muted[0];
                ((TextView) v).setText(muted[0] ? R.string.floating_player_unmute : R.string.floating_player_mute);
                if (mediaPlayer[0] != null) {
                    try {
                        // MediaPlayer.setVolume throws IllegalStateException in some player
                        // states; that is logged and the tap has no audible effect.
                        mediaPlayer[0].setVolume(muted[0] ? 0f : 1f, muted[0] ? 0f : 1f);
                    } catch (IllegalStateException e) {
                        Logger.logError("floating player setVolume", e);
                    }
                }
            }
        });

        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFullPlayer(context);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFloatingPlayer(context);
            }
        });

        // Only the overlay window is dragged; the embedded view has no window params to move.
        if (windowManager != null) {
            floatingView.setOnTouchListener(new DragTouchListener(windowManager, params, floatingView));
        }
    }

    /**
     * Opens the content of the floating player in the full player, which closes this one.
     */
    private void openFullPlayer(Context context) {
        Intent intent = new Intent(context, LivePlayerWithAdsActivity.class);
        // NEW_TASK is required because the context may be the application context, which cannot
        // start an activity without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (radio != null) {
            // A radio is sent with its stream URL and wrapped by Parceler; a channel is put
            // directly, which the language allows only if Channel is Parcelable or Serializable.
            intent.putExtra("from", "fromRadio");
            intent.putExtra("URL", ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType()));
            intent.putExtra("intentRadio", Parcels.wrap(radio));
        } else {
            intent.putExtra("from", "fromChannels");
            intent.putExtra("intentChannel", channel);
        }
        context.startActivity(intent);
    }

    /**
     * Stops the floating player and takes its view away, from its own window or from the screen
     * that holds it. Used by its close button, the full player and KillingAppDetectorService.
     */
    public static void removeFloatingPlayer(Context context) {
        // Works from the registered view alone, so it runs from any context, even with no fragment
        // instance.
        View floatingView = AppController.getFloatingPLayerView();
        // With no registered view there is nothing to remove, so a second call does nothing.
        if (floatingView == null) {
            return;
        }
        Logger.log("removeFloatingPlayer");
        VideoView videoView = (VideoView) floatingView.findViewById(R.id.part_floating_player_video);
        if (videoView != null) {
            // Stopped before removal: the detach listener would stop it too, but only if the
            // removal succeeds.
            videoView.stopPlayback();
        }
        try {
            // A ViewGroup parent means the embedded view. A view in its own overlay window has a
            // non-ViewGroup root as parent, so it goes to WindowManager.removeView.
            if (floatingView.getParent() instanceof ViewGroup) {
                ((ViewGroup) floatingView.getParent()).removeView(floatingView);
            } else {
                WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(floatingView);
            }
        } catch (Exception e) {
            Logger.logError("removeFloatingPlayer removeView", e);
        }
        // Cleared even when removal threw, so a new player can still be opened; on success the
        // detach listener has already cleared it.
        AppController.setFloatingPLayerView(null);
    }

    /**
     * Moves the floating window with the finger; a touch that does not move is left to the
     * buttons.
     */
    private static class DragTouchListener implements View.OnTouchListener {

        private final WindowManager windowManager;
        private final WindowManager.LayoutParams params;
        private final View view;
        /**
         * Distance in pixels a finger may move before the gesture counts as a drag.
         */
        private final int touchSlop;
        /**
         * Window offsets and raw finger position taken at ACTION_DOWN; every move is measured from
         * these, not from the previous event.
         */
        private int startX;
        private int startY;
        private float touchX;
        private float touchY;

        DragTouchListener(WindowManager windowManager, WindowManager.LayoutParams params, View view) {
            this.windowManager = windowManager;
            this.params = params;
            this.view = view;
            this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Down is consumed so that the move events of the same gesture reach this
                // listener.
                case MotionEvent.ACTION_DOWN:
                    startX = params.x;
                    startY = params.y;
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Raw screen coordinates do not shift as the window moves. E.g. start offsets
                    // x=40, y=60 and a finger now 30 px right and 20 px down give x=10, y=40
                    // below.
                    float dx = event.getRawX() - touchX;
                    float dy = event.getRawY() - touchY;
                    // E.g. with a slop of 16 px, a move of 10 px right and 5 px down leaves the
                    // window where it was.
                    if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                        return true;
                    }
                    // The window is anchored bottom-end, so moving right or down shrinks the
                    // offsets.
                    params.x = startX - (int) dx;
                    params.y = startY - (int) dy;
                    try {
                        // Throws if the window was removed meanwhile; the error is logged and the
                        // event is still consumed.
                        windowManager.updateViewLayout(view, params);
                    } catch (Exception e) {
                        Logger.logError("floating player updateViewLayout", e);
                    }
                    return true;
                default:
                    // Other actions, ACTION_UP included, are not consumed here.
                    return false;
            }
        }
    }
}
