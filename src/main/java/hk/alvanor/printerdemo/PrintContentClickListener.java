/*
 * Prints the content field with the chosen style, then sends it through
 * GeneralFragment.sendCutPaper; an empty field does nothing.
 */
package hk.alvanor.printerdemo;

import android.view.View;

import hk.alvanor.printer.Printer;

final class PrintContentClickListener implements View.OnClickListener {
    final GeneralFragment generalFragment;
    PrintContentClickListener(GeneralFragment f) { generalFragment = f; }

    @Override
    public void onClick(View view) {
        if (generalFragment.contentInput.getText().toString().length() != 0) {
            generalFragment.applyReverse();

            // Font width goes into the high nibble and height into the low nibble of one flags
            // int, and each checked box ORs in its own flag.
            int printFlags = 0;

            // Example: width bar at 1 and height bar at 0 give width 2 and height 1.
            int fontWidth = generalFragment.fontWidthBar.getProgress() + 1;
            printFlags |= Printer.PrintFlags.toHighNibble(fontWidth);

            int fontHeight = generalFragment.fontHeightBar.getProgress() + 1;
            printFlags |= Printer.PrintFlags.toLowNibble(fontHeight);

            if (generalFragment.underlineCheckBox.isChecked()) {
                printFlags |= Printer.PrintFlags.UNDERLINE;
            }
            if (generalFragment.boldCheckBox.isChecked()) {
                printFlags |= Printer.PrintFlags.BOLD;
            }
            if (generalFragment.minifontCheckBox.isChecked()) {
                printFlags |= Printer.PrintFlags.MINIFONT;
            }
            if (generalFragment.highlightCheckBox.isChecked()) {
                printFlags |= Printer.PrintFlags.HIGHLIGHT;
            }

            generalFragment.printer.printStyledText(
                    generalFragment.contentInput.getText().toString(), printFlags);
            generalFragment.printer.newLine();

            // 76E Printer (Red color printer) - needs to feed more lines
            if (generalFragment.cutPaperCheckBox.isChecked() &&
                    generalFragment.printer.model == Printer.PrinterModel.PUD76E) {
                generalFragment.printer.feedLines(6);
            }
            // Sending comes last, after the text, the new line and any feed have been added.
            generalFragment.sendCutPaper();
        }
    }
}
