/*
 * Maps an index to the result of contentType for the item at that index.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

internal class ChannelItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
