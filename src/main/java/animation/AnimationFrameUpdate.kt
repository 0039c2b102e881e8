/*
 * Frame callback that starts a new AnimationScope at the given frame time, steps it once through
 * AnimationController.stepFrame, then publishes it in the shared holder.
 */
package animation

import state.FunctionDef

import kotlin.jvm.internal.Ref

class AnimationFrameUpdate(
    val holder: Ref.ObjectRef<AnimationScope?>,
    val target: Any?,
    val spec: AnimationSpec,
    val velocity: AnimationController,
    val state: FunctionDef,
    val threshold: Float,
    val onFrame: (Long) -> Unit
) : (Long) -> Unit {
    override fun invoke(longValue: Long) {
        val f = spec
        val scope = AnimationScope(
            target,
            velocity,
            longValue,
            f.startValue,
            longValue,    // duration
            IsRunningReset(state, 0)
        )

        AnimationController.stepFrame(
            scope,
            longValue,
            threshold,
            spec,
            state,
            onFrame
        )
        // Stored only after the first step, so anything reading holder gets a scope that has
        // already run one frame.
        holder.element = scope
    }
}
