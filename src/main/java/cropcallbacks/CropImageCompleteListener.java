/*
 * Turns the cropper's completion callback into the host activity's result and closes that
 * activity. onCropImageComplete finds the Activity behind the view's context through activityOf,
 * then either writes the bitmap to a cache file and returns its Uri, or returns the error's
 * message.
 */
package cropcallbacks;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ir.ixridex.android.image_cropper.CropImageView;
import ir.ixridex.android.image_cropper.d_2;

/**
 * Ends the crop screen with the cropped picture: saved as a JPEG in the app's cache, its file Uri
 * is the result's data (RESULT_OK). A failed crop ends it with RESULT_CODE_ERROR and the error's
 * message under EXTRA_ERROR.
 */
public class CropImageCompleteListener implements CropImageView.OnCropImageCompleteListener {

    public static final int RESULT_CODE_ERROR = 204;
    public static final String EXTRA_ERROR = d_2.EXTRA_ERROR;

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // If no Activity lies behind the view's context, no result is set and nothing is finished.
        Activity activity = activityOf(view.getContext());
        if (activity == null) return;
        Intent data = new Intent();
        int resultCode;
        try {
            // Rethrowing the crop's own error lets the single catch below build the error result
            // for both failure kinds; a Throwable without a message gives a null extra.
            if (!result.isSuccessful()) throw result.getError();
            // The millisecond timestamp gives each crop its own file name, such as
            // cropped_<millis>.jpg, so earlier crops are not overwritten.
            File file = new File(activity.getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            // try-with-resources closes the stream before the Uri is handed over, and also when
            // compress throws.
            try (FileOutputStream out = new FileOutputStream(file)) {
                result.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            data.setData(Uri.fromFile(file));
            resultCode = Activity.RESULT_OK;
        } catch (Exception e) {
            data.putExtra(EXTRA_ERROR, e.getMessage());
            resultCode = RESULT_CODE_ERROR;
        }
        activity.setResult(resultCode, data);
        activity.finish();
    }

    private static Activity activityOf(Context context) {
        // Follows getBaseContext through the wrapper chain until it reaches an Activity; a context
        // that is not a ContextWrapper ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
