/*
 * Bundles a count with an onAtTop callback for a scroll-to-top request.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.feed

class ScrollToTopRequest(
    val count: Int,
    val onAtTop: () -> Unit,
)
