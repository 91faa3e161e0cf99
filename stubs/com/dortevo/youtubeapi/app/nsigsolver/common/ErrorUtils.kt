package com.dortevo.youtubeapi.app.nsigsolver.common

/**
 * Stands in for the media-service library's helper: the caller's optional note, then the
 * detail ("note: detail"); just the detail when the note is null or blank.
 */
fun formatError(errorMsg: String?, message: String): String =
    if (errorMsg.isNullOrBlank()) message else "$errorMsg: $message"
