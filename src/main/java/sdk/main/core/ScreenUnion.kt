/*
 * Holds one screen identity (an activity, a fragment or a custom name) and derives equality,
 * hashing, title, screen type and text from it through fromAll. The activity and fragment are held
 * weakly, so once collected the union reads as empty: a null item, an empty title and the Activity
 * type.
 */
package sdk.main.core

import android.app.Activity
import java.lang.ref.WeakReference
import r1.w_2
import sdk.main.core.inappmessaging.CustomScreenTitle

class ScreenUnion private constructor() {
    private var fragment: WeakReference<w_2>? = null
    private var activity: WeakReference<Activity>? = null
    private var customScreen: String? = null

    constructor(activity: Activity) : this() {
        this.activity = WeakReference(activity)
    }

    constructor(fragment: w_2) : this() {
        this.fragment = WeakReference(fragment)
    }

    constructor(customScreen: String) : this() {
        this.customScreen = customScreen
    }

    /**
     * Equality follows the wrapped object, matching hashCode, and two unions whose references were
     * both collected compare equal because both items are null.
     */
    override fun equals(other: Any?) = other != null && other is ScreenUnion && filledItem == other.filledItem

    val filledItem: Any? get() = fromAll(
        ofActivity = { it },
        ofFragment = { it },
        ofCustomScreen = { it }
    )

    /**
     * A non-null CustomScreenTitle value wins; otherwise the class name is used, e.g.
     * com.app.MainActivity becomes MainActivity when short names are on.
     */
    val screenTitle get(): String = fromAll(
        ofActivity = { (it as? CustomScreenTitle)?.customScreenTitle ?: if (shouldUseShortNames) it.javaClass.simpleName else it.javaClass.name },
        ofFragment = { (it as? CustomScreenTitle)?.customScreenTitle ?: if (shouldUseShortNames) it.javaClass.simpleName else it.javaClass.name },
        ofCustomScreen = { it }
    ) ?: ""

    /**
     * NamedScreen comes only from the custom-name constructor.
     */
    val trackingScreenType get(): TrackingScreenType = fromAll(
        ofActivity = { TrackingScreenType.Activity },
        ofFragment = { TrackingScreenType.Fragment },
        ofCustomScreen = { TrackingScreenType.NamedScreen }
    ) ?: TrackingScreenType.Activity

    override fun hashCode() = filledItem?.hashCode() ?: 0

    override fun toString() = "ScreenUnion{${
        fromAll(
            ofActivity = { "Activity=$it" },
            ofFragment = { "Fragment=$it" },
            ofCustomScreen = { "CustomScreen=$it" }
        )
    }}"

    // Tries the activity first, then the fragment, then the custom screen name;
    // a null result from one source falls through to the next.
    private fun <T> fromAll(
        ofActivity: (Activity) -> T?,
        ofFragment: (w_2) -> T?,
        ofCustomScreen: (String) -> T?
    ): T? {
        activity?.get()?.let {
            val result = ofActivity(it)
            if (result != null) {
                return result
            }
        }
        return (fragment?.get()?.let { ofFragment(it) } ?: customScreen?.let { ofCustomScreen(it) })
    }

    /**
     * Read from config on every access, and false when there is no shared instance or config.
     */
    private val shouldUseShortNames: Boolean get() =
        CoreInternal.sharedInstance()?.config?.autoTrackingUseShortName ?: false
}
