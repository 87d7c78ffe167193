/*
 * Lists the user's recordings with alternating row colors, a start-time label saying whether the
 * program has aired, and the channel logo. Tapping a row opens the player with the recording and a
 * URL built from its id; tapping delete asks for confirmation, then calls the delete API. When
 * that call answers 401, a token refresh is requested, and the receiver registered in the
 * constructor repeats the delete with the arguments saved by the last deleteRecording call once a
 * "deleteRecording" broadcast arrives. The screen owning the adapter must call unregisterReceiver
 * to end that registration.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.user.UserDTO;
import com.garrilin.streannott.domain.user.UserVideoDTO;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecordingsAdapter extends ArrayAdapter<UserVideoDTO> {

    private final Context context;

    /**
     * Arguments of the latest deleteRecording call, kept so the token-refresh receiver can repeat
     * it; each new call overwrites them, so only the most recent delete can be retried.
     */
    private UserVideoDTO paramsClickedRecording;

    private int paramsPosition;

    private final TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;


    /**
     * Inner, non-static, so onReceive can reach this adapter's saved arguments and its
     * deleteRecording method.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));

            // retry the delete once the token has been refreshed
            if (intent !=null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")
                    && intent.getStringExtra("tokenBroadcastInfo").equals("deleteRecording")) {
                deleteRecording(context, paramsClickedRecording, paramsPosition);
            }
        }
    }

    public RecordingsAdapter(Context context) {
        super(context, 0);
        this.context = context;


        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // Registered for the "tokenBroadcastReceiverIntent" action on the context passed in, and
        // stays registered until unregisterReceiver runs.
        context.registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));


    }

    /**
     * Removes the receiver the constructor registered. The screen that made the adapter calls it
     * when it is destroyed.
     */
    public void unregisterReceiver() {
        context.unregisterReceiver(tokenRefreshBroadcastReceiver);
    }

    public static class ViewHolder {
        private final RelativeLayout item_recording_wrapper;
        private final ImageView item_recording_channel_image;
        private final TextView item_recording_title;
        private final TextView item_recording_description;
        private final TextView item_recording_starttime;
        private final ImageView item_recording_delete;
        private final RelativeLayout item_recording_click_wrapper;

        public ViewHolder(View itemView) {
            item_recording_wrapper = (RelativeLayout) itemView.findViewById(R.id.item_recording_wrapper);
            item_recording_channel_image = (ImageView) itemView.findViewById(R.id.item_recording_channel_image);
            item_recording_title = (TextView) itemView.findViewById(R.id.item_recording_title);
            item_recording_description = (TextView) itemView.findViewById(R.id.item_recording_description);
            item_recording_starttime = (TextView) itemView.findViewById(R.id.item_recording_starttime);
            item_recording_delete = (ImageView) itemView.findViewById(R.id.item_recording_delete);
            item_recording_click_wrapper = (RelativeLayout) itemView.findViewById(R.id.item_recording_click_wrapper);
        }
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final UserVideoDTO recording = getItem(position);


        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_recording, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();

        }


        // Rows 0, 2, 4 get stripes_light and rows 1, 3, 5 get stripes_dark; the color is set on
        // every bind so a recycled row takes its new position's stripe.
        if (position % 2 == 0) {
            holder.item_recording_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        } else {
            holder.item_recording_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));

        }
        if (recording.getTvProgram() != null) {
            holder.item_recording_title.setText(recording.getTvProgram().getTitle());
            // A null or empty description hides the view so it takes no space; later binds with a
            // description show it again.
            if (recording.getTvProgram().getDescription() != null && !recording.getTvProgram().getDescription().equals("")) {
                holder.item_recording_description.setText(recording.getTvProgram().getDescription());
                holder.item_recording_description.setVisibility(View.VISIBLE);
            } else {
                holder.item_recording_description.setVisibility(View.GONE);
            }

            // The end time is compared with the current time in milliseconds since the epoch; a
            // program whose end has passed reads "aired on", any other "scheduled at", and both
            // show the start time.
            if (recording.getTvProgram().getEndDateTime() < new Date().getTime()) {
                holder.item_recording_starttime.setText(context.getString(R.string.aired_on) + " " + DateTimeParser.parseStartTimeHHmmAMPM(recording.getTvProgram().getStartDateTime()));
            } else {
                holder.item_recording_starttime.setText(context.getString(R.string.scheduled_at) + " " + DateTimeParser.parseStartTimeHHmmAMPM(recording.getTvProgram().getStartDateTime()));
            }

            if (recording.getTvProgram().getChannelLogoLightBg() != null && !recording.getTvProgram().getChannelLogoLightBg().trim().equals("")) {
                Picasso.with(context).load(recording.getTvProgram().getChannelLogoLightBg()).into(holder.item_recording_channel_image);
            } else {
                // With no logo URL, any pending load for the recycled view is cancelled and the
                // image cleared.
                Picasso.with(context).cancelRequest(holder.item_recording_channel_image);
                holder.item_recording_channel_image.setImageDrawable(null);
            }
        }

        // Listeners are set again on every bind so they capture this row's recording and position,
        // not those of the item the recycled view showed before.
        holder.item_recording_click_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, LivePlayerWithAdsActivity.class);
                intent.putExtra("from", "fromRecording");
                intent.putExtra("recording", recording);
                intent.putExtra("URL", ConnectionHelper.getRecordingURL(recording.getId()));
                context.startActivity(intent);


            }
        });

        holder.item_recording_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final AlertDialog dialog = Helper.showAreYouSureDialog(context, context.getString(R.string.are_you_sure_delete_recording_title),
                        context.getString(R.string.are_you_sure_delete_recording_text));
                // Replaces the positive button's handler on the returned dialog, so confirming
                // runs the delete and then dismisses the dialog from here.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteRecording(context, recording, position);
                        dialog.dismiss();
                    }
                });
            }
        });


        return view;
    }

    /**
     * Saves its arguments for a possible retry, then sends the delete asynchronously with both
     * stored tokens and the recording id; Retrofit delivers the callbacks on the Android main
     * thread, which the toast, list update and alerts rely on.
     */
    public void deleteRecording(Context context, UserVideoDTO clickedRecording, final int position) {

        paramsClickedRecording = clickedRecording;
        paramsPosition = position;


        Logger.log("deleteRecording ");

        Call<List<UserVideoDTO>> call = AppController.getInstance().getApiInterface().deleteProgramFromRecordings(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), clickedRecording.getId());
        call.enqueue(new Callback<List<UserVideoDTO>>() {
            @Override
            public void onResponse(Call<List<UserVideoDTO>> call, Response<List<UserVideoDTO>> response) {
                // Success needs a 2xx code and a non-null body; the body is the server's updated
                // recordings list, which replaces the stored user's video list in
                // SharedPreferences after the row is removed and the list redrawn.
                if (response.isSuccessful() && response.body() != null) {

                    Logger.log("deleteRecording response success " + response);

                    Toast.makeText(context, context.getString(R.string.successfully_removed_recording), Toast.LENGTH_SHORT).show();

                    // The row holding the deleted recording is removed.
                    remove(clickedRecording);
                    notifyDataSetChanged();
                    UserDTO updatedUserDTO = SharedPreferencesHelper.getUser();
                    updatedUserDTO.setUserVideos(response.body());
                    SharedPreferencesHelper.putUser(updatedUserDTO);

                } else {

                    try {
                        if (response != null && response.errorBody() != null) {
                            // A 401 requests a token refresh tagged "deleteRecording", which comes
                            // back through the receiver to repeat this delete; any other code
                            // shows a server-error alert. A failed response without an error body
                            // shows nothing.
                            if (response.code() == 401) {
                                RetrofitTasks.refreshTokenIfExist(context, "deleteRecording");
                            } else {
                                Helper.showAlert(context, context.getString(R.string.server_error), context.getString(R.string.server_error_try_again),context.getString(R.string.ok));
                            }

                        }

                    } catch (Exception e) {
                        Logger.logError(" deleteRecording exception ", e);
                    }

                }

            }

            @Override
            public void onFailure(Call<List<UserVideoDTO>> call, Throwable t) {
                // Network failures and response conversion errors end here and show the same
                // server-error alert, with no retry.
                Logger.log("deleteRecording failure " + t);
                Helper.showAlert(context, context.getString(R.string.server_error), context.getString(R.string.server_error_try_again),context.getString(R.string.ok));
            }
        });

    }


}
