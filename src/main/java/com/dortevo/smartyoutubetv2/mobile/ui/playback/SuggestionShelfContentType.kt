/*
 * Uses each item's shorts flag as its content type. Each item must be a Video, or the cast throws.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import com.dortevo.smartyoutubetv2.common.app.models.data.Video

private class SuggestionShelfContentType(private val items: List<*>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = (items[i] as Video).isShorts
}
