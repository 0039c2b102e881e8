/*
 * Subclass that forwards its binder, string and int arguments unchanged to its superclass
 * constructor.
 */
package app.hits;

import android.os.IBinder;

public final class BinderClient extends com.google.android.gms.internal.measurement.x_2 {
    public BinderClient(IBinder binder, String s, int i) {
        super(binder, s, i);
    }
}
