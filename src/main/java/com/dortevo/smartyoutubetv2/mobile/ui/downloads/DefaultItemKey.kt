/*
 * A key function that ignores its argument and always returns null.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

object DefaultItemKey : (Any) -> Void? {
    override fun invoke(it: Any) = null
}
