/*
 * Entry screen that stores the launching intent, turns its extras into a requested browse section
 * and hands control to SplashPresenter. When a new intent reaches a running instance, the extras
 * are handled again and the presenter is initialized again. The presenter can read the latest
 * intent back through getNewIntent and close the screen through finishView.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.splash

import android.content.Intent
import android.os.Bundle
import com.dortevo.smartyoutubetv2.common.app.presenters.SplashPresenter
import com.dortevo.smartyoutubetv2.common.app.views.SplashView
import com.dortevo.smartyoutubetv2.mobile.download.DownloadStore
import com.dortevo.smartyoutubetv2.mobile.ui.base.MobileActivity
import com.dortevo.smartyoutubetv2.mobile.ui.browse.BrowseActivity

class SplashActivity : MobileActivity(), SplashView {
    private lateinit var presenter: SplashPresenter
    private var newIntent: Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        newIntent = intent
        // A true open_downloads extra requests the downloads section. An open_section of 0, or
        // none at all, requests nothing, and when both extras are set the open_section request
        // comes second.
        if (intent?.getBooleanExtra("open_downloads", false) == true) {
            BrowseActivity.requestSection(DownloadStore.SECTION_ID)
        }
        intent?.getIntExtra("open_section", 0)
            ?.takeIf { it != 0 }
            ?.let { BrowseActivity.requestSection(it) }

        presenter = SplashPresenter.instance(this)
        presenter.setView(this)
        presenter.onViewInitialized()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        newIntent = intent
        if (intent.getBooleanExtra("open_downloads", false)) {
            BrowseActivity.requestSection(DownloadStore.SECTION_ID)
        }
        intent.getIntExtra("open_section", 0)
            .takeIf { it != 0 }
            ?.let { BrowseActivity.requestSection(it) }
        // Initializes the same presenter again, with newIntent now holding this intent.
        presenter.onViewInitialized()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun finishView() {
        try {
            finish()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun getNewIntent(): Intent? {
        return newIntent
    }
}
