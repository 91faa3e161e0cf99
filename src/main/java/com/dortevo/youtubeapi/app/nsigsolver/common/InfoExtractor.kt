/*
 * Fetches a URL's body as text through the shared OkHttp client, retrying failures with a fixed
 * pause between attempts.
 */
package com.dortevo.youtubeapi.app.nsigsolver.common

import com.dortevo.sharedutils.okhttp.OkHttpManager
import com.dortevo.youtubeapi.app.nsigsolver.provider.InfoExtractorError
import kotlinx.coroutines.delay
import okhttp3.Request

abstract class InfoExtractor {
    suspend fun downloadWebpage(
        url: String,
        tries: Int = 1,
        timeoutMs: Long = 1000L,
        errorMsg: String? = null,
    ): String? {
        var lastException: Exception? = null
        // At least one attempt is always made.
        var attempt = 0
        while (true) {
            try {
                val request = Request.Builder().url(url).build()
                OkHttpManager.instance().client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        throw InfoExtractorError(formatError(errorMsg, "Unexpected code $response"))
                    }
                    return response.body?.string()
                        ?: throw InfoExtractorError(formatError(errorMsg, "Empty content received for the $url"))
                }
            } catch (e: Exception) {
                lastException = e
            }
            // With tries=3 there are three attempts and two pauses, and the last exception is kept
            // as the cause; tries of 0 or 1 give a single attempt.
            if (++attempt >= tries) {
                throw InfoExtractorError(formatError(errorMsg, "Can't load the $url"), lastException)
            }
            if (timeoutMs > 0) delay(timeoutMs)
        }
    }

}
