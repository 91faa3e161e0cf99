package com.dortevo.youtubeapi.app.nsigsolver.provider

/**
 * Stands in for the media-service library's extractor error. An [Exception] (not an Error), so
 * InfoExtractor.downloadWebpage catches and retries it.
 */
class InfoExtractorError(message: String, cause: Throwable?) : Exception(message, cause) {
    constructor(message: String) : this(message, null)
}
