package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups


/**
 * Returns null for every item, so all items share one content type.
 */
internal object ChannelItemNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
