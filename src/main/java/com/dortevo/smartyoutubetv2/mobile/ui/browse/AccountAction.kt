/*
 * Click handler that opens the account settings screen through AccountSettingsPresenter for the
 * stored context.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import android.content.Context

import com.dortevo.smartyoutubetv2.common.app.presenters.settings.AccountSettingsPresenter

internal class AccountAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        AccountSettingsPresenter.instance(context).show()
    }
}
