/*
 * Runs one of several suspending actions, chosen by caseId, against the captured object. Each
 * branch first casts captured to the type it expects. Branches 0 and 1 return whatever their
 * delegated call returns. Every other branch performs its side effect and then returns the shared
 * constant p_2.a. No branch reads the scope parameter, and branch 7 declares its own local named
 * scope.
 */
package app.coroutine

import C9.p_2
import Z9.v_2
import android.graphics.Rect
import androidx.work.impl.workers.ConstraintTrackingWorker
import b0.t_2
import ca.W_2
import ca.n_2
import ca.z_2
import da.u_2
import h0.d0_2
import h0.l_2
import java.io.IOException
import java.util.Objects
import kotlin.jvm.internal.q
import l8.J_2
import u.m_2

/** Suspend block whose body is chosen by [caseId] and which works on [captured]. */
class SuspendDispatchLambda(
    val captured: Any?,
    val caseId: Int
) {
    /**
     * If captured does not have the type the chosen branch expects, its cast throws
     * ClassCastException. Any caseId outside 0 to 7 falls through to the else branch.
     */
    suspend fun run(scope: v_2): Any? {
        when (caseId) {
            0 -> return ConstraintTrackingWorker.c(captured as ConstraintTrackingWorker)
            1 -> return (captured as W2.a_2).a.q()
            2 -> {
                val receiver = captured as t_2
                val block = receiver.M
                // M is nullable, so the block runs only when one is set, and it receives the same
                // receiver object.
                if (block != null) block(receiver)
                return p_2.a
            }
            3 -> {
                val ts = captured as z_2
                ts.collect(u_2.b)
                return p_2.a
            }
            4 -> {
                val pass = captured as J_2
                // Collects the d stream of pass, giving each value to an n_2 built from pass and
                // the tag 3, so run suspends until that collection ends.
                pass.d.collect(n_2(pass, 3))
                return p_2.a
            }
            5 -> {
                val timestamp = captured as String
                // Each entry is handled on its own, so a file that cannot be created for one entry
                // does not stop the others.
                for (session8JsonTransform in m8.c_2.a_3.b().values) {
                    val sessionDetails = m8.e_2(timestamp)
                    sessionDetails.toString()
                    // Holding the lock on b makes the compare and the write of c one step, so
                    // concurrent runs of this branch with the same timestamp cannot both pass the
                    // check for an entry.
                    synchronized(session8JsonTransform.b) {
                        if (!Objects.equals(session8JsonTransform.b.c, timestamp)) {
                            val file = session8JsonTransform.b.a
                            val logFileManager = session8JsonTransform.b.b
                            if (logFileManager != null) {
                                // A failed creation is swallowed, and c is still set below, so
                                // this branch does not retry that timestamp for that entry.
                                try {
                                    file.g(logFileManager, "aqs.$timestamp").createNewFile()
                                } catch (_: IOException) {
                                }
                            }
                            session8JsonTransform.b.c = timestamp
                        }
                    }
                    m8.d_2.CRASHLYTICS.toString()
                }
                return p_2.a
            }
            6 -> {
                // Three fresh q objects are passed, together with launcher, into the da.j block
                // that is handed to W_2.h with w.
                val q1 = q()
                val q2 = q()
                val q3 = q()
                val launcher = captured as u.i_2
                val w = launcher.M.a
                W_2.h(w, da.j(q1, q2, q3, launcher, 1))
                return p_2.a
            }
            7 -> {
                val scope = captured as m_2
                // Nothing happens unless scope.b.L is already set when the branch starts.
                if (scope.b.L) {
                    if (!scope.b.L) {
                        e0.a_2.b("Cannot get LayoutCoordinates, Modifier.Node is not attached.")
                    }
                    val layoutCoordinates = l_2.p(scope, 2)
                    if (!layoutCoordinates.p0().L) {
                        e0.a_2.b("LayoutCoordinates is not attached.")
                    }
                    val androidComposeView: y.a_2? = if (scope.b.L) {
                        l_2.i(scope, y.b_2.M) as y.a_2?
                            ?: y.c_2(scope)
                    } else {
                        null
                    }
                    if (androidComposeView != null) {
                        val coordinates = d0_2(layoutCoordinates, 2)
                        val rootForTest = l_2.s((androidComposeView as y.c_2).b)
                        val layoutCoordinates2 = layoutCoordinates.u(0L)
                        val coordinates2 = coordinates.invoke() as R.c_2?
                        val bounds = coordinates2?.c(layoutCoordinates2)
                        if (bounds != null) {
                            // toInt truncates each float edge, so an edge at 10.7 becomes 10 and
                            // one at -0.5 becomes 0. Passing false asks the view not to jump
                            // immediately.
                            rootForTest.requestRectangleOnScreen(
                                Rect(
                                    bounds.a.toInt(),
                                    bounds.b.toInt(),
                                    bounds.c.toInt(),
                                    bounds.d.toInt(),
                                ),
                                false,
                            )
                        }
                    }
                }
                return p_2.a
            }
            else -> {
                // Every unmatched caseId ends up here, so captured must then be a v.e_2.
                val snackbarData = captured as v.e_2
                snackbarData.a()
                return p_2.a
            }
        }
    }
}
