/*
 * Shows the comment and reply passed in through newInstance's arguments; the close button sends a
 * back press to the host activity.
 */
package profiletabs

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.ixridex.a4f3client.R

/**
 * A comment and the pro's reply to it, over the profile; Back closes it.
 */
class ReplyFragment : Fragment(R.layout.fragment_achar_reply) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing argument gives null, which leaves the text view empty.
        view.findViewById<TextView>(R.id.tvComment).text = arguments?.getString(COMMENT)
        view.findViewById<TextView>(R.id.tvReply).text = arguments?.getString(REPLY)
        view.findViewById<View>(R.id.btnClose).setOnClickListener { activity?.onBackPressed() }
    }

    companion object {
        private const val COMMENT = "comment"
        private const val REPLY = "reply"

        /**
         * Puts both texts in the arguments bundle, which the fragment keeps when it is recreated.
         */
        fun newInstance(comment: String?, reply: String?) =
            ReplyFragment().apply { arguments = bundleOf(COMMENT to comment, REPLY to reply) }
    }
}
