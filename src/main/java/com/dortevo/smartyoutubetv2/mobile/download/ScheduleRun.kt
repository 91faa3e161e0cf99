/*
 * Only forwards to the service's suspending schedule() call, adding no logic.
 */
package com.dortevo.smartyoutubetv2.mobile.download

private class ScheduleRun(private val service: DownloadService) {
    private suspend operator fun invoke() {
        service.schedule()
    }
}
