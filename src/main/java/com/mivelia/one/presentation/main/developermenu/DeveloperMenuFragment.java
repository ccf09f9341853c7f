/*
 * Shows a preference screen of developer options, loaded from an XML resource in onCreate. On
 * resume it sets the latency summary, fills the server host list with one fixed entry and selects
 * the stored host, sets up a crash test button, and listens for shared preference changes until
 * pause. Changing either camera source switch sets the connection mode to NONE and restarts
 * MainActivity in a fresh task. Changing the latency passes the stored value to the running
 * simulator when the current endpoint is a simulator. The fragment must be hosted by a
 * BaseActivity, which supplies the CommunicationService.
 */
package com.mivelia.one.presentation.main.developermenu;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.mivelia.camera.simulator.SimulatorEndpoint;
import com.mivelia.camera.simulator.SimulatorService;
import com.mivelia.infrastructure.communication.CommunicationService;
import com.mivelia.infrastructure.communication.DeviceConnectionMode;
import com.mivelia.infrastructure.communication.endpoints.CommunicationEndpoint;
import com.mivelia.one.R;
import com.mivelia.one.app.AppSettings;
import com.mivelia.one.base.BaseActivity;
import com.mivelia.one.presentation.main.MainActivity;

import java.util.Arrays;

public class DeveloperMenuFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.developer_menu);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Simulator communication latency
        Preference simulatorCommunicationLatencyPreference = findPreference("simulator_communication_latency");
        // This fragment is the change listener, so onPreferenceChange can update the summary with
        // the value about to be saved; here the summary is built from the stored text, e.g. "50"
        // becomes "50 ms".
        simulatorCommunicationLatencyPreference.setOnPreferenceChangeListener(this);
        EditTextPreference simulatorCommunicationLatencyEditTextPreference = (EditTextPreference) simulatorCommunicationLatencyPreference;
        simulatorCommunicationLatencyPreference.setSummary(simulatorCommunicationLatencyEditTextPreference.getText() + " ms");

        // Pi Camera Server Address
        ListPreference addressPreference = (ListPreference) findPreference("pi_camera_server_host");
        // Entries are the labels shown to the user, and entry values are what gets stored; the two
        // arrays are matched by index.
        addressPreference.setEntries(new CharSequence[]{
                "OAT-55",
        });
        addressPreference.setEntryValues(new CharSequence[]{
                "172.16.150.119",
        });

        // Pi Camera Server host
        String piCameraServerHost = AppSettings.getPiCameraServerHost(getContext());
        // Finds the position of the stored host among the entry values, so the list shows it as
        // selected.
        int indexOfPiCameraServerHost = Arrays.asList(addressPreference.getEntryValues()).indexOf(piCameraServerHost);
        addressPreference.setValueIndex(indexOfPiCameraServerHost);

        // register application crash
        Preference preference = findPreference("button_crash");
        // Returning true marks the click as handled.
        preference.setOnPreferenceClickListener(clickedPreference -> {

            new AlertDialog.Builder(getContext())
                    .setTitle("Crash Application ?")
                    .setMessage("Are you sure you want to crash application ?")
                    .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {

                        // Confirming throws an uncaught exception from the dialog callback on the
                        // main thread, which terminates the app as a crash test.
                        throw new RuntimeException("This is an explicit crash, used just to test a runtime exception reported by crashlytics.");
                    })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .show();

            return true;
        });


        // Registration lasts only until onPause, so changes made while the screen is paused are
        // not handled here.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {

        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        final String key = preference.getKey();
        // Only the latency preference has a summary that depends on its value; any other key is
        // accepted unchanged.
        switch (key) {
            case "simulator_communication_latency": {
                preference.setSummary(newValue + " ms");
                break;
            }
        }
        // Returning true lets the new value be saved, which in turn fires
        // onSharedPreferenceChanged.
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        switch (key) {
            case "use_camera_simulator":
            case "use_pi_camera_server":

                // Either switch drops the connection mode to NONE. MainActivity then starts with a
                // cleared task, which discards this menu and every activity below it.
                getCommunicationService().setMode(DeviceConnectionMode.NONE);

                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                break;
            case "simulator_communication_latency":

                // Only a simulator endpoint with a live simulator service gets the new latency;
                // for any other endpoint the change is only stored. The value is read back from
                // AppSettings because this listener runs after the write.
                CommunicationEndpoint communicationEndpoint = getCommunicationService().getEndpoint();
                if (communicationEndpoint instanceof SimulatorEndpoint) {
                    SimulatorService simulatorService = ((SimulatorEndpoint) communicationEndpoint).getSimulatorService();
                    if (simulatorService != null) {
                        simulatorService.setCommunicationLatency(AppSettings.getCameraSimulatorCommunicationLatency(getContext()));
                    }
                }
                break;
        }
    }

    public CommunicationService getCommunicationService() {

        // Casts the context to BaseActivity, so the cast fails if the fragment is detached or
        // hosted by any other activity.
        return ((BaseActivity) getContext()).getCommunicationService();
    }
}
