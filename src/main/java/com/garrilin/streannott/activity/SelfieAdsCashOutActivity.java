/*
 * Lists the user's cash-out requests, fetched from the API with the stored tokens behind a
 * progress dialog. The list view's adapter is built once at start from an empty list. Each fetch,
 * whether at start or from refreshList, replaces the adapter contents when the reply arrives. The
 * request is a Retrofit enqueue started from an AsyncTask, so the background step returns at once
 * and the dialog is closed from the Retrofit callback rather than from the task.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.SelfieAdsCashOutAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.domain.user.CashoutRequest;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelfieAdsCashOutActivity extends AppCompatActivity {

    private ListView cash_out_history_list_view;
    private SelfieAdsCashOutAdapter cashOutAdapter;
    /**
     * Null until setAdapter first runs; that null check starts the first fetch, and the reply
     * later replaces the list.
     */
    private List<CashoutRequest> listCashoutRequest;
    /**
     * Shared by the fetch task and onDestroy; each fetch creates a new dialog and stores it here.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        // Called before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_selfie_ads_cash_out);
        // Low-profile mode dims the system bars while this screen is shown.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        Logger.log("SelfieAdsCashOutActivity");
        init();
    }

    private void init() {
        cash_out_history_list_view = (ListView) findViewById(R.id.cash_out_history_list_view);
        setAdapter();
    }

    private void setAdapter() {
        if (listCashoutRequest == null) {
            listCashoutRequest = new ArrayList<>();
            // Starts the first fetch; the adapter below shows the empty list until the reply fills
            // it.
            new GetCashoutRequestAsync().execute("");
        }
        cashOutAdapter = new SelfieAdsCashOutAdapter(this);
        cashOutAdapter.addAll(listCashoutRequest);
        cash_out_history_list_view.setAdapter(cashOutAdapter);
    }

    /**
     * Each call shows a fresh dialog and fetches the list again.
     */
    public void refreshList(View view) {
        new GetCashoutRequestAsync().execute("");
    }

    public void backPressed(View view){
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed is dismissed here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private class GetCashoutRequestAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread, so the dialog is up before the request is
            // sent.
            progressDialog = new ProgressDialog(SelfieAdsCashOutActivity.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setTitle(getString(R.string.app_name));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            Logger.log("getCashoutRequestAsync");
            //call service here
            AppController.getInstance().getApiInterface().getCashoutRequests(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken()).enqueue(new Callback<List<CashoutRequest>>() {
                @Override
                public void onResponse(Call<List<CashoutRequest>> call, Response<List<CashoutRequest>> response) {

                    Logger.log("getCashoutRequestAsync isSuccessful: " + response.isSuccessful());
                    // Any reply with a body replaces the list, whatever its status; clearing
                    // before addAll keeps old and new items from mixing.
                    if (response.body() != null) {
                        Logger.log("getCashoutRequestAsync response: " + response.body());
                        listCashoutRequest = response.body();
                        cashOutAdapter.clear();
                        cashOutAdapter.addAll(listCashoutRequest);
                        cashOutAdapter.notifyDataSetChanged();
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<List<CashoutRequest>> call, Throwable t) {
                    Logger.log("getCashoutRequestAsync onFailure: " + t.getMessage());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
            return "";
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }
    }

}
