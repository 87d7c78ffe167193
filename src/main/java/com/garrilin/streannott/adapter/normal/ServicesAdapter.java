/*
 * Binds ServiceDTO subscriptions to striped list rows. Each row shows the plan name and
 * description, a status icon, the expiry date, trial or cancellation notes, and a cancel button
 * for some paid plans. The cancel button opens a confirmation dialog. Confirming calls the cancel
 * endpoint with the stored tokens and the item's id, and a successful reply's service list is
 * handed to the SubscriptionInterface so the caller can reload. Dates are compared with the
 * current time on each bind to colour entries that have expired or are cancelled.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.domain.reseller.PackagePlan;
import com.garrilin.streannott.domain.user.ServiceDTO;
import com.garrilin.streannott.interfaces.SubscriptionInterface;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The SubscriptionInterface passed in receives the refreshed service list after a cancel and is
 * held for the adapter's lifetime.
 */
public class ServicesAdapter extends ArrayAdapter<ServiceDTO> {

    private final Context context;
    private final SubscriptionInterface subscriptionInterface;

    public ServicesAdapter(Context context, SubscriptionInterface subscriptionInterface) {
        super(context, 0);
        this.context = context;
        this.subscriptionInterface = subscriptionInterface;
    }

    /**
     * Everything past the stripe colour needs a package plan and its info; without them, only the
     * background is set.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final ServiceDTO item = getItem(position);
        ViewHolder viewHolder;
        Logger.log("item SERVICE " + item.toString());

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_services,
                    parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (position % 2 == 0) {
            viewHolder.item_services_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        } else {
            viewHolder.item_services_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
        }
        if (item.getPackagePlan() != null) {
            // A PackagePlan is built from the item's plan on each bind, and its info supplies the
            // name and description.
            PackagePlan packagePlan = new PackagePlan(item.getPackagePlan());
            if (packagePlan.getPackagePlanInfo() != null) {
                if (viewHolder.item_services_title != null && packagePlan.getPackagePlanInfo() != null) {
                    viewHolder.item_services_title.setText(packagePlan.getPackagePlanInfo().getName());
                    // checkActiveTo grays the title once activeTo has passed and shows it white
                    // otherwise. An activeTo of 0 counts as past, so a service with no expiry
                    // shows gray.
                    checkActiveTo(item.getActiveTo(), viewHolder.item_services_title);

                }
                if (viewHolder.item_services_status != null) {
                    // This icon reflects only the status flag; the expiry block below may
                    // overwrite it with the rejected icon.
                    if (!item.isStatus()) {
                        Picasso.with(context).load(R.drawable.ic_rejected).into(viewHolder.item_services_status);
                    } else {
                        Picasso.with(context).load(R.drawable.ic_approved).into(viewHolder.item_services_status);
                    }

                }


                if (viewHolder.item_services_description != null) {
                    if (packagePlan.getPackagePlanInfo().getDescription() != null) {
                        viewHolder.item_services_description.setVisibility(View.VISIBLE);
                        viewHolder.item_services_description.setText(packagePlan.getPackagePlanInfo().getDescription());
                        checkActiveTo(item.getActiveTo(), viewHolder.item_services_description);
                    } else {
                        viewHolder.item_services_description.setVisibility(View.GONE);

                    }
                }
                if (viewHolder.item_services_active_to != null) {
                    Logger.log("item.getActiveTo()  " + item.getActiveTo());
                    // An activeTo of 0 means there is no expiry and hides the line. Otherwise the
                    // line reads "<expire>: <date>" and turns red, with the rejected icon, when
                    // the date has passed or status is false. For example, activeTo one hour ahead
                    // with status true gives white text and the approved icon.
                    if (item.getActiveTo() != 0) {
                        viewHolder.item_services_active_to.setText(getContext().getString(R.string.expire) + ": " + DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(item.getActiveTo()));
                        if (item.getActiveTo() < (new Date()).getTime() || !item.isStatus()) {
                            viewHolder.item_services_active_to.setTextColor(Color.RED);
                            Picasso.with(context).load(R.drawable.ic_rejected).into(viewHolder.item_services_status);

                        } else {
                            Picasso.with(context).load(R.drawable.ic_approved).into(viewHolder.item_services_status);
                            viewHolder.item_services_active_to.setTextColor(Color.WHITE);
                        }
                        viewHolder.item_services_active_to.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.item_services_active_to.setVisibility(View.GONE);

                    }
                }
                if (viewHolder.item_services_cancel_reason != null) {
                    // Inside a trial window (start and end both non-zero, start before now, end
                    // after now), the expiry text is replaced by the trial end date. Only the text
                    // changes; the colour and visibility set above stay.
                    if (item.getTrialStart() != 0 && item.getTrialEnd() != 0 && item.getTrialStart() < (new Date()).getTime() && item.getTrialEnd() > (new Date()).getTime()) {
                        viewHolder.item_services_active_to.setText(context.getString(R.string.the_trial_will_end) + " " + DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(item.getTrialEnd()));
                    } else if (item.getCancelingAtPeriodEnd()) {
                        viewHolder.item_services_active_to.setTextColor(Color.RED);
                        if (item.getCancelingDate() > new Date().getTime()) {
                            viewHolder.item_services_active_to.setVisibility(View.VISIBLE);
                            viewHolder.item_services_active_to.setText(context.getString(R.string.service_will_be_canceled) + " " + DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(item.getCancelingDate()));
                        }
                        if (item.getCancelingReason() != null) {
                            viewHolder.item_services_cancel_reason.setVisibility(View.VISIBLE);
                            viewHolder.item_services_cancel_reason.setTextColor(Color.RED);
                            viewHolder.item_services_cancel_reason.setText(Helper.getCancelingReasonMessage(context, item.getCancelingReason()));
                        } else {
                            viewHolder.item_services_cancel_reason.setVisibility(View.GONE);
                        }


                    } else {
                        viewHolder.item_services_cancel_reason.setVisibility(View.GONE);
                    }
                }
                if (viewHolder.item_shop_button != null) {
                    Logger.log("item.getPackagePlan().getPaymentType() " + item.getPackagePlan().getPaymentType());
                    Logger.log("item.getPackagePlan().getPrice() " + item.getPackagePlan().getPrice());
                    // The cancel button needs every one of these: a non-null payment type other
                    // than "subscription", a price above 0, activeTo still in the future, no
                    // pending cancel-at-period-end, and a payment result id. For example, a plan
                    // priced 0 never gets the button.
                    if ((item.getPackagePlan() != null) && (item.getPackagePlan().getPaymentType() != null) && !(item.getPackagePlan().getPaymentType().equals("subscription")) && (item.getPackagePlan().getPrice() > 0) && (item.getActiveTo() > new Date().getTime()) && !(item.getCancelingAtPeriodEnd()) && item.getPaymentResultId() != null) {
                        viewHolder.item_shop_button.setVisibility(View.VISIBLE);
                        // The listener is replaced on every bind and captures this item, so the id
                        // sent always belongs to the row's current service.
                        viewHolder.item_shop_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final AlertDialog dialog = Helper.showAreYouSureDialog(context,
                                        context.getString(R.string.cancel_subcscription),
                                        context.getString(R.string.cancel_subcscription_text));

                                // Setting a listener on the button itself bypasses the dialog's
                                // automatic dismiss, hence the explicit dismiss() after the cancel
                                // request is queued.
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cancelSubscription(item.getId());
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                    } else {
                        viewHolder.item_shop_button.setVisibility(View.GONE);
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Sends the cancel asynchronously with the full access token and X-Auth token from
     * SharedPreferences plus the purchase id. A successful reply with a body goes to
     * reloadServices. Unsuccessful replies and failures are dropped without any feedback.
     */
    private void cancelSubscription(String purchaseId) {
        Logger.log("cancelSubscription ");

        AppController.getInstance().getApiInterface().cancelSubscription(
                SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken(),
                purchaseId
        ).enqueue(new Callback<List<ServiceDTO>>() {
            @Override
            public void onResponse(Call<List<ServiceDTO>> call, Response<List<ServiceDTO>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Logger.log("cancelSubscription  response " + response.body());
                    subscriptionInterface.reloadServices(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<ServiceDTO>> call, Throwable t) {

            }
        });
    }

    /**
     * Sets gray for a time already past, including 0, and white otherwise. A time equal to now
     * counts as not past.
     */
    private void checkActiveTo(long time, TextView textView) {
        if (time < (new Date()).getTime()) {
            textView.setTextColor(Color.GRAY);
        } else {
            textView.setTextColor(Color.WHITE);
        }
    }

    /**
     * Holds the row's views, found once per inflated row. The shop button field reads the layout's
     * item_services_button id.
     */
    public static class ViewHolder {
        private final RelativeLayout item_services_wrapper;
        public final TextView item_services_title;
        public final TextView item_services_description;
        private final Button item_shop_button;
        public final TextView item_services_active_to;
        public final TextView item_services_cancel_reason;
        private final ImageView item_services_status;

        public ViewHolder(View view) {

            item_services_wrapper = (RelativeLayout) view.findViewById(R.id.item_services_wrapper);

            item_services_title = (TextView) view.findViewById(R.id.item_services_title);
            item_services_description = (TextView) view.findViewById(R.id.item_services_description);
            item_shop_button = (Button) view.findViewById(R.id.item_services_button);
            item_services_active_to = (TextView) view.findViewById(R.id.item_services_active_to);
            item_services_cancel_reason = (TextView) view.findViewById(R.id.item_services_cancel_reason);
            item_services_status = (ImageView) view.findViewById(R.id.item_services_status);

        }
    }


}
