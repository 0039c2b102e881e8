// Stand-in for the edmodo Android-Image-Cropper CropImage (not served): activity() builds the request, start() opens
// CropImageActivity (picks an image and hands it back as a local file, uncropped), getActivityResult() reads its answer.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
    static final String EXTRA_RESULT_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR";
    static final String EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    public static ActivityResult getActivityResult(Intent data) {
        // With null data this stub returns a result with no uri and no error, so isSuccessful() is
        // true, while the library returns null.
        if (data == null) return new ActivityResult(null, null);
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
    }

    public static final class ActivityBuilder {
        /**
         * The options only ride along in the intent; CropImageActivity here never reads them, so
         * no guideline, aspect or flipping setting takes effect.
         */
        private final android.os.Bundle options = new android.os.Bundle();

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putString("guidelines", guidelines.name());
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            options.putCharSequence("cropMenuCropButtonTitle", title);
            return this;
        }

        public ActivityBuilder setBackgroundColor(int color) {
            options.putInt("backgroundColor", color);
            return this;
        }

        public ActivityBuilder setAllowFlipping(boolean allow) {
            options.putBoolean("allowFlipping", allow);
            return this;
        }

        public ActivityBuilder setAutoZoomEnabled(boolean enabled) {
            options.putBoolean("autoZoomEnabled", enabled);
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fix) {
            options.putBoolean("fixAspectRatio", fix);
            return this;
        }

        public Intent getIntent(Context context) {
            return new Intent(context, CropImageActivity.class).putExtra(EXTRA_OPTIONS, options);
        }

        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public boolean isSuccessful() {
            return error == null;
        }
    }
}
