/*
 * Turns a lazy-list index into an item key by applying the key function to the item at that index.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

private class FullscreenSuggestionsItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
