/*
 * Binds package plans to striped shop rows, each with a title, a description and one action button
 * whose label and click behavior depend on the price. The display currency is fixed once when the
 * adapter is built, from stored reseller data, and is reused for both the button text and the
 * payment screen extras. A zero price buys the plan directly through a background request, a
 * positive price opens a web view for payment, and a negative price hides the button.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.reseller.BasicResellerDTO;
import com.garrilin.streannott.domain.reseller.PackagePlan;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class ShopAdapter extends ArrayAdapter<PackagePlan> {
    private final Context context;
    /**
     * Field initializers run before the constructor body, so both reseller snapshots are read from
     * stored preferences once per adapter, and an existing adapter does not see later changes in
     * storage.
     */
    ResellerDTO fullReseller = SharedPreferencesHelper.getFullReseller();
    BasicResellerDTO resellerDTO = SharedPreferencesHelper.getResellerBasic();

    String currency;


    public ShopAdapter(Context context) {
        super(context, 0);
        this.context = context;
        // The currency falls back from the full reseller to the basic one and then to USD, and is
        // upper-cased, so a stored "eur" is shown as "EUR".
        if (fullReseller != null && fullReseller.getCurrency() != null)
            currency = fullReseller.getCurrency().toUpperCase();
        else if (resellerDTO != null && resellerDTO.getCurrency() != null)
            currency = resellerDTO.getCurrency().toUpperCase();
        else
            currency = "USD";


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PackagePlan item = getItem(position);

        ViewHolder viewHolder;

        // A null convertView means no row is being recycled, so the layout is inflated and its
        // views are looked up once; recycled rows reuse the holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shop, parent, false);

            viewHolder = new ViewHolder(convertView);
            /**
             * Set the viewholder as the tag for current convertView
             */
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        /**
         * Alternate the row background colors
         */
        if (position % 2 == 0) {
            // Both branches set a color, so a recycled row never keeps its former stripe.
            viewHolder.item_shop_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        } else {
            viewHolder.item_shop_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
        }


        /**
         * Set name
         */
        if (item.getPackagePlanInfo() != null) {

            // A null name or description leaves the text the recycled row already holds.
            if (viewHolder.item_shop_title != null && item.getPackagePlanInfo().getName() != null) {
                viewHolder.item_shop_title.setText(item.getPackagePlanInfo().getName());
            }
            if (viewHolder.item_shop_description != null && item.getPackagePlanInfo().getDescription() != null) {
                viewHolder.item_shop_description.setText(item.getPackagePlanInfo().getDescription());
            }
        }

        if (viewHolder.item_shop_button != null) {
            // Each price branch sets visibility and the listener itself, because a recycled button
            // may have been hidden or wired for another plan.
            if (item.getPrice() == 0) {
                viewHolder.item_shop_button.setVisibility(View.VISIBLE);
                viewHolder.item_shop_button.setText(context.getString(R.string.free));
                viewHolder.item_shop_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The plan id is sent with the fixed type "package_plan", the same type
                        // string the paid path puts in its intent.
                        RetrofitTasks.buyFreePlan(context, item.getId(), "package_plan");
                    }
                });
            } else if (item.getPrice() > 0) {
                if (currency != null) {
                    viewHolder.item_shop_button.setVisibility(View.VISIBLE);
                    // The label is the buy_for text, then the currency code, then the value
                    // Helper.convertPrice returns for that code and the raw price; a plan priced
                    // 500 in EUR reads "<buy_for> EUR " followed by convertPrice("EUR", 500).
                    viewHolder.item_shop_button.setText(context.getString(R.string.buy_for) + " " + currency.toUpperCase() + " " + Helper.convertPrice(currency.toUpperCase(), item.getPrice()));
                }
                viewHolder.item_shop_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /**
                         * Open webview to pay for that amount
                         */
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("name", item.getPackagePlanInfo() != null ? item.getPackagePlanInfo().getName() : "");
                        // The amount extra is the same converted value shown on the button, sent
                        // as a string, and the token extra carries the stored access token.
                        intent.putExtra("amount", String.valueOf(Helper.convertPrice(currency.toUpperCase(), item.getPrice())));
                        intent.putExtra("dataId", item.getId());
                        intent.putExtra("datatype", "package_plan");
                        intent.putExtra("currency", currency);
                        intent.putExtra("token", SharedPreferencesHelper.getAccessToken());
                        context.startActivity(intent);
                    }
                });

            } else {
                // Negative prices land here and remove the button from the row.
                viewHolder.item_shop_button.setVisibility(View.GONE);
            }

        }


        return convertView;
    }

    public static class ViewHolder {
        private final RelativeLayout item_shop_wrapper;
        public final TextView item_shop_title;
        public final TextView item_shop_description;
        private final Button item_shop_button;

        /**
         * Looks up the row views once per inflated layout, so getView avoids repeated findViewById
         * calls.
         */
        public ViewHolder(View convertView) {
            item_shop_wrapper = (RelativeLayout) convertView.findViewById(R.id.item_shop_wrapper);
            item_shop_title = (TextView) convertView.findViewById(R.id.item_shop_title);
            item_shop_description = (TextView) convertView.findViewById(R.id.item_shop_description);
            item_shop_button = (Button) convertView.findViewById(R.id.item_shop_button);
        }
    }
}
