/*
 * Lists saved payment accounts, each row showing a name, a formatted creation date and either a
 * "default" label or a button to make the account the default. Rows are recycled through a
 * ViewHolder kept in the view's tag. Pressing the button passes the row's account id to the
 * OnButtonClick callback given to the constructor. Updating the list after that is left to the
 * callback's owner.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.user.PaymentAccount;
import com.garrilin.streannott.interfaces.OnButtonClick;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Logger;

public class CreditCardsAdapter extends ArrayAdapter<PaymentAccount> {

    private final Context context;
    /**
     * This may be null; the click handler checks it, so a null callback turns the button into a
     * no-op.
     */
    private OnButtonClick onButtonClick;

    public CreditCardsAdapter(Context context, OnButtonClick onButtonClick) {
        super(context, 0);
        this.context = context;
        this.onButtonClick = onButtonClick;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PaymentAccount item = getItem(position);
        Logger.log("CreditCardAdapter getView: " + item.toString());

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_credit_card, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The creation value is formatted by DateTimeParser before it is shown.
        viewHolder.item_credit_card_date.setText(DateTimeParser.parseStartTimeyyyyMMdd(item.getCreatedOn()));

        viewHolder.item_credit_card_name.setText(item.getName());

        // Exactly one of the label and the button is visible; both are set every time, so a
        // recycled row never shows both or neither.
        if (item.isDefaultAccount()) {
            viewHolder.item_credit_card_is_default.setVisibility(View.VISIBLE);
            viewHolder.item_credit_card_set_default.setVisibility(View.GONE);
        } else {
            viewHolder.item_credit_card_is_default.setVisibility(View.GONE);
            viewHolder.item_credit_card_set_default.setVisibility(View.VISIBLE);
        }
        // The id is captured in a final local, and a new listener is attached on every call. A
        // recycled row therefore reports the account it now shows, not the one it showed when it
        // was first created.
        final String id = item.getId();
        viewHolder.item_credit_card_set_default.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onButtonClick != null) {
                            onButtonClick.onButtonClick(id);
                        }
                    }
                }
        );

        return convertView;
    }

    public static class ViewHolder {

        public LinearLayout item_credit_card_wrapper;
        public TextView item_credit_card_name;
        public TextView item_credit_card_date;
        public TextView item_credit_card_is_default;
        public Button item_credit_card_set_default;

        public ViewHolder(View view) {
            item_credit_card_wrapper = (LinearLayout) view.findViewById(R.id.item_credit_card_wrapper);
            item_credit_card_name = (TextView) view.findViewById(R.id.item_credit_card_name);
            item_credit_card_date = (TextView) view.findViewById(R.id.item_credit_card_date);
            item_credit_card_is_default = (TextView) view.findViewById(R.id.item_credit_card_is_default);
            item_credit_card_set_default = (Button) view.findViewById(R.id.item_credit_card_set_default);
        }
    }
}
