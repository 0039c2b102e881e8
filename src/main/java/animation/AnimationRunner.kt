/*
 * Prepares the owner's state and flags, builds a parameter object from that state, and lets
 * AnimationController.animate drive frames through a FrameCallback. Afterwards the owner is reset
 * and the result reports how the run ended.
 */
package animation

import frame.FrameCallback
import result.AnimationResult
import state.FunctionDef

import java.util.concurrent.CancellationException

import kotlin.jvm.internal.Ref

// Runs an animation on the owner's state and resets that state when it ends or is cancelled.
class AnimationRunner(
    val owner: Animatable,
    val initialValue: Float?,
    val animationSpec: AnimationSpec,
    val startTime: Long
) {
    /**
     * A null initialValue throws before any state changes, since the !! runs first.
     */
    suspend fun run(): AnimationResult {
        try {
            // Prepare the animation controller
            owner.state.vector = FloatVector(initialValue!!)

            owner.targetValue.value = animationSpec.startValue
            owner.isRunning.value = true

            // Create the main parameter object
            val params = owner.state.let {
                val value = it.valueState.value
                val velocity = AnimationController.copyOf(it.vector)
                FunctionDef(
                    value,
                    velocity,
                    it.lastTime,
                    Long.MIN_VALUE,
                    it.isRunning
                )
            }

            // Run the animation frame by frame
            val wasCancelled = Ref.BooleanRef()
            val onFrame = FrameCallback(owner, params, wasCancelled, 3)

            AnimationController.animate(params, animationSpec, startTime, onFrame)

            // 1 when the callback set the cancel flag during the run, otherwise 2.
            val endReason = if (wasCancelled.element) 1 else 2
            owner.state.vector.stop()
            owner.state.lastTime = Long.MIN_VALUE
            owner.isRunning.value = false

            return AnimationResult(
                endReason,
                12,
                params
            )
        } catch (e: CancellationException) {
            // Same reset as the normal path, then the exception is rethrown so the calling
            // coroutine still sees the cancellation.
            owner.state.vector.stop()
            owner.state.lastTime = Long.MIN_VALUE
            owner.isRunning.value = false
            throw e
        }
    }
}
