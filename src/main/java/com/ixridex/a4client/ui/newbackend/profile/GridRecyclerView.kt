/*
 * Feeds row and column positions to a GridLayoutAnimationController so that layout animations on a
 * GridLayoutManager play row by row and column by column; any other setup falls back to the
 * default per-item parameters. Positions are counted back from the last item, so the last row is
 * always full and any partial row is the top one. For example, 7 items in 3 columns put index 0 at
 * row 0, column 2, and index 1 at row 1, column 0.
 */
package com.ixridex.a4client.ui.newbackend.profile

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.GridLayoutAnimationController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridRecyclerView(context: Context, attributeSet: AttributeSet?) :
    RecyclerView(context, attributeSet) {

    override fun attachLayoutAnimationParameters(
        child: View?,
        params: ViewGroup.LayoutParams?,
        index: Int,
        count: Int,
    ) {
        if (adapter != null && layoutManager is GridLayoutManager) {
            var animationParams =
                params?.layoutAnimationParameters as? GridLayoutAnimationController.AnimationParameters
            // The parameters object is created once, stored on the layout params, and reused on
            // later passes.
            if (animationParams == null) {
                animationParams = GridLayoutAnimationController.AnimationParameters()
                params?.layoutAnimationParameters = animationParams
            }
            animationParams.count = count
            animationParams.index = index
            val columns = (layoutManager as GridLayoutManager).spanCount
            animationParams.columnsCount = columns
            // Rounds up so a partial last row is counted; for example, 7 items in 3 columns gives 3
            // rows.
            animationParams.rowsCount = (count + columns - 1) / columns

            // Counting from the end, index 6 of 7 gives inverted 0, which is column 2, row 2.
            val invertedIndex = count - 1 - index
            animationParams.column = columns - 1 - (invertedIndex % columns)
            animationParams.row = animationParams.rowsCount - 1 - invertedIndex / columns
        } else {
            super.attachLayoutAnimationParameters(child, params, index, count)
        }
    }
}
