package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.reseller.HelpDTO;

/**
 * Adapter for the help list. Each row shows the question; the answer is filled in but hidden, and
 * HelpActivity opens or closes it when the row is tapped.
 */
public class HelpsAdapter extends ArrayAdapter<HelpDTO> {
    private final Context context;

    public HelpsAdapter(Context context) {
        super(context, 0);

        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        HelpDTO item = getItem(position);

        ViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_help, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position % 2 == 0) {
            holder.help_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        } else {
            holder.help_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
        }

        holder.help_question.setText(item.getQuestion());
        holder.help_answer.setText(item.getAnswer());
        // A recycled row may still show an answer opened on another item, so every row starts
        // closed with its full height.
        holder.help_answer.setVisibility(View.GONE);
        holder.help_answer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.help_arrow_image.setImageResource(R.drawable.ic_arrow_down);

        return convertView;
    }

    public static class ViewHolder {
        private final LinearLayout help_wrapper;
        private final TextView help_question;
        private final TextView help_answer;
        private final ImageView help_arrow_image;

        public ViewHolder(View itemView) {

            help_wrapper = (LinearLayout) itemView.findViewById(R.id.help_wrapper);
            help_question = (TextView) itemView.findViewById(R.id.help_question);
            help_answer = (TextView) itemView.findViewById(R.id.help_answer);
            help_arrow_image = (ImageView) itemView.findViewById(R.id.help_arrow_image);
        }
    }
}
