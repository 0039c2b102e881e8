package styles

import com.ixridex.a4f3client.R

/**
 * Styleables shared by more than one view.
 */
object FileUtils {
    /** The attributes of SanaInput, read the same way by SanaInput2. */
    @JvmField
    val SanaInputStyleable: IntArray = R.styleable.SanaInput
}
