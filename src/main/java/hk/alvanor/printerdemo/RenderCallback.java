/*
 * Relays dither progress and results into GraphicsFragment's package-visible views and state.
 * Progress moves the bar; a finished bitmap becomes renderedImage, replaces the add-image icon and
 * sets imageLoaded, so the next tap on it cancels instead of picking; onFinished resets the
 * fragment through clearImage.
 */
package hk.alvanor.printerdemo;

import android.graphics.Bitmap;
import android.view.View;

import hk.alvanor.printer.image.DitherTask;

final class RenderCallback implements DitherTask.DitherListener {

    final GraphicsFragment graphics;

    RenderCallback(GraphicsFragment graphics) {
        this.graphics = graphics;
    }

    @Override public void onProgress(int progress) {
        graphics.progressBar.setProgress(progress);
    }

    @Override public void onDithered(Bitmap bitmap) {
        graphics.imageLoaded = true;
        graphics.renderedImage = bitmap;
        graphics.addImageView.setImageBitmap(graphics.renderedImage);
        graphics.addImageView.setVisibility(View.VISIBLE);
        graphics.progressBar.setVisibility(View.GONE);
        graphics.progressBar.setProgress(0);
        graphics.descriptionView.setText(R.string.graphics_image_remove);
    }

    @Override public void onFinished() {
        graphics.clearImage();
    }

}
