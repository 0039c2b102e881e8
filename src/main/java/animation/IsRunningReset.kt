package animation

import state.FunctionDef

// A small helper class for a cleanup action.
class IsRunningReset(
    val state: FunctionDef,
    val kind: Int
) : () -> Unit {

    /**
     * Every kind value has the same effect: isRunning on the given state becomes false.
     */
    override fun invoke() {
        when (kind) {
            0 -> {
                this.state.isRunning = false
            }
            else -> {
                this.state.isRunning = false
            }
        }
    }
}
