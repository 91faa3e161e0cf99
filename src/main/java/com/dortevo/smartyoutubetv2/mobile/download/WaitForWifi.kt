package com.dortevo.smartyoutubetv2.mobile.download

/**
 * Thrown by a running download when Wi-Fi-only downloads are on and the active network is
 * metered; DownloadService puts the item back in the queue. Not a CancellationException, so it
 * reaches its own catch.
 */
class WaitForWifi : Exception()
