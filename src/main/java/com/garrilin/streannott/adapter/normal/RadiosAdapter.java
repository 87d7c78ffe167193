/*
 * Fills item_radio cells from Radio items with a logo picked from three image fields, the name and
 * optional info message from the radio's info object, and a play button. The button's icon and
 * label depend on the id that SharedPreferencesHelper stores as the radio now streaming. That id
 * is read on every bind, so visible cells update their buttons only when the owner calls
 * notifyDataSetChanged after it changes. Each branch resets the views it touches, so recycled
 * cells carry nothing over from the previous radio.
 */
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
import com.garrilin.streannott.domain.content.Radio;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * Grid cells of the radio screen: logo, name, info message and a play button. The radio that is
 * streaming now shows the "playing" button in place of the play button.
 */
public class RadiosAdapter extends ArrayAdapter<Radio> {

    /**
     * Used for inflation, string lookups and Picasso.
     */
    private final Context context;

    public RadiosAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    /**
     * The child views are looked up once per inflated cell and reused through the cell's tag.
     */
    public static class ViewHolder {
        private final ImageView item_radio_image;
        private final TextView item_radio_name;
        private final TextView item_radio_info;
        private final ImageView item_radio_play_btn;
        private final TextView item_radio_play_label;

        public ViewHolder(View itemView) {
            item_radio_image = (ImageView) itemView.findViewById(R.id.item_radio_image);
            item_radio_name = (TextView) itemView.findViewById(R.id.item_radio_name);
            item_radio_info = (TextView) itemView.findViewById(R.id.item_radio_info);
            item_radio_play_btn = (ImageView) itemView.findViewById(R.id.item_radio_play_btn);
            item_radio_play_label = (TextView) itemView.findViewById(R.id.item_radio_play_label);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Radio radio = getItem(position);

        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_radio, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The cell is light, so the light-background logo is preferred, then the plain image and
        // the dark-background one.
        String image = null;
        // A value of only spaces counts as missing, so " " falls through to the next field; when
        // all three are missing the default radio logo is set.
        if (radio.getImageLightBg() != null && !radio.getImageLightBg().trim().isEmpty()) {
            image = radio.getImageLightBg();
        } else if (radio.getImage() != null && !radio.getImage().trim().isEmpty()) {
            image = radio.getImage();
        } else if (radio.getImageDarkBg() != null && !radio.getImageDarkBg().trim().isEmpty()) {
            image = radio.getImageDarkBg();
        }

        if (image != null) {
            // The default logo as placeholder hides a recycled cell's previous logo while the new
            // one loads.
            Picasso.with(context).load(image).placeholder(R.drawable.default_radio_logo).into(holder.item_radio_image);
        } else {
            // Cancelling keeps a pending load for the cell's earlier radio from overwriting the
            // default logo.
            Picasso.with(context).cancelRequest(holder.item_radio_image);
            holder.item_radio_image.setImageResource(R.drawable.default_radio_logo);
        }

        // Name and info message come from the radio info picked for the selected language.
        if (radio.getRadioInfo() != null) {
            holder.item_radio_name.setText(radio.getRadioInfo().getName());

            if (radio.getRadioInfo().getInfoMessage() != null && !radio.getRadioInfo().getInfoMessage().trim().isEmpty()) {
                holder.item_radio_info.setText(radio.getRadioInfo().getInfoMessage());
                holder.item_radio_info.setVisibility(View.VISIBLE);
            } else {
                // A blank message is hidden rather than shown empty, so it takes no space in the
                // cell.
                holder.item_radio_info.setVisibility(View.GONE);
            }
        } else {
            holder.item_radio_name.setText("");
            holder.item_radio_info.setVisibility(View.GONE);
        }

        String streamingRadioId = SharedPreferencesHelper.getStreamingRadioId();
        String buttonLabel;
        // The null check keeps a radio without an id from matching, and a null stored id matches
        // no radio, so then every cell shows the play button.
        if (radio.getId() != null && radio.getId().equals(streamingRadioId)) {
            holder.item_radio_play_btn.setImageResource(R.drawable.ic_radio_playing);
            buttonLabel = context.getString(R.string.radio_playing);
        } else {
            holder.item_radio_play_btn.setImageResource(R.drawable.ic_radio_play);
            buttonLabel = context.getString(R.string.radio_play);
        }
        // The same label serves as the button's content description, so screen readers announce
        // either play or playing.
        holder.item_radio_play_btn.setContentDescription(buttonLabel);
        holder.item_radio_play_label.setText(buttonLabel);

        return view;
    }
}
