/*
 * Maps each Unit emission to a freshly constructed UiModel.
 */
package transactions.ui

import io.reactivex.functions.Function
import transactions.action.UiModel

class UiModelMapper : Function<Unit, UiModel> {
    override fun apply(it: Unit): UiModel {
        return UiModel()
    }
}
