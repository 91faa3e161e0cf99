/*
 * Shows a sign-in code screen driven by SignInPresenter: onCreate registers this activity as the
 * view and starts the presenter, showCode fills the inherited code, url and fullUrl properties,
 * and close finishes the activity.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.signin

import android.os.Bundle
import com.dortevo.smartyoutubetv2.common.app.presenters.SignInPresenter
import com.dortevo.smartyoutubetv2.common.app.views.SignInView
import com.dortevo.smartyoutubetv2.mobile.R

class SignInActivity : CodeActivity(), SignInView {
    private lateinit var presenter: SignInPresenter

    override fun getScreenTitle(): String = getString(R.string.settings_accounts)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter = SignInPresenter.instance(this)
        presenter.setView(this)
        presenter.onViewInitialized()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Skips detaching when the presenter's view has already been replaced by another instance.
        if (presenter.view == this) {
            presenter.onViewDestroyed()
        }
    }

    override fun showCode(userCode: String, signInUrl: String) {
        // The short form has no full URL, so fullUrl becomes null.
        showCode(userCode, signInUrl, null)
    }

    /**
     * fullSignInUrl may be null and is stored in fullUrl unchanged.
     */
    override fun showCode(userCode: String, signInUrl: String, fullSignInUrl: String?) {
        code = userCode
        url = signInUrl
        fullUrl = fullSignInUrl
    }

    /**
     * Finishing leads on to onDestroy, which detaches this activity from the presenter.
     */
    override fun close() {
        finish()
    }
}
