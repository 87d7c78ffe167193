/*
 * Builds rows for a program guide list from TvProgramDTO items. An item with a null id is drawn as
 * a gray day header showing only its date; every other item becomes a program row with start time,
 * title, and reminder and record buttons. Tapping a button stores the tapped program in a field
 * and sends the request through RetrofitTasks. A receiver registered in the constructor listens
 * for token refresh broadcasts and resends the stored program for the action the broadcast names,
 * so those two fields are the state shared between the click listeners and the receiver.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.content.TvProgramDTO;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;

import java.util.Date;

public class EpgRightAdapter extends ArrayAdapter<TvProgramDTO> {
    private final Context context;
    /**
     * When false, the record button is hidden on program rows, and a tap on it shows an alert
     * instead of scheduling.
     */
    private final boolean canRecord;
    /**
     * Program whose reminder button was tapped most recently, resent by the receiver on an
     * "addReminder" broadcast. It is null until the first tap, and each tap replaces it, so only
     * the latest request can be repeated.
     */
    private TvProgramDTO paramReminderProgram;
    /**
     * Program whose record button was tapped most recently, resent by the receiver on a
     * "recordProgram" broadcast; it is null until the first such tap.
     */
    private TvProgramDTO paramRecordingProgram;
    private final TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;

    public EpgRightAdapter(Context context, boolean canRecord) {
        super(context, 0);

        this.context = context;
        this.canRecord = canRecord;

        // On API 33 (TIRAMISU) and above, the RECEIVER_NOT_EXPORTED flag keeps broadcasts from
        // other apps from reaching this receiver. Older versions have no such flag and use the
        // two-argument form.
        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        IntentFilter tokenFilter = new IntentFilter("tokenBroadcastReceiverIntent");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(tokenRefreshBroadcastReceiver, tokenFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(tokenRefreshBroadcastReceiver, tokenFilter);
        }
    }

    /**
     * Reuses a recycled row and the ViewHolder in its tag, or inflates item_programs_listview and
     * attaches a new holder. Both header and program rows then set their visible properties,
     * because a recycled view may come from either kind.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final TvProgramDTO program = getItem(position);
        ViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_programs_listview, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Alternating stripe by position parity: position 3 gives 3 % 2 = 1 and stripes_dark. Both
        // branches below set the background again.
        if (position % 2 == 0) {
            holder.programs_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        } else {
            holder.programs_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
        }

        // Header row: the date is shown in black, the time is blanked, and the action area and
        // more-icon are collapsed. The divider is made INVISIBLE, so it keeps its space, and the
        // background is gray.
        if (program.getId() == null) {

            holder.programs_title.setText(DateTimeParser.parseStartTimeEEEEMMMMdd(program.getStartDateTime()));
            holder.programs_title.setTextColor(context.getResources().getColor(R.color.color_black));
            holder.programs_time.setText("");
            holder.programs_additional_wrapper.setVisibility(View.GONE);
            holder.programs_title_more.setVisibility(View.GONE);
            holder.programs_divider.setVisibility(View.INVISIBLE);
            holder.programs_wrapper.setBackgroundColor(context.getResources().getColor(R.color.gray_light));

        } else {

            // ArrayAdapter keeps BaseAdapter's single view type, reported as 0. With that default,
            // program rows end with stripes_dark here.
            if (getItemViewType(position) == 0) {
                holder.programs_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
            } else {
                holder.programs_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
            }

            holder.programs_additional_wrapper.setVisibility(View.GONE);
            holder. programs_title_more.setVisibility(View.VISIBLE);
            holder.programs_divider.setVisibility(View.VISIBLE);
            holder.programs_title.setTextColor(context.getResources().getColor(R.color.color_white));
            holder.programs_time.setText(DateTimeParser.parseStartTimeHHmmAMPM(program.getStartDateTime()));

            holder.programs_title.setText(program.getTitle());

            // Times are epoch milliseconds compared with the clock at bind time. A program whose
            // end is before now hides the reminder, while a running or upcoming one shows it. Play
            // stays hidden either way.
            if (program.getEndDateTime() < new Date().getTime()) {
                holder.programs_additional_reminder.setVisibility(View.GONE);
                holder.programs_additional_play.setVisibility(View.GONE);
            } else {
                holder.programs_additional_reminder.setVisibility(View.VISIBLE);
                holder.programs_additional_play.setVisibility(View.GONE);
            }

            if (!canRecord) {
                holder.programs_additional_record.setVisibility(View.GONE);
            }

            // Both comparisons are strict. With start 1000, end 2000 and now 1500, the row is
            // drawn in the theme color. With now 2000, the time turns gray and the title white.
            if (program.getStartDateTime() < new Date().getTime() && program.getEndDateTime() > new Date().getTime()) {
                holder.programs_time.setTextColor(context.getResources().getColor(R.color.default_theme_color));
                holder.programs_title.setTextColor(context.getResources().getColor(R.color.default_theme_color));
            } else {
                holder.programs_time.setTextColor(context.getResources().getColor(R.color.color_gray));
                holder.programs_title.setTextColor(context.getResources().getColor(R.color.color_white));
            }

            // Listeners are replaced on each bind, so a recycled row acts on the program it
            // currently shows. The field is set before the request so the token receiver can
            // repeat it.
            holder.programs_additional_reminder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    paramReminderProgram = program;
                    RetrofitTasks.addProgramToReminder(context, program);

                }
            });

            holder.programs_additional_record.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // canRecord is checked again at tap time, which gives an alert rather than a
                    // request.
                    if (!canRecord) {
                        Helper.showAlert(context, context.getString(R.string.cannot_record_title), context.getString(R.string.cannot_record_text),
                                context.getString(R.string.ok));
                    } else {
                        paramRecordingProgram = program;
                        RetrofitTasks.scheduleProgramForRecording(context, program);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the child views of item_programs_listview, so a recycled row is bound without
     * repeated findViewById lookups.
     */
    public static class ViewHolder {
        private final LinearLayout programs_additional_wrapper;
        private final LinearLayout programs_wrapper;
        private final TextView programs_time;
        private final TextView programs_title;
        private final ImageView programs_additional_play;
        private final ImageView programs_additional_record;
        private final ImageView programs_additional_reminder;
        private final ImageView programs_title_more;
        private final View programs_divider;

        public ViewHolder(View itemView) {

            programs_wrapper = (LinearLayout) itemView.findViewById(R.id.programs_wrapper);
            programs_time = (TextView) itemView.findViewById(R.id.programs_time);
            programs_additional_wrapper = (LinearLayout) itemView.findViewById(R.id.programs_additional_wrapper);
            programs_title = (TextView) itemView.findViewById(R.id.programs_title);
            programs_additional_reminder = (ImageView) itemView.findViewById(R.id.programs_additional_reminder);
            programs_additional_record = (ImageView) itemView.findViewById(R.id.programs_additional_record);
            programs_additional_play = (ImageView) itemView.findViewById(R.id.programs_additional_play);
            programs_divider = itemView.findViewById(R.id.programs_divider);
            programs_title_more = (ImageView) itemView.findViewById(R.id.programs_title_more);
        }
    }

    /**
     * Not static, so it can read the adapter's stored programs. An unrecognised value for the
     * extra does nothing. If the matching button was never tapped, the stored field is null and
     * null is passed on.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
        //if jwt done and you have any reminder to add or record program to add them after refresh the token
        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));

            // The extra must be present before its value is compared; an intent without extras is
            // ignored.
            if (intent != null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")) {

                String tokenRefreshBroadcastInfo = intent.getStringExtra("tokenBroadcastInfo");

                if (tokenRefreshBroadcastInfo.equals("addReminder")) {
                    RetrofitTasks.addProgramToReminder(context, paramReminderProgram);
                } else if (tokenRefreshBroadcastInfo.equals("recordProgram")) {
                    RetrofitTasks.scheduleProgramForRecording(context, paramRecordingProgram);
                }

            }

        }
    }

}
