/*
 * Shows one switch that starts from the stored mobile-data playback setting and writes every
 * change straight back, with the up arrow acting as back.
 */
package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.garrilin.streannott.R;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * Lets the user allow or forbid playback over mobile data. The choice is stored at once and read
 * by the players through SharedPreferencesHelper.getUseCellularDataForPlayback.
 */
public class CellularDataActivity extends ActionBarActivity {

    private Switch cellular_data_switch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored language is applied before super.onCreate and setContentView, so the layout
        // and title strings are loaded in that language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cellular_data);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.cellular_data_usage));

        cellular_data_switch = (Switch) findViewById(R.id.cellular_data_switch);
        // The switch gets its stored state before the listener is attached. In the other order,
        // setChecked would fire the listener and write the same value back.
        cellular_data_switch.setChecked(SharedPreferencesHelper.getUseCellularDataForPlayback());
        cellular_data_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.log("putUseCellularDataForPlayback " + isChecked);
                // Each toggle is saved at once, so there is no save button and leaving the screen
                // loses nothing.
                SharedPreferencesHelper.putUseCellularDataForPlayback(isChecked);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
