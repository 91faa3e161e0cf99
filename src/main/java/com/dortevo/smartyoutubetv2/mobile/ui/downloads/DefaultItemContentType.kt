/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

object DefaultItemContentType : (Any) -> Void? {
    override fun invoke(it: Any) = null
}
