/*
 * Looks up the item at an index and returns the content type that the given function assigns to
 * it.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

private class FullscreenSuggestionsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
