/*
 * Shows plain String options in item_selfie_ads_settings_option rows, writing each string into the
 * row's single TextView. The view is cached in a ViewHolder on the row's tag, so recycled rows
 * skip the lookup. Options are added through the inherited ArrayAdapter methods, since the
 * constructor starts with an empty list.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrilin.streannott.R;

/**
 * Lists the selfie-ads settings options, one label per row.
 */
public class SelfieAdsSettingsOptionsAdapter extends ArrayAdapter<String> {

    /**
     * Used only to inflate the row layout.
     */
    private final Context context;

    public SelfieAdsSettingsOptionsAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String option = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_selfie_ads_settings_option,
                    parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The text is set on every bind, so a recycled row always shows its new option; a null
        // option leaves the row empty.
        viewHolder.selfie_settings_option_name.setText(option);

        return convertView;
    }

    public static class ViewHolder {
        public final TextView selfie_settings_option_name;

        public ViewHolder(View view) {
            selfie_settings_option_name = (TextView) view.findViewById(R.id.selfie_settings_option_name);
        }
    }
}
