/*
 * Binds CashoutRequest items to item_selfie_ads_cash_out rows: the date formatted by
 * DateTimeParser, the amount as a dollar string, and an approved or rejected icon chosen from
 * isPaid. Each field is written only when its view exists in the layout and the item is non-null,
 * so a layout without one of the views still binds the rest.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.user.CashoutRequest;
import com.garrilin.streannott.util.DateTimeParser;

/**
 * Lists cash-out requests with a date, a dollar amount and a paid or unpaid icon.
 */
public class SelfieAdsCashOutAdapter extends ArrayAdapter<CashoutRequest> {

    /**
     * Used for inflation and for the icon drawables.
     */
    private final Context context;

    public SelfieAdsCashOutAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final CashoutRequest item = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_selfie_ads_cash_out,
                    parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null item leaves the recycled row's previous values in place.
        if (viewHolder.selfie_ads_cash_out_date != null && item != null) {
            // The date is shown with hours and minutes in yyyyMMddHHmm form, as DateTimeParser's
            // method name spells out.
            viewHolder.selfie_ads_cash_out_date.setText(DateTimeParser.parseStartTimeyyyyMMddHHmm(item.getDate()));
        }
        if (viewHolder.selfie_ads_cash_out_amount != null && item != null) {
            // Amounts printed with a single decimal digit get one trailing zero, so 2.5 shows as
            // "$2.50" and 12.5 shows as "$12.50".
            String param = "$" + item.getAmount();

            // indexOf finds the first dot, and the test holds only when exactly one character
            // follows it: for "$2.5" the dot is at 2 and the length is 4, so a zero is added,
            // while "$2.50" has length 5 and stays. A string with no dot gives -1 and is left
            // unchanged.
            if(param.indexOf('.') == param.length() - 2){
                param = param  + "0";
            }
            viewHolder.selfie_ads_cash_out_amount.setText(param);
        }

        if (viewHolder.selfie_ads_cash_out_icon != null && item != null) {
            // Unpaid requests get the rejected icon; no separate pending state is shown.
            if (item.isPaid()) {
                // The same image view gets one of two drawables on every bind, so a recycled row
                // never keeps the other state.
                viewHolder.selfie_ads_cash_out_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_approved));
            } else {
                viewHolder.selfie_ads_cash_out_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_rejected));
            }
        }

        return convertView;
    }

    /**
     * The views are public and final, found once per inflated row; any of them is null when the
     * layout lacks that id.
     */
    public static class ViewHolder {
        public final TextView selfie_ads_cash_out_date;
        public final TextView selfie_ads_cash_out_amount;
        public final ImageView selfie_ads_cash_out_icon;

        public ViewHolder(View view) {


            selfie_ads_cash_out_date = (TextView) view.findViewById(R.id.selfie_ads_cash_out_date);
            selfie_ads_cash_out_amount = (TextView) view.findViewById(R.id.selfie_ads_cash_out_amount);
            selfie_ads_cash_out_icon = (ImageView) view.findViewById(R.id.selfie_ads_cash_out_icon);
        }
    }


}
