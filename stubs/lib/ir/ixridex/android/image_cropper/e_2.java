// Stand-in for the app's image cropper (ir.ixridex.android.image_cropper, a renamed Android-Image-Cropper;
// not served): the crop screen's options, handed to it in the intent's bundle.
package ir.ixridex.android.image_cropper;

import android.os.Parcel;
import android.os.Parcelable;

public class e_2 implements Parcelable {

    /** Guidelines of the crop window. */
    public CropImageView.d_2 n = CropImageView.d_2.ON_TOUCH;
    /** Title of the crop button. */
    public CharSequence e0 = "";
    /** Colour resource of the screen's background. */
    public int G;
    /** Flags: fixed aspect ratio, auto zoom, flipping allowed. */
    public boolean Z;
    public boolean r_3 = true;
    public boolean v = true;
    /** JPEG quality of the result, 0..100. */
    public int R = 90;

    public e_2() {
    }

    protected e_2(Parcel in) {
        n = CropImageView.d_2.values()[in.readInt()];
        e0 = in.readString();
        G = in.readInt();
        Z = in.readInt() != 0;
        r_3 = in.readInt() != 0;
        v = in.readInt() != 0;
        R = in.readInt();
    }

    /** Checks the options; a quality outside 0..100 is refused. */
    public void a() {
        if (R < 0 || R > 100) throw new IllegalArgumentException("Cannot set quality value outside 0-100 range");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(n.ordinal());
        dest.writeString(e0 == null ? "" : e0.toString());
        dest.writeInt(G);
        dest.writeInt(Z ? 1 : 0);
        dest.writeInt(r_3 ? 1 : 0);
        dest.writeInt(v ? 1 : 0);
        dest.writeInt(R);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<e_2> CREATOR = new Creator<e_2>() {
        @Override
        public e_2 createFromParcel(Parcel in) {
            return new e_2(in);
        }

        @Override
        public e_2[] newArray(int size) {
            return new e_2[size];
        }
    };
}
