/*
 * Shows a device-linking code screen driven by AddDevicePresenter: onCreate registers this
 * activity as the presenter's view and starts it, the presenter pushes the code in through
 * showCode, and close ends the screen.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.signin

import android.os.Bundle
import com.dortevo.smartyoutubetv2.common.app.presenters.AddDevicePresenter
import com.dortevo.smartyoutubetv2.common.app.views.AddDeviceView
import com.dortevo.smartyoutubetv2.mobile.R

class AddDeviceActivity : CodeActivity(), AddDeviceView {
    private lateinit var presenter: AddDevicePresenter

    override fun getScreenTitle(): String = getString(R.string.dialog_add_device)
    override fun getDescription(): String = getString(R.string.add_device_view_description)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter = AddDevicePresenter.instance(this)
        presenter.setView(this)
        presenter.onViewInitialized()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaches only if the presenter still points at this activity, so a view set later stays
        // attached.
        if (presenter.view == this) {
            presenter.onViewDestroyed()
        }
    }

    override fun showCode(userCode: String) {
        code = userCode
    }

    override fun close() {
        finish()
    }
}
