/*
 * Writes a LiveData value from any thread.
 */
package sdk.main.core.ext

import android.os.Looper
import androidx.lifecycle.MutableLiveData

fun <T> MutableLiveData<T?>.emit(o: T? = null) {
    setOrPostValue(o)
}

fun <T> MutableLiveData<T?>.setOrPostValue(o: T? = null) {
    // On the main thread the value is set at once; elsewhere postValue defers it, and rapid posts
    // may merge into the last one.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        value = o
    }
    else {
        postValue(o)
    }
}
