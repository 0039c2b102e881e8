// Stand-in for the app's image cropper view (ir.ixridex.android.image_cropper, a renamed
// Android-Image-Cropper; not served): shows the picture, turns it by quarter turns and hands back the
// whole (turned) picture as the crop result. It draws no crop window.
package ir.ixridex.android.image_cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CropImageView extends AppCompatImageView {

    /** Crop-window guidelines: off, while touching, always. */
    public enum d_2 { OFF, ON_TOUCH, ON }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;
        private final Exception error;
        private final int rotation;

        CropResult(Bitmap bitmap, Exception error, int rotation) {
            this.bitmap = bitmap;
            this.error = error;
            this.rotation = rotation;
        }

        public Bitmap getBitmap() { return bitmap; }

        public Exception getError() { return error; }

        public int getRotation() { return rotation; }

        public boolean isSuccessful() { return error == null; }
    }

    private Bitmap source;
    private int rotation;
    private OnCropImageCompleteListener listener;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        rotation = 0;
        super.setImageBitmap(bitmap);
    }

    public int getRotatedDegrees() {
        return rotation;
    }

    public void rotateImage(int degrees) {
        rotation = ((rotation + degrees) % 360 + 360) % 360;
        if (source != null) super.setImageBitmap(turned(1));
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    /** The picture as shown, scaled down by sampleSize (1 = full size), to the listener on the UI thread. */
    public void getCroppedImageAsync(final int sampleSize) {
        post(new Runnable() {
            @Override
            public void run() {
                CropResult result = source == null
                        ? new CropResult(null, new IllegalStateException("no image to crop"), rotation)
                        : new CropResult(turned(Math.max(1, sampleSize)), null, rotation);
                if (listener != null) listener.onCropImageComplete(CropImageView.this, result);
            }
        });
    }

    private Bitmap turned(int sampleSize) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.postScale(1f / sampleSize, 1f / sampleSize);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
