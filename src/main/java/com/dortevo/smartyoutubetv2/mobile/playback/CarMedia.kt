package com.dortevo.smartyoutubetv2.mobile.playback

/**
 * Media browser client whitelist: the app itself plus Android Auto and the car media host.
 */
internal object CarMedia {
    const val ROOT_ID = "supertube_root"
    val CAR_CLIENTS = setOf("com.google.android.projection.gearhead", "com.android.car.media")

    fun isAllowedClient(clientPackage: String?, ownPackage: String): Boolean {
        // A null package is always rejected; the app's own package passes alongside the car hosts.
        return clientPackage != null && (clientPackage == ownPackage || clientPackage in CAR_CLIENTS)
    }
}
