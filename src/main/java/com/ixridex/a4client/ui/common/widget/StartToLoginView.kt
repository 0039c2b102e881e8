/*
 * A layout that inflates root_start_to_login into itself and hands its start_to_login button's
 * clicks to a StartToLoginListener built around this view.
 */
package com.ixridex.a4client.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4f3client.R
import td.StartToLoginListener
import t9.setClick

class StartToLoginView : ConstraintLayout {

    /**
     * Only the context-plus-attributes constructor exists, so the view is built from XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(
            context,
            R.layout.root_start_to_login,
            this
        )

        val start_to_login = findViewById<MyMaterialButton>(R.id.start_to_login)
        start_to_login.setClick(StartToLoginListener(this))
    }
}
