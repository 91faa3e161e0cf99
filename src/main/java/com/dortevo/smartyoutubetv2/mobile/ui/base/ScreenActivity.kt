/*
 * Base for screen activities that registers each resumed screen with viewManager and routes
 * finishing through it. A screen with no parent view queues a forced app exit and hands closing to
 * Utils. Otherwise finishReally starts the parent view, then finishes normally.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.base

import com.dortevo.sharedutils.helpers.Helpers
import com.dortevo.smartyoutubetv2.common.app.presenters.PlaybackPresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.SearchPresenter
import com.dortevo.smartyoutubetv2.common.utils.Utils
import com.dortevo.smartyoutubetv2.mobile.ui.playback.PlaybackActivity

/**
 * Mother class for all screens.
 */
abstract class ScreenActivity : MobileActivity() {
    private val onFinishApp = Runnable { Utils.forceFinishTheApp(this) }

    override fun onResume() {
        super.onResume()

        val isPlaybackActivity = this is PlaybackActivity

        if (!isPlaybackActivity) {
            // reset playback view flags
            viewManager.enablePlayerOnlyMode(false)
            // Written by field name through Helpers, so the string must match the field in
            // viewManager's class.
            Helpers.setField(viewManager, "mIsMoveToBackEnabled", false)
        }

        viewManager.addTop(this)

        // A non-playback screen asks the current playback view, if it is a PlaybackActivity, to
        // return from picture-in-picture.
        if (!isPlaybackActivity) {
            (PlaybackPresenter.instance(this).view as? PlaybackActivity)?.returnFromPip()
        }
    }

    override fun onSearchRequested(): Boolean {
        SearchPresenter.instance(this).startSearch(null)
        return true
    }

    override fun finish() {
        if (!viewManager.hasParentView(this)) {
            viewManager.addOnFinish(onFinishApp)
            Utils.properlyFinishTheApp(this)
        } else {
            finishReally()
        }
    }

    protected fun superFinishReally() {
        super.finishReally()
    }

    override fun finishReally() {
        viewManager.startParentView(this)

        super.finishReally()
    }
}
