/*
 * Forwards to the service's suspending updateNotification() call and adds nothing else.
 */
package com.dortevo.smartyoutubetv2.mobile.download

private class UpdateNotification(private val service: DownloadService) {
    private suspend operator fun invoke() {
        service.updateNotification()
    }
}
