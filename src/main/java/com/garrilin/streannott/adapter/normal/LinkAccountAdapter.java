/*
 * Binds LinkAccount entries into striped item_linked rows. Each row shows an icon from a drawable
 * resource id and the entry's name. Recycled rows reuse the ViewHolder stored in the view's tag.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.user.LinkAccount;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class LinkAccountAdapter extends ArrayAdapter<LinkAccount> {
    private final Context context;
    private String currentLanguage;

    public LinkAccountAdapter(Context context) {
        super(context, 0);

        this.context = context;

        currentLanguage = SharedPreferencesHelper.getSelectedLanguage();
        Logger.log("currentLanguage : " + currentLanguage);
    }

    /**
     * Reuses a recycled row and its tagged holder when given, or else inflates item_linked and
     * tags a new holder. Then it sets the stripe, icon and name.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        LinkAccount lang = getItem(position);

        ViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_linked, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position parity picks the stripe: 0 → stripes_light, 1 → stripes_dark.
        if (position % 2 == 0) {
            holder.linked_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        } else {
            holder.linked_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
        }

        // 0 is never a valid resource id and is used for "no icon". The ImageView is then
        // cleared.
        if (lang.getImageResource() != 0) {
            holder.linked_image.setImageResource(lang.getImageResource());
        } else {
            holder.linked_image.setImageDrawable(null);
        }

        // The name is set on every bind, so a recycled row always shows the current entry's text.
        holder.linked_text.setText(lang.getName());

        return convertView;
    }

    /**
     * Caches item_linked's icon, name and wrapper views.
     */
    public static class ViewHolder {
        private final ImageView linked_image;
        private final TextView linked_text;
        private final RelativeLayout linked_wrapper;

        public ViewHolder(View itemView) {

            linked_image = (ImageView) itemView.findViewById(R.id.linked_image);
            linked_text = (TextView) itemView.findViewById(R.id.linked_text);
            linked_wrapper = (RelativeLayout) itemView.findViewById(R.id.linked_wrapper);
        }
    }
}
