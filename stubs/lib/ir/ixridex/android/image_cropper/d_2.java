// Stand-in for the app's image cropper (ir.ixridex.android.image_cropper, a renamed Android-Image-Cropper;
// not served): reads the crop screen's result back from its intent (the picture's Uri as the data, an
// error message under CROP_IMAGE_EXTRA_ERROR).
package ir.ixridex.android.image_cropper;

import android.content.Intent;
import android.net.Uri;

public final class d_2 {

    public static final String EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    /** The crop result: the cropped picture's Uri, or the error. */
    public static final class b {
        public final Uri l;
        public final Exception m;

        b(Uri uri, Exception error) {
            this.l = uri;
            this.m = error;
        }
    }

    private d_2() {
    }

    public static b a(Intent data) {
        if (data == null) return new b(null, new Exception("no crop result"));
        String error = data.getStringExtra(EXTRA_ERROR);
        return new b(data.getData(), error == null ? null : new Exception(error));
    }
}
