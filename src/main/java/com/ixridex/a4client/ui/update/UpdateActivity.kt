/*
 * Shows an update notice built from an Update passed as JSON in the intent's update extra. The
 * enforce flag selects the mode. An enforced update shows the support-expired message, hides the
 * later button and makes back end the whole process. An optional update can be dismissed, or
 * ignored, which stores its id under update_id in preferences.
 */
package com.ixridex.a4client.ui.update

import android.os.Bundle
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.remote.models.response.Update
import com.ixridex.a4f3client.R
import kotlinx.android.synthetic.main.activity_update.*
import lc.UpdateView
import prefs.AppPreferences
import w8.ClassMapping
import com.ixridex.a4client.ui.activities.BaseActivity
import json.JsonConfig

class UpdateActivity : BaseActivity(), UpdateView.Callback {
    private lateinit var update: Update

    override fun onBackPressed() {
        // Back does nothing until onCreate has parsed the update.
        if (!::update.isInitialized) {
            return
        }
        if (update.enforce) {
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid())
            System.exit(1)
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val json = intent.getStringExtra("update")
        val gson = JsonConfig.gson
        val parsed = gson.fromJson(json, Update::class.java)
        // The parsed object is cast through the class registered for Update in
        // ClassMapping.wrappers, or through Update itself when none is registered.
        update = (ClassMapping.wrappers[Update::class.java] ?: Update::class.java).cast(parsed) as Update
        setContentView(R.layout.activity_update)
        if (update.changelog.isNotEmpty()) {
            val builder = StringBuilder()
            // Each entry gets a '- ' prefix, and entries are separated by newlines with none after
            // the last, so [a, b] becomes '- a' and '- b' on two lines.
            for (i in 0 until update.changelog.size) {
                builder.append("- ")
                builder.append(update.changelog[i])
                if (i < update.changelog.size - 1) {
                    builder.append("\n")
                }
            }
            changelog.setText(builder.toString())
        }
        if (update.enforce) {
            msg.setText(R.string.support_expired)
            later.gone()
        }else{
            msg.setText(R.string.msg_update)

        }

        progressButton.setOnClickListener { onIgnoreUpdate() }
        later.setOnClickListener { onDismiss() }
    }

    override fun onDismiss() {
        finish()
    }

    override fun onIgnoreUpdate() {
        val id = update.id
        AppPreferences.editor().putString("update_id", id).apply()
        finish()
    }
}
