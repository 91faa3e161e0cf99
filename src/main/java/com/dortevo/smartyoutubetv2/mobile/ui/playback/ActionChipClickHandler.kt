/*
 * Wraps a chip click as a no-argument function that sends the action's id and the captured button
 * state to the presenter.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import com.dortevo.smartyoutubetv2.common.app.presenters.PlaybackPresenter

private class ActionChipClickHandler(
    private val presenter: PlaybackPresenter,
    private val action: PlayerAction,
    private val buttonState: Int
) : () -> Unit {
    override fun invoke() {
        presenter.onButtonClicked(action.id, buttonState)
    }
}
