/*
 * Binds SelfieAdDTO items to striped list rows. Each row shows the ad image, brand logo, name,
 * location, a review-status icon, and a line that holds either the creation time or an upload or
 * processing message. The status string picks the icon and decides whether a share button appears;
 * pressing that button opens a chooser that sends the ad's URL as plain text. Rows are recycled
 * through a ViewHolder kept in the view's tag, so each bind resets or overwrites what the previous
 * item left in the row.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.user.SelfieAdDTO;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Logger;

public class SelfieAdsAdapter extends ArrayAdapter<SelfieAdDTO> {

    private final Context context;

    public SelfieAdsAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    /**
     * Inflates item_selfie_ads only for a fresh row. A recycled row first has its ad and brand
     * bitmaps cleared, so an old image isn't shown while a new load runs.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final SelfieAdDTO item = getItem(position);
        ViewHolder viewHolder;
        Logger.log("SelfieAdDTO item " + item.toString());

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_selfie_ads,
                    parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

            //reset to null for recycling problems (same image for all list rows)
            viewHolder.item_selfie_ads_image.setImageBitmap(null);
            viewHolder.item_selfie_ads_brand_image.setImageBitmap(null);
        }

        // The background alternates by position parity: positions 0, 2 and 4 get stripes_light,
        // and 1, 3 and 5 get stripes_dark. Position, not item, decides the colour, so the stripes
        // stay regular after the list changes.
        if(position % 2 == 0){
            viewHolder.item_selfie_ads_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        }else {
            viewHolder.item_selfie_ads_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
        }


        // Only URLs containing "http" are loaded. Otherwise any pending load into the view is
        // cancelled, so a request that finishes for the previous item can't fill it.
        if (viewHolder.item_selfie_ads_image != null && item.getImageUrl() != null && item.getImageUrl().contains("http")) {
            Picasso.with(context).load(item.getImageUrl()).into(viewHolder.item_selfie_ads_image);
        } else if (viewHolder.item_selfie_ads_image != null) {
            Picasso.with(context).cancelRequest(viewHolder.item_selfie_ads_image);
        }


        if (viewHolder.item_selfie_ads_status_image != null && item.getStatus() != null) {
            // Status is matched by substring in this order, so a status containing both "review"
            // and "approve" shows the review icon. A status matching none shows no icon.
            if(item.getStatus().contains("review")){
                Picasso.with(context).load(R.drawable.ic_in_review).into(viewHolder.item_selfie_ads_status_image);
            }else if(item.getStatus().contains("reject")){
                Picasso.with(context).load(R.drawable.ic_rejected).into(viewHolder.item_selfie_ads_status_image);

            }else if(item.getStatus().contains("approve")){
                Picasso.with(context).load(R.drawable.ic_approved).into(viewHolder.item_selfie_ads_status_image);
            }else{
                Picasso.with(context).cancelRequest(viewHolder.item_selfie_ads_status_image);
                viewHolder.item_selfie_ads_status_image.setImageDrawable(null);
            }

        } else if (viewHolder.item_selfie_ads_status_image != null) {
            // Both this branch and the fallback above cancel and clear the view, so a recycled row
            // never keeps the previous item's status icon.
            Picasso.with(context).cancelRequest(viewHolder.item_selfie_ads_status_image);
            viewHolder.item_selfie_ads_status_image.setImageDrawable(null);
        }

        // A brand whose logo lacks "http" loads nothing; a recycled row then shows the empty
        // bitmap set above.
        if (viewHolder.item_selfie_ads_brand_image != null && item.getBrand() != null && item.getBrand().getLogo().contains("http")) {
            Picasso.with(context).load(item.getBrand().getLogo()).into(viewHolder.item_selfie_ads_brand_image);
        }
        // Location and name collapse with GONE when null, so they take no space. An empty string
        // still counts as present and is shown VISIBLE.
        if (viewHolder.item_selfie_ads_location != null) {
            if (item.getLocation() != null) {
                viewHolder.item_selfie_ads_location.setText(item.getLocation());
                viewHolder.item_selfie_ads_location.setVisibility(View.VISIBLE);
            } else {
                viewHolder.item_selfie_ads_location.setText("");
                viewHolder.item_selfie_ads_location.setVisibility(View.GONE);
            }
        }
        if (viewHolder.item_selfie_ads_name != null) {
            if (item.getName() != null) {
                viewHolder.item_selfie_ads_name.setText(item.getName());
                viewHolder.item_selfie_ads_name.setVisibility(View.VISIBLE);
            } else {
                viewHolder.item_selfie_ads_name.setText("");
                viewHolder.item_selfie_ads_name.setVisibility(View.GONE);
            }
        }
        // getVideoStatus() must be non-null here, since equals is called on it. "uploading_done"
        // shows the creation time in gray, the two error statuses show a red message, and any
        // other value shows the gray processing text.
        if (viewHolder.item_selfie_ads_time != null) {

            if(item.getVideoStatus().equals("uploading_done")){
                // A createdOn of 0 is treated as having no date, so the time line is hidden rather
                // than formatted.
                if (item.getCreatedOn() != 0) {
                    viewHolder.item_selfie_ads_time.setTextColor(Color.GRAY);
                    viewHolder.item_selfie_ads_time.setText(DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(item.getCreatedOn()));
                    viewHolder.item_selfie_ads_time.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.item_selfie_ads_time.setText("");
                    viewHolder.item_selfie_ads_time.setVisibility(View.GONE);
                }
            }else if (item.getVideoStatus().equals("processing_error")){
                // Each branch sets its own text colour. That way the red set for an error is
                // replaced when a recycled row is later bound to a non-error item.
                viewHolder.item_selfie_ads_time.setText(context.getString(R.string.processing_error));
                viewHolder.item_selfie_ads_time.setVisibility(View.VISIBLE);
                viewHolder.item_selfie_ads_time.setTextColor(Color.RED);
            }else if (item.getVideoStatus().equals("uploading_error")){
                viewHolder.item_selfie_ads_time.setText(context.getString(R.string.uploading_error));
                viewHolder.item_selfie_ads_time.setVisibility(View.VISIBLE);
                viewHolder.item_selfie_ads_time.setTextColor(Color.RED);
            }else if (item.getVideoStatus().equals("uploading_done")){

                if (item.getCreatedOn() != 0) {
                    viewHolder.item_selfie_ads_time.setTextColor(Color.GRAY);
                    viewHolder.item_selfie_ads_time.setText(DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(item.getCreatedOn()));
                    viewHolder.item_selfie_ads_time.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.item_selfie_ads_time.setText("");
                    viewHolder.item_selfie_ads_time.setVisibility(View.GONE);
                }

            }else{
                viewHolder.item_selfie_ads_time.setTextColor(Color.GRAY);
                viewHolder.item_selfie_ads_time.setText(context.getString(R.string.video_processing));
                viewHolder.item_selfie_ads_time.setVisibility(View.VISIBLE);

            }

            // The share button depends only on "approve" being in the status and is tested apart
            // from the icon order above. So a status with both "review" and "approve" shows the
            // review icon yet still gets the button. This block sits inside the time-view check.
            if(item.getStatus() != null && item.getStatus().contains("approve")){
                viewHolder.item_selfie_ads_upload.setVisibility(View.VISIBLE);

                // A new listener is attached on each bind and replaces the previous item's
                // listener. It captures this item, so the shared URL always matches the row.
                viewHolder.item_selfie_ads_upload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.log("clicked");
                        // An ACTION_SEND text/plain intent carries the ad URL as both subject and
                        // text. The chooser lets the user pick the target app, and it is started
                        // from the adapter's context.
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, item.getUrl());
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, item.getUrl());
                        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_via)));
                    }
                });
            }else {
                viewHolder.item_selfie_ads_upload.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Each view is looked up once per inflated row. An id missing from the layout leaves its field
     * null, which the bind checks for most of these views.
     */
    public static class ViewHolder {
        public final RelativeLayout item_selfie_ads_wrapper;
        public final ImageView item_selfie_ads_image;
        public final ImageView item_selfie_ads_brand_image;
        public final TextView item_selfie_ads_name;
        public final TextView item_selfie_ads_location;
        public final TextView item_selfie_ads_time;
        public final ImageView item_selfie_ads_status_image;
        public final ImageButton item_selfie_ads_upload;

        public ViewHolder(View view) {
            item_selfie_ads_wrapper = (RelativeLayout) view.findViewById(R.id.item_selfie_ads_wrapper);
            item_selfie_ads_image = (ImageView) view.findViewById(R.id.item_selfie_ads_image);
            item_selfie_ads_brand_image = (ImageView) view.findViewById(R.id.item_selfie_ads_brand_image);
            item_selfie_ads_name = (TextView) view.findViewById(R.id.item_selfie_ads_name);
            item_selfie_ads_location = (TextView) view.findViewById(R.id.item_selfie_ads_location);
            item_selfie_ads_time = (TextView) view.findViewById(R.id.item_selfie_ads_time);
            item_selfie_ads_status_image = (ImageView) view.findViewById(R.id.item_selfie_ads_status_image);
            item_selfie_ads_upload = (ImageButton) view.findViewById(R.id.item_selfie_ads_upload);

        }
    }


}
