/*
 * Suspends while fetching the stored entry for id from the service's store.
 */
package com.dortevo.smartyoutubetv2.mobile.download

private class LoadDownloadItem(
    private val service: DownloadService,
    private val id: Long,
) {
    private suspend operator fun invoke() =
        service.store.get(id)
}
