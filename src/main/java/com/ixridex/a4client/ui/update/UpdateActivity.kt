package com.ixridex.a4client.ui.update

import android.os.Bundle
import androidx.lifecycle.g0_2
import com.bumptech.glide.manager.g_2
import com.ixridex.a4f3client.R
import ia.UpdateInfo
import kotlinx.android.synthetic.main.activity_update.*
import lc.UpdateView
import nc.AppPreferences
import w8.ClassMapping
import ya.BaseActivity
import z9.JsonConfig

class UpdateActivity : BaseActivity(), UpdateView.Callback {
    private val store = g0_2()
    private lateinit var update: UpdateInfo

    override fun onBackPressed() {
        // Back is ignored until the update info has been assigned.
        if (!::update.isInitialized) {
            return
        }
        // An expired update cannot be dismissed: back moves the task away and ends the whole
        // process.
        if (update.expired) {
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
        val parsed = gson.b(json, UpdateInfo::class.java)
        update = (ClassMapping.wrappers[UpdateInfo::class.java] ?: UpdateInfo::class.java).cast(parsed) as UpdateInfo
        setContentView(R.layout.activity_update)
        if (update.changes.isNotEmpty()) {
            val builder = StringBuilder()
            // Joins entries as lines with no trailing newline, e.g. ["a","b"] gives "- a\n- b".
            for (i in 0 until update.changes.size) {
                builder.append("- ")
                builder.append(update.changes[i])
                if (i < update.changes.size - 1) {
                    builder.append("\n")
                }
            }
            changelog.setText(builder.toString())
        }
        if (update.expired) {
            msg.setText(R.string.support_expired)
            g_2.o(later)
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
        // The ignored update's id is stored before finishing.
        AppPreferences.editor().putString("update_id", id).apply()
        finish()
    }
}
