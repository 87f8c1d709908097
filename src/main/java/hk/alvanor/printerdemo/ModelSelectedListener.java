/*
 * Turns a spinner selection into a PrinterModel, stores it on the fragment for onPause to save,
 * and sets it on the printer.
 */
package hk.alvanor.printerdemo;

import android.view.View;
import android.widget.AdapterView;

import hk.alvanor.printer.Printer;

final class ModelSelectedListener implements AdapterView.OnItemSelectedListener {
    final ConnectionFragment fragment;
    ModelSelectedListener(ConnectionFragment f) { fragment = f; }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each entry of R.array.model must be the exact name of a PrinterModel constant, or
        // valueOf throws IllegalArgumentException.
        fragment.printerModel = Printer.PrinterModel.valueOf(fragment.modelNames[position]);
        fragment.printer.setModel(fragment.printerModel);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // no operation
    }
}
