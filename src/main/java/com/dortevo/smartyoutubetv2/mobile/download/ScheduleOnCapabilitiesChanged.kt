/*
 * Suspends until the download service's schedule() call returns; it does nothing else.
 */
package com.dortevo.smartyoutubetv2.mobile.download

private class ScheduleOnCapabilitiesChanged(private val service: DownloadService) {
    private suspend operator fun invoke() {
        service.schedule()
    }
}
