/*
 * Click handler that starts a search through SearchPresenter for the stored context, passing null.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import android.content.Context

import com.dortevo.smartyoutubetv2.common.app.presenters.SearchPresenter

internal class SearchAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        SearchPresenter.instance(context).startSearch(null)
    }
}
