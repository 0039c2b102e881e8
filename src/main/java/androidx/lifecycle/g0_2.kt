package androidx.lifecycle

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import com.ixridex.a4client.extensions.sep

/**
 * The app's small helpers under a short name: a fragment shower, the price format and Room's
 * pre-migration step.
 */
class g0_2 {

    /** Shows a dialog fragment, or adds any other fragment, under its class name. */
    fun D(fm: FragmentManager, fragment: Fragment) {
        val tag = fragment.javaClass.simpleName
        if (fragment is DialogFragment) fragment.show(fm, tag)
        else fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss()
    }

    companion object {
        /** Price with thousands separators, e.g. 1234567 gives "1,234,567". */
        @JvmStatic
        fun v(price: Int): String = price.sep()

        /** Room's step before a migration: drops the FTS sync triggers. */
        @JvmStatic
        fun m(db: SupportSQLiteDatabase) = dropFtsSyncTriggers(db)
    }
}
