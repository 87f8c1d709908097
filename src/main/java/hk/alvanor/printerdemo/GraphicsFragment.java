/*
 * Lets the user pick an image, dither it into the shared printer's buffer in a chosen rendering
 * mode, then print it or save the rendered result as a JPEG. The pick comes back through
 * onActivityResult; renderImage queues the bitmap with printer.addBitmap, and RenderCallback
 * reports progress and delivers the dithered bitmap. The fragment is the printer's status
 * listener, and each status report dismisses the print dialog and calls clearImage, which empties
 * the printer buffer and resets the screen. renderJobId, isRendering and imageLoaded together
 * track whether a job is queued, rendering or finished.
 */
package hk.alvanor.printerdemo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import hk.alvanor.printer.Printer;
import hk.alvanor.printer.image.DitherTask;
import hk.alvanor.printer.image.DitherMode;
import hk.alvanor.printer.transport.StatusListener;
import hk.alvanor.printerdemo.util.CircularProgressBar;
import hk.alvanor.printerdemo.util.PrintUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GraphicsFragment extends android.support.v4.app.Fragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, StatusListener {

    /**
     * Request code for the image-pick activity, so onActivityResult can tell its result apart from
     * others.
     */
    private static final int IMAGE_SELECT = 1;

    /**
     * Id returned by printer.addBitmap for the current render, or -1 when no job is queued;
     * onCheckedChanged checks for a value of 0 or more to decide whether a job must be cancelled
     * before re-rendering.
     */
    private int renderJobId = -1;

    /**
     * These fields are package-visible so RenderCallback can update them: renderedImage holds the
     * dithered output that the save button writes, and imageLoaded turns true once that output
     * arrives.
     */
    Bitmap renderedImage;
    CircularProgressBar progressBar;
    TextView descriptionView;
    ImageView addImageView;
    Printer printer;
    boolean imageLoaded;

    /**
     * The decoded source image, kept so a change of mode or of the reverse flag can render it
     * again.
     */
    private Bitmap selectedImage;
    private DitherTask.DitherListener renderCallback = new RenderCallback(this);
    private ProgressDialog progressDialog;
    private TextView connectionStatus;
    private RadioGroup renderingModeGroup;
    private CheckBox reversePrintingBox;
    /**
     * True from renderImage until clearImage; the progress bar's cancel and the print button both
     * check it.
     */
    private boolean isRendering;

    public GraphicsFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_graphics, null);
        connectionStatus = (TextView)v.findViewById(R.id.connection_status);
        addImageView = (ImageView)v.findViewById(R.id.fragment_graphics_add_image);
        addImageView.setOnClickListener(this);
        progressBar = (CircularProgressBar)v.findViewById(R.id.fragment_graphics_progress_bar);
        progressBar.setOnClickListener(this);
        descriptionView = (TextView)v.findViewById(R.id.fragment_graphics_description);
        renderingModeGroup =
                (RadioGroup)v.findViewById(R.id.fragment_graphics_rendering_mode);
        renderingModeGroup.setOnCheckedChangeListener(this);
        ((Button)v.findViewById(R.id.btn_print_receipt)).setOnClickListener(this);
        ((Button)v.findViewById(R.id.btn_save_png)).setOnClickListener(this);
        reversePrintingBox =
                (CheckBox)v.findViewById(R.id.fragment_graphics_reverse_printing);
        reversePrintingBox.setOnClickListener(this);
        return v;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The Printer lives on MainActivity and is shared by every screen; assigning listener here
        // makes this fragment the receiver of status reports, replacing whichever fragment set it
        // earlier.
        printer = ((MainActivity)getActivity()).printer;
        printer.listener = this;
        if (printer.isConnected()) {
            connectionStatus.setText(R.string.connection_status_successful);
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_graphics_add_image:
                // Once a rendered image is shown, tapping it cancels the job by renderJobId
                // instead of opening the picker.
                if (imageLoaded) {
                    printer.cancelJob(renderJobId);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, IMAGE_SELECT);
                }
                break;
            case R.id.fragment_graphics_progress_bar:
                if (isRendering) {
                    printer.cancelJob(renderJobId);
                }
                break;
            case R.id.fragment_graphics_reverse_printing:
                // The reverse checkbox reuses the radio-group handler with the current selection,
                // so toggling it cancels any queued job and re-renders with the new reverse flag.
                onCheckedChanged(renderingModeGroup, renderingModeGroup.getCheckedRadioButtonId());
                break;
            case R.id.btn_print_receipt:
                // Printing only happens while a render job is active, so the bitmap is already in
                // the printer buffer; the dialog is indeterminate and not cancelable and stays up
                // until onStatus dismisses it.
                if (isRendering) {
                    progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.connection_connecting),
                            true, false);
                    // Add 4 extra lines after the image
                    printer.feedLines(4);
                    printer.send(true);
                }
                break;
            case R.id.btn_save_png:
                // Only a finished render can be saved; it is written as JPEG at quality 80 to one
                // fixed file in the external Download folder, and FileOutputStream overwrites any
                // earlier save.
                if (renderedImage != null) {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(new File(
                                Environment.getExternalStorageDirectory() + "/Download/",
                                "PrinterDemoImage.jpg"));
                        // The success toast appears only when compress returns true; a false
                        // result shows nothing.
                        if (renderedImage.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                            PrintUtils.showToast(getContext(),
                                    getString(R.string.graphics_save_png_successful));
                        }
                    } catch (IOException e) {
                        // Any IOException, such as failing to open the file without storage
                        // permission, shows the no-permission toast.
                        PrintUtils.showToast(getContext(),
                                getString(R.string.graphics_save_png_no_permission));
                    } finally {
                        // Closing happens in finally so the stream is released whether compress
                        // succeeded, failed or threw.
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IMAGE_SELECT:
                // resultCode is not checked; only a null data intent stops loading.
                if (data != null) {
                    try {
                        InputStream stream = getContext().getContentResolver().openInputStream(data.getData());
                        // decodeStream returns null when the data can't be decoded, and
                        // renderImage then does nothing because of its null check.
                        selectedImage = BitmapFactory.decodeStream(stream);
                        stream.close();
                        renderImage();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Every status report, whatever its value, dismisses the dialog and resets the screen and
     * printer buffer, so a report after printing ends the graphics session.
     */
    @Override public void onStatus(int status) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        clearImage();
    }

    @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        // selectedImage is saved and restored around cancelJob so the source image is still there
        // for renderImage even if cancelling leads to clearImage.
        if (renderJobId >= 0) {
            Bitmap bitmap = selectedImage;
            printer.cancelJob(renderJobId);
            selectedImage = bitmap;
        }
        renderImage();
    }

    private void renderImage() {
        if (selectedImage != null) {
            int mode;
            // Maps the checked radio button to a dither mode; with no selection
            // getCheckedRadioButtonId returns -1, which falls through to THRESHOLD like any other
            // unknown id.
            switch (renderingModeGroup.getCheckedRadioButtonId()) {
                case R.id.fragment_graphics_rendering_mode_rylanders:
                    mode = DitherMode.PATTERN_4X4;
                    break;
                case R.id.fragment_graphics_rendering_mode_dithering:
                    mode = DitherMode.PATTERN_5X5;
                    break;
                case R.id.fragment_graphics_rendering_mode_circles:
                    mode = DitherMode.HALFTONE;
                    break;
                case R.id.fragment_graphics_rendering_mode_error_diffusion:
                    mode = DitherMode.ERROR_DIFFUSION;
                    break;
                default:
                    mode = DitherMode.THRESHOLD;
                    break;
            }
            // The view switches to the progress bar before addBitmap, so RenderCallback's progress
            // updates land on a visible bar.
            isRendering = true;
            addImageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            descriptionView.setText(R.string.graphics_image_cancel);
            printer.newLine();
            // The returned id is kept for cancelling; the reverse flag is read from the checkbox
            // now, so later toggles take effect through onCheckedChanged re-rendering.
            renderJobId = printer.addBitmap(selectedImage, Printer.Alignment.CENTER,
                    reversePrintingBox.isChecked(), mode, renderCallback);
            printer.newLine();
        }
    }

    /**
     * Resets the printer buffer and all render state to the initial select-image screen; it is
     * called from onStatus and RenderCallback.onFinished, so it runs after a print as well as
     * after a finished or cancelled job.
     */
    void clearImage() {
        printer.clearBuffer();
        selectedImage = null;
        renderedImage = null;
        renderJobId = -1;
        imageLoaded = false;
        isRendering = false;
        addImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_a_photo));
        addImageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
        descriptionView.setText(R.string.graphics_image_select);
    }

}
