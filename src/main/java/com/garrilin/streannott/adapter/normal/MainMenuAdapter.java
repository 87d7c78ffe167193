package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.reseller.AppSetting;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * Menu rows built from AppSetting entries. Only the "settings" row can carry an
 * unread-notifications badge.
 */
public class MainMenuAdapter extends ArrayAdapter<AppSetting> {

    private final Context context;

    public MainMenuAdapter(Context context) {
        super(context,0);
        this.context = context;
    }

    public static class ViewHolder {
        private final TextView item_menu_name;
        private final ImageView item_menu_image;
        private final TextView item_menu_notifications;

        public ViewHolder(View itemView) {
            item_menu_name = (TextView) itemView.findViewById(R.id.item_menu_name);
            item_menu_image = (ImageView) itemView.findViewById(R.id.item_menu_image);
            item_menu_notifications = (TextView) itemView.findViewById(R.id.item_menu_notifications);
        }
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AppSetting appSetting = getItem(position);

        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // Clears the recycled row's icon before Picasso loads the new one.
            holder.item_menu_image.setImageBitmap(null);
        }

        Picasso.with(context).load(appSetting.getImage()).into(holder.item_menu_image);
        // The name is set only when setting info is present. getTag() must be non-null because it
        // is compared with equals below.
        if(appSetting.getAppSettingInfo()!=null) {
            holder.item_menu_name.setText(appSetting.getAppSettingInfo().getName());
        }

        // The badge is hidden first so a recycled row never keeps an old count. It reappears only
        // for "settings" with a count above 0; for example, 3 unread shows "3".
        holder.item_menu_notifications.setVisibility(View.GONE);
        if (appSetting.getTag().equals("settings") && SharedPreferencesHelper.getUnreadNotifications() > 0){
            holder.item_menu_notifications.setVisibility(View.VISIBLE);
            holder.item_menu_notifications.setText(String.valueOf(SharedPreferencesHelper.getUnreadNotifications()));
        }

        return view;
    }
}
