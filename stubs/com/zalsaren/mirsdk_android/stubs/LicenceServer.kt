/*
 * STAND-IN for the licence server: a small HTTP server on 127.0.0.1 that always refuses. It
 * answers /validate with {"isLicenseValid": false} and /device with an error status, and keeps
 * the JSON bodies it was sent.
 */
package com.zalsaren.mirsdk_android.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections

class LicenceServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The JSON bodies posted, path first: "/validate {...}". */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** The address to give LicenseApiClient. */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            requests += "${exchange.requestURI.path} $body"
            if (exchange.requestURI.path.endsWith("/validate")) {
                val refusal = """{"isLicenseValid": false}""".toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, refusal.size.toLong())
                exchange.responseBody.use { it.write(refusal) }
            } else {
                exchange.sendResponseHeaders(403, -1)
                exchange.close()
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
