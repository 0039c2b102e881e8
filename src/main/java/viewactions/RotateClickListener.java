package viewactions;

import android.view.View;

import com.ixridex.a4f3client.R;

import ir.ixridex.android.image_cropper.CropImageView;

/**
 * The crop screen's "rotate" button: turns the picture in the screen's crop view a quarter turn
 * clockwise.
 */
public class RotateClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        CropImageView cropImageView = v.getRootView().findViewById(R.id.cropImageView);
        if (cropImageView != null) cropImageView.rotateImage(90);
    }
}
