/*
 * Copies a part and replaces only its url with the url of the fresh MediaFormat.
 */
package com.dortevo.smartyoutubetv2.mobile.download

import com.dortevo.mediaserviceinterfaces.data.MediaFormat

internal class SetPartUrl(private val fresh: MediaFormat) : (DownloadPart) -> DownloadPart {
    override fun invoke(p: DownloadPart): DownloadPart {
        return p.copy(url = fresh.url)
    }
}
