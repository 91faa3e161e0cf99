/*
 * Builds an item's key from both its index and the item stored at that index.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

private class SuggestionShelfItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(i, items[i])
}
