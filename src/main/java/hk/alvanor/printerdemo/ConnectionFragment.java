/*
 * Loads the saved model, address, port and transport from SharedPreferences, wires one listener
 * object to each widget, and hands the shared Printer to the connect flow. Its package-private
 * fields are the state those listener classes read and write, so they work as one unit with this
 * fragment. Connection results arrive through onStatus. Success swaps in GeneralFragment. A USB
 * permission denial asks the system for permission, and the answer comes back as a broadcast to
 * UsbPermissionReceiver, which retries the send.
 */
package hk.alvanor.printerdemo;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import hk.alvanor.printer.KeyValue;
import hk.alvanor.printer.Printer;
import hk.alvanor.printer.transport.StatusListener;
import hk.alvanor.printerdemo.util.PrintUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

/**
 * Screen for choosing the printer model and transport and starting a connection. It makes itself
 * the printer's status listener, and onPause saves its fields back to preferences.
 */
public final class ConnectionFragment extends Fragment implements StatusListener {

    MainActivity activity;
    Printer printer;
    /**
     * Last address typed or restored; the transport type listeners clear or restore it.
     */
    String printerAddress;
    String printerPort;
    Printer.PrinterModel printerModel;
    EditText addressInput, portInput;
    RadioButton bluetoothRadio, ethernetRadio, usbRadio;
    /**
     * Model names from R.array.model; spinner positions index into this array.
     */
    String[] modelNames;
    /**
     * Set by AddressClickListener each time the Bluetooth dialog opens.
     */
    Set<BluetoothDevice> bondedDevices;
    private Spinner modelSpinner;
    ArrayList<String> bluetoothDeviceList = new ArrayList<>();
    ArrayList<KeyValue> usbDeviceList = new ArrayList<>();
    private TextView statusView;
    /**
     * Shown by ConnectClickListener and dismissed in onStatus.
     */
    ProgressDialog progressDialog;

    private SharedPreferences preferences;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onCreateView, so the views found there already exist here.
        activity = (MainActivity) getActivity();
        printer = activity.printer;
        // Making this fragment the listener routes connection results to onStatus until
        // GeneralFragment takes the listener over.
        printer.listener = this;
        preferences = activity.prefs;

        // Default values
        printerModel = Printer.PrinterModel.valueOf(preferences.getString("PRINTER_MODEL", Printer.PrinterModel.PU808USE.toString()));
        // Missing keys fall back to an empty address and port 9100.
        printerAddress = preferences.getString("PRINTER_ADDRESS", "");
        printerPort = preferences.getString("PRINTER_PORT", "9100");

        modelNames = activity.getResources().getStringArray(R.array.model);
        // The spinner position is the index of the saved model's name in modelNames.
        modelSpinner.setSelection(Arrays.asList(modelNames).indexOf(printerModel.toString()));

        // A stored value that matches no case leaves every radio unchecked, and onPause then saves no
        // connection type.
        switch (preferences.getString("PRINTER_CONNECTION", "ETHERNET")) {
            case "ETHERNET":
                ethernetRadio.setChecked(true);
                addressInput.setHint(R.string.connection_ip_address_hint_ethernet);
                portInput.setEnabled(true);
                break;
            case "BLUETOOTH":
                bluetoothRadio.setChecked(true);
                addressInput.setHint(R.string.connection_ip_address_hint_bluetooth);
                portInput.setEnabled(false);
                break;
            case "USB":
                usbRadio.setChecked(true);
                addressInput.setHint(R.string.connection_type_usb_address);
                portInput.setEnabled(false);
                break;
        }

        // The saved address and port come back whether or not a connection is live, so onPause does
        // not overwrite them with empty fields.
        addressInput.setText(printerAddress);
        portInput.setText(printerPort);
        // Only the success text is set here; otherwise statusView keeps its layout text.
        if (printer.isConnected()) {
            statusView.setText(R.string.connection_status_successful);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connection, container, false);

