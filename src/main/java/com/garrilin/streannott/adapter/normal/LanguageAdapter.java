/*
 * Binds LanguageDTO items into striped item_language rows, each with a flag image loaded by
 * Picasso and the language name. A checkbox marks the row whose code matches the language stored
 * in preferences. Recycled rows reuse the ViewHolder in the view's tag.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.reseller.LanguageDTO;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class LanguageAdapter extends ArrayAdapter<LanguageDTO> {
    private final Context context;
    /**
     * Selected language code, read once when the adapter is built. Rows compare against this
     * value, so a later change in preferences is not seen by this adapter.
     */
    private String currentLanguage;

    public LanguageAdapter(Context context) {
        super(context, 0);

        this.context = context;

        currentLanguage = SharedPreferencesHelper.getSelectedLanguage();
        Logger.log("currentLanguage : " + currentLanguage);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        LanguageDTO lang = getItem(position);

        ViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_language, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Even positions get stripes_light and odd positions stripes_dark.
        if (position % 2 == 0) {
            holder.language_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        } else {
            holder.language_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
        }

        // A flag image loads only for a non-blank URL. Otherwise the view's image is cleared.
        if (lang.getImage() != null && !lang.getImage().trim().equals("")) {
            Picasso.with(context).load(lang.getImage()).into(holder.language_image);
        } else {
            // Cancelling first stops a pending load from an earlier binding of this recycled view
            // from filling in a flag.
            Picasso.with(context).cancelRequest(holder.language_image);
            holder.language_image.setImageDrawable(null);
        }

        holder.language_name.setText(lang.getName());

        // The match ignores case, so "EN" matches a stored "en", and a null code never matches.
        // Only the matching row shows a checked box. Every other row unchecks and hides it, which
        // also resets recycled rows.
        if (lang.getLanguageCode() != null && lang.getLanguageCode().equalsIgnoreCase(currentLanguage)) {
            holder.selected_language.setChecked(true);
            holder.selected_language.setVisibility(View.VISIBLE);
        } else {
            holder.selected_language.setChecked(false);
            holder.selected_language.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds item_language's child views, looked up once per inflated row.
     */
    public static class ViewHolder {
        private final ImageView language_image;
        private final TextView language_name;
        private final RelativeLayout language_wrapper;
        private final CheckBox selected_language;

        public ViewHolder(View itemView) {

            language_image = (ImageView) itemView.findViewById(R.id.language_image);
            language_name = (TextView) itemView.findViewById(R.id.language_name);
            language_wrapper = (RelativeLayout) itemView.findViewById(R.id.language_wrapper);
            selected_language = (CheckBox) itemView.findViewById(R.id.selected_language);
        }
    }
}
