/*
 * Shows the ticket types of the event currently stored in shared preferences and opens a purchase
 * details screen for a tapped type that still has tickets left. onCreateView inflates the layout,
 * init converts the event's ticket DTOs into the shared ticketTypes list, and populateListview
 * hands that list to an adapter and wires the click handler.
 */
package com.garrilin.streannott.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.TicketDetailsActivity;
import com.garrilin.streannott.adapter.normal.TicketsAdapter;
import com.garrilin.streannott.domain.reseller.EventDTO;
import com.garrilin.streannott.domain.reseller.TicketType;
import com.garrilin.streannott.domain.reseller.TicketTypeDTO;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class EventTicketsFragment extends Fragment {

    private ListView event_tickets_listview;

    /**
     * Lives as long as the fragment instance, not its view, so init refills it each time a view is
     * created.
     */
    List<TicketType> ticketTypes = new ArrayList<>();

    private EventDTO event;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_event_tickets, container, false);

        init(rootView);
        populateListview();

        return rootView;
    }

    private void init(ViewGroup rootView) {

        event_tickets_listview = (ListView) rootView.findViewById(R.id.event_tickets_listview);

        event = SharedPreferencesHelper.getActualEvent();
        // Without clearing, recreating the view for the same fragment instance would append every
        // ticket type again and show duplicates.
        ticketTypes.clear();

        // A null event or null ticket list leaves the list empty, so no row exists to click and
        // the listener's uses of event are never reached.
        if (event != null) {
            if (event.getTicketTypes() != null) {
                for (TicketTypeDTO ticketType : event.getTicketTypes()) {
                    ticketTypes.add(new TicketType(ticketType));
                }
            }
        }
    }

    private void populateListview() {
        // Built after init so the adapter receives the already filled list.
        final TicketsAdapter adapter = new TicketsAdapter(getActivity());

        adapter.addAll(ticketTypes);
        event_tickets_listview.setAdapter(adapter);
        event_tickets_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows hold TicketType items, so the cast holds; a type is buyable only while
                // total exceeds reserved, e.g. total 100 with reserved 99 proceeds, reserved 100
                // shows the sold-out toast.
                TicketType ticketType = (TicketType) parent.getItemAtPosition(position);

                // buy ticket
                if (ticketType.getTotalTickets() > ticketType.getReservedTickets()) {
                    Logger.log("Lets buy ticket event: " + event.getId());

                    // The event-specific referrer wins; a null or empty one falls back to the
                    // general referrer.
                    String referrerId = SharedPreferencesHelper.getReferrerForEvent(event.getId());
                    if (referrerId == null || referrerId.equals("")) {
                        referrerId = SharedPreferencesHelper.getReferrer();
                    }
                    Logger.log("Lets buy ticket Referrer: " + SharedPreferencesHelper.getReferrer());

                    Intent ticketDetailsIntent = new Intent(getActivity(), TicketDetailsActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("clickedTicket", ticketType);
                    ticketDetailsIntent.putExtras(bundle);

                    // The extra is added only when a referrer exists, so the details screen sees
                    // the key absent rather than empty.
                    if (referrerId != null && !referrerId.equals("")) {
                        ticketDetailsIntent.putExtra("referrerId", referrerId);
                    }
                    ticketDetailsIntent.putExtra("eventId", event.getId());
                    ticketDetailsIntent.putExtra("maxTicketsPerUser", event.getMaxTicketsPerUser());

                    startActivity(ticketDetailsIntent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.ticket_sold_out), Toast.LENGTH_LONG).show();
                }
            }
        });

    }
}
