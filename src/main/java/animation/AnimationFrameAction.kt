/*
 * Frame callback that hands the scope held in holder, with its stored arguments, to
 * AnimationController.stepFrame; holder must already be filled, or the !! throws.
 */
package animation

import state.FunctionDef

import kotlin.jvm.internal.Ref

class AnimationFrameAction(
    val holder: Ref.ObjectRef<AnimationScope?>,
    val value: Float,
    val spec: AnimationSpec,
    val state: FunctionDef,
    val onEnd: (Long) -> Unit
) : (Long) -> Unit {
    override fun invoke(longValue: Long) {
        AnimationController.stepFrame(
            holder.element!!,
            longValue,
            value,
            spec,
            state,
            onEnd
        )
    }
}