        // Each listener gets this fragment so it can reach the shared fields.
        modelSpinner = (Spinner) view.findViewById(R.id.connection_model);
        modelSpinner.setOnItemSelectedListener(new ModelSelectedListener(this));

        bluetoothRadio = (RadioButton) view.findViewById(R.id.connection_type_bluetooth);
        bluetoothRadio.setOnClickListener(new BluetoothTypeClickListener(this));
        ethernetRadio = (RadioButton) view.findViewById(R.id.connection_type_ethernet);
        ethernetRadio.setOnClickListener(new EthernetTypeClickListener(this));
        usbRadio = (RadioButton) view.findViewById(R.id.connection_type_usb);
        usbRadio.setOnClickListener(new UsbTypeClickListener(this));

        addressInput = (EditText) view.findViewById(R.id.connection_ip_address);
        addressInput.setOnClickListener(new AddressClickListener(this));
        portInput = (EditText) view.findViewById(R.id.connection_port);
        statusView = (TextView) view.findViewById(R.id.connection_status);

        Button btn = (Button) view.findViewById(R.id.button_connect);
        btn.setOnClickListener(new ConnectClickListener(this));
        btn = (Button) view.findViewById(R.id.button_open_menu);
        btn.setOnClickListener(new OpenMenuClickListener(this));
        btn = (Button) view.findViewById(R.id.button_quit);
        btn.setOnClickListener(new QuitClickListener(this));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for the USB permission answer while the screen is visible; the action string
        // matches the PendingIntent built in onStatus.
        activity.registerReceiver(usbPermissionReceiver, new IntentFilter("hk.alvanor.printer.usb"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must pair with the register call in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        activity.unregisterReceiver(usbPermissionReceiver);
        // The saved address and port come from the fields as shown, not from printerAddress and
        // printerPort.
        SharedPreferences.Editor editor = preferences.edit();

        // save fields to sharedpreference
        editor.putString("PRINTER_MODEL", printerModel.toString());
        editor.putString("PRINTER_ADDRESS", addressInput.getText().toString());
        editor.putString("PRINTER_PORT", portInput.getText().toString());

        if (ethernetRadio.isChecked()) {
            editor.putString("PRINTER_CONNECTION", "ETHERNET");
        } else if (bluetoothRadio.isChecked()) {
            editor.putString("PRINTER_CONNECTION", "BLUETOOTH");
        } else if (usbRadio.isChecked()) {
            editor.putString("PRINTER_CONNECTION", "USB");
        }
        editor.apply();
    }

    @Override
    public void onStatus(int status) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The toast text comes from printer.status, not from the status argument.
        PrintUtils.showToast(activity, StatusListener.Messages.messageFor(printer.status));
        // The USB device has to be granted permission first
        if (printer.status == ERROR_PERMISSION_DENIED) {
            // On a permission denial the printer gets a Context and the system is asked to grant
            // access to printer.usbDevice; the answer arrives as a broadcast with action
            // hk.alvanor.printer.usb.
            Context context = activity;
            printer.context = context;
            PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("hk.alvanor.printer.usb"), 0);
            // The manager is fetched lazily.
            if (printer.usbManager == null) {
                printer.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            }
            // With no usbDevice on the printer there is nothing to ask permission for, and the
            // request is skipped.
            if (printer.usbDevice != null) {
                printer.usbManager.requestPermission(printer.usbDevice, permissionIntent);
            }
        } else if (status == 0) {
            // A status of 0 counts as connected: the status text is set, and GeneralFragment
            // replaces this screen in content_frame.
            statusView.setText(R.string.connection_status_successful);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new GeneralFragment()).commit();
        } else {
            // Every other status marks the attempt as not successful.
            statusView.setText(R.string.connection_status_not_successful);
        }
    }

    /**
     * Created once with the fragment, so onResume and onPause register and unregister the same instance.
     */
    private BroadcastReceiver usbPermissionReceiver = new UsbPermissionReceiver(this);
}
