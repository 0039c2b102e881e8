/*
 * Hosts a ClubFragment: onCreate sets the activity_club layout, then places a new fragment in
 * fragment_container through a replace transaction with enter and exit animations.
 */
package com.ixridex.a4client.ui.club

import android.os.Bundle
import com.ixridex.a4f3client.R
import com.ixridex.a4client.ui.activities.BaseActivity

class ClubActivity : BaseActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_club)

        val f = ClubFragment()
        
        // Committing after the state is saved throws, so the transaction is skipped then;
        // otherwise every onCreate, recreation included, puts in a fresh fragment.
        if (!supportFragmentManager.isStateSaved) {
            supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.enter,
                            R.anim.exit,
                            R.anim.enter,
                            R.anim.exit
                    )
                    .replace(
                            R.id.fragment_container,
                            f
                    )
                    .commit()
        }
    }
    
    
    companion object {
        const val defaultTab = 0
    }
}
