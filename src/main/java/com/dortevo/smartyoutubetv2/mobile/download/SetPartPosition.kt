/*
 * Copies a part with downloaded and total bytes both set to the ref's value at call time, so
 * element 2048 gives 2048 of 2048.
 */
package com.dortevo.smartyoutubetv2.mobile.download

import kotlin.jvm.internal.Ref

internal class SetPartPosition(private val position: Ref.LongRef) : (DownloadPart) -> DownloadPart {
    override fun invoke(p: DownloadPart): DownloadPart =
        p.copy(downloadedBytes = position.element, totalBytes = position.element)
}
