/*
 * Binds tweets to striped rows that show the author's name, screen name, profile picture and
 * status text. A regular expression finds the hashtags in the text, and each one is wrapped in a
 * clickable span that forwards the hashtag to the interface passed in at construction. Spans are
 * placed in the order the hashtags were found, with a moving search offset, so a repeated tag maps
 * to each of its positions in turn.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.interfaces.TwitterHashtagClickedInterface;
import com.garrilin.streannott.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.Status;

public class TwitterAdapter extends ArrayAdapter<Status> {
    private final Context context;
    /**
     * Receives the hashtag text, including its leading "#", when a hashtag span is tapped.
     */
    private final TwitterHashtagClickedInterface twitterHashtagClickedInterface;

    public TwitterAdapter(Context context, TwitterHashtagClickedInterface twitterHashtagClickedInterface) {
        super(context, 0);
        this.context = context;
        this.twitterHashtagClickedInterface = twitterHashtagClickedInterface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Logger.log("getView TwitterAdapter ");

        final Status status = getItem(position);

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_status_listview, parent, false);

            viewHolder = new ViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (position % 2 == 0) {
            viewHolder.twitter_item_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        } else {
            viewHolder.twitter_item_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
        }

        // A null status leaves the recycled row's earlier content in place, apart from its stripe
        // color.
        if (status != null) {
            viewHolder.twitter_name.setText(status.getUser().getName());

            List<String> hashtags = findHashtagsFromString(status.getText());

            final SpannableString spannableString = new SpannableString(status.getText());
            // This is the index just past the last matched hashtag, so a tag that appears twice,
            // as in "#a x #a", gets spans at 0 and 5 rather than twice at 0.
            int searchFrom = 0;

            // Make every hashtag in the status text clickable
            for (final String hashtag : hashtags) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        twitterHashtagClickedInterface.clickOnTwitterHashtag(hashtag);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Underlining is forced on after the default drawing, so hashtags read as
                        // links.
                        ds.setUnderlineText(true);
                    }
                };

                // The span starts at the first occurrence of the hashtag after the previous one and
                // covers its length. For example, "Go #team" gives start 3 and end 8.
                final int startChar = status.getText().indexOf(hashtag, searchFrom);
                searchFrom = startChar + hashtag.length();
                Logger.log("spannableString " + hashtag + " startChar " + startChar + "  - " + (hashtag.length() + startChar));
                // A failed setSpan is logged and skipped, so the remaining hashtags and the row
                // still render.
                try {
                    spannableString.setSpan(clickableSpan, startChar, hashtag.length() + startChar, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception exc) {
                    Logger.logError("spannableString error ", exc);
                }
            }

            viewHolder.twitter_status.setText(spannableString);
            // LinkMovementMethod routes touches to the ClickableSpans; without it the hashtags
            // would not respond to taps.
            viewHolder.twitter_status.setMovementMethod(LinkMovementMethod.getInstance());
            viewHolder.twitter_status.setHighlightColor(Color.RED);

            viewHolder.twitter_username.setText("@" + status.getUser().getScreenName());
            // Picasso loads the original-size profile image, replacing any request still pending
            // for this recycled ImageView.
            Picasso.with(context).load(status.getUser().getOriginalProfileImageURL()).into(viewHolder.twitter_profile_picture);
        }

        return convertView;

    }

    /**
     * Each match is "#" followed by either a run of word characters or a run of non-word
     * characters, and "#" is put back in front of the captured group. For example, "Go #team!"
     * yields ["#team"], "a # b" yields ["# "], and text with no "#" yields an empty list.
     */
    private List<String> findHashtagsFromString(String txt) {
        String hashTagRegex = "#(\\w+|\\W+)";

        Pattern MY_PATTERN = Pattern.compile(hashTagRegex);
        Matcher mat = MY_PATTERN.matcher(txt);
        List<String> result = new ArrayList<>();
        while (mat.find()) {
            result.add("#" + mat.group(1));
        }

        return result;
    }

    private List<String> finMentionedUsersFromString(String txt) {

        String hashTagRegex = "@(\\w+|\\W+)";

        Pattern MY_PATTERN = Pattern.compile(hashTagRegex);
        Matcher mat = MY_PATTERN.matcher(txt);
        List<String> result = new ArrayList<>();
        while (mat.find()) {
            result.add(mat.group(1));
        }

        return result;
    }


    public static class ViewHolder {
        private final LinearLayout twitter_item_wrapper;
        private final TextView twitter_name;
        private final TextView twitter_status;
        private final TextView twitter_username;
        private final TextView twitter_time;
        private final ImageView twitter_profile_picture;


        /**
         * Looks up every row view once per inflated layout.
         */
        public ViewHolder(View convertView) {
            twitter_item_wrapper = (LinearLayout) convertView.findViewById(R.id.twitter_item_wrapper);
            twitter_time = (TextView) convertView.findViewById(R.id.twitter_time);
            twitter_status = (TextView) convertView.findViewById(R.id.twitter_status);
            twitter_username = (TextView) convertView.findViewById(R.id.twitter_username);
            twitter_name = (TextView) convertView.findViewById(R.id.twitter_name);
            twitter_profile_picture = (ImageView) convertView.findViewById(R.id.twitter_profile_picture);
        }
    }

}
