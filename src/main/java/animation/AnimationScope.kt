/*
 * Frame timing lives in plain vars, while the value and running flag are Compose MutableState, so
 * readers in composition are notified of changes.
 */
package animation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// This class holds the state for a single, running animation.
class AnimationScope(
    initialValue: Any?,
    initialVelocity: AnimationController,
    startTime: Long,

    val value: Any?,
    val duration: Long,
    val block: () -> Unit
) {
    var lastTime: Long = Long.MIN_VALUE
    var startTime: Long = startTime
    var velocity: AnimationController = AnimationController.copyOf(initialVelocity)
    val valueState: MutableState<Any?> = mutableStateOf(initialValue)
    /**
     * Starts true for each new scope.
     */
    val isRunning: MutableState<Boolean> = mutableStateOf(true)
}
