/*
 * Tests InfoExtractor.downloadWebpage against a local HTTP server on a free port: a plain success,
 * a retry that succeeds after one failed attempt, and giving up once every try has failed, with
 * the caller's note and the URL in the error.
 */
package com.dortevo.youtubeapi.app.nsigsolver.common

import com.dortevo.youtubeapi.app.nsigsolver.provider.InfoExtractorError
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class InfoExtractorTest {
    @Test fun downloadsRetriesAndGivesUp() {
        val hits = AtomicInteger()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val n = hits.incrementAndGet()
            // /flaky fails only on the first hit after the counter is reset; /ok always succeeds,
            // and every other path gets 500 with no body.
            val ok = ex.requestURI.path == "/ok" || (ex.requestURI.path == "/flaky" && n > 1)
            val body = "hello".toByteArray()
            if (ok) ex.sendResponseHeaders(200, body.size.toLong()) else ex.sendResponseHeaders(500, -1)
            if (ok) ex.responseBody.write(body)
            ex.close()
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        val ie = object : InfoExtractor() {}
        try {
            runBlocking {
                assertEquals("hello", ie.downloadWebpage("$base/ok"))
                // Reset so that the first /flaky request counts as 1 and fails.
                hits.set(0)
                assertEquals("hello", ie.downloadWebpage("$base/flaky", tries = 2, timeoutMs = 10))
                assertEquals(2, hits.get())
                hits.set(0)
                try {
                    ie.downloadWebpage("$base/bad", tries = 3, timeoutMs = 0, errorMsg = "note")
                    fail("no error")
                } catch (e: InfoExtractorError) {
                    assertEquals(3, hits.get())
                    // The message has the form "note: detail" and names the URL.
                    assertTrue(e.message!!.startsWith("note") && e.message!!.contains("$base/bad"))
                    assertTrue(e.cause is InfoExtractorError)
                }
            }
        } finally {
            server.stop(0)
        }
    }
}
