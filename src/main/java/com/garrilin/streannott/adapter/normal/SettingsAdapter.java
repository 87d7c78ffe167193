package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.reseller.AppSetting;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * Lists app settings as striped rows. Only the row tagged "inbox" can show a badge, and the badge
 * holds the unread notification count.
 */
public class SettingsAdapter extends ArrayAdapter<AppSetting> {
    private final Context context;

    public SettingsAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppSetting appSetting = getItem(position);

        Logger.log("getView setting " + appSetting.getTag());
        if (appSetting.getAppSettingInfo() != null) {
            Logger.log("getView setting " + appSetting.getAppSettingInfo().getName());
        }

        ViewHolder viewHolder;

        // A row is inflated only when the list has no recycled view to offer. Otherwise the holder
        // kept in the view's tag is reused, so every field must be set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_settings, parent, false);

            viewHolder = new ViewHolder(convertView);
            /**
             * Set the viewholder as the tag for current convertView
             */
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        /**
         * Alternate the row background colors
         */
        if (position % 2 == 0) {
            // Both colors are set explicitly because a recycled row keeps the background of the
            // position it showed before.
            viewHolder.item_settings_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        } else {
            viewHolder.item_settings_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
        }


        /**
         * Set name
         */
        if (appSetting.getAppSettingInfo() != null) {
            viewHolder.item_settings_name.setText(appSetting.getAppSettingInfo().getName());
        }

        // The badge is hidden first on every bind so that a recycled inbox row does not leave its
        // badge on another setting.
        viewHolder.item_settings_notifications.setVisibility(View.GONE);

        if (appSetting.getTag().equals("inbox")) {
            // Zero unread notifications leave the badge hidden. For example, 3 unread shows "3" on
            // the inbox row.
            if (SharedPreferencesHelper.getUnreadNotifications() > 0) {
                viewHolder.item_settings_notifications.setVisibility(View.VISIBLE);
                viewHolder.item_settings_notifications.setText(String.valueOf(SharedPreferencesHelper.getUnreadNotifications()));
            }
        }

        return convertView;
    }

    public static class ViewHolder {
        private final RelativeLayout item_settings_wrapper;

        private final TextView item_settings_name;
        private final TextView item_settings_notifications;

        public ViewHolder(View convertView) {
            item_settings_wrapper = (RelativeLayout) convertView.findViewById(R.id.item_settings_wrapper);
            item_settings_name = (TextView) convertView.findViewById(R.id.item_settings_name);
            item_settings_notifications = (TextView) convertView.findViewById(R.id.item_settings_notifications);

        }
    }
}
