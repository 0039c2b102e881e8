package clickhandlers;

import android.view.View;

import com.ixridex.a4client.ui.activities.CropImageActivity;

/**
 * The crop screen's "crop" button: asks the crop view for the picture, scaled down by sampleSize
 * (1 = full size); the view's completion listener takes it from there.
 */
public class CropClickListener implements View.OnClickListener {

    private final int sampleSize;
    private final CropImageActivity activity;

    public CropClickListener(int sampleSize, CropImageActivity activity) {
        this.sampleSize = sampleSize;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.cropImageView != null) activity.cropImageView.getCroppedImageAsync(sampleSize);
    }
}
