package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups


/**
 * Returns null for every item, so no item gets its own key.
 */
internal object ChannelItemNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
