/*
 * Starts a scheduled item by passing its id to the service's run.
 */
package com.dortevo.smartyoutubetv2.mobile.download

internal suspend fun DownloadService.runScheduled(item: DownloadItem) {
    run(item.id)
}
