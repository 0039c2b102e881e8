package td

import android.content.Intent
import android.view.View
import com.ixridex.a4client.ui.common.widget.StartToLoginView
import com.ixridex.a4client.ui.newbackend.login.LoginActivity

/** The button of a [StartToLoginView]: opens the login screen. */
class StartToLoginListener(private val view: StartToLoginView) : View.OnClickListener {
    override fun onClick(v: View?) {
        view.context.startActivity(Intent(view.context, LoginActivity::class.java))
    }
}
