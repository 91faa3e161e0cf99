package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import kotlin.jvm.functions.Function1

/**
 * Returns null for every item, so no item gets its own key.
 */
internal object ChannelItemNoKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
