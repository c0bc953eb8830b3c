// Replacement, on loopback, for the player SDK's web services, which can't be had: the player flags,
// the licence server (it always refuses: no key is valid here), the DCSL service, the analytics
// service and the files the player fetches (manifests, playlists, segments). It answers from the
// files under its root folder; analytics events are written to analytics/events.jsonl there.
package com.normetor.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class PlayerServicesServer(val root: File) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val eventIds = AtomicInteger()

    /**
     * Each request as "METHOD /path", in arrival order.
     */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    /**
     * The base URL of the services, ending in "/".
     */
    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            exchange.use {
                requests.add("${it.requestMethod} ${it.requestURI.path}")
                handle(it)
            }
        }
    }

    fun start(): PlayerServicesServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        when {
            path == "/player/flags" -> answerFile(exchange, File(root, "player/flags.json"))
            path.startsWith("/license/") -> answer(exchange, 403, """{"error":"license_refused","message":"This licence server accepts no key"}""")
            path == "/dcsl" -> answerFile(exchange, File(root, "dcsl.json"))
            path.startsWith("/analytics/") -> postEvent(exchange)
            else -> answerFile(exchange, File(root, path.removePrefix("/")))
        }
    }

    /**
     * Stores the event with the licence token it came with; a post without a token is refused, and
     * while the file analytics/maintenance exists the service is down.
     */
    private fun postEvent(exchange: HttpExchange) {
        val folder = File(root, "analytics")
        val token = exchange.requestHeaders.getFirst("Authorization").orEmpty()
        when {
            File(folder, "maintenance").exists() -> answer(exchange, 503, """{"error":"maintenance"}""")
            token.isEmpty() -> answer(exchange, 401, """{"error":"no_token"}""")
            else -> {
                val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                val id = eventIds.incrementAndGet()
                folder.mkdirs()
                File(folder, "events.jsonl").appendText("$body\n")
                answer(exchange, 200, """{"event_id":"$id"}""")
            }
        }
    }

    private fun answerFile(exchange: HttpExchange, file: File) {
        if (!file.isFile) {
            answer(exchange, 404, """{"error":"not_found"}""")
            return
        }
        exchange.sendResponseHeaders(200, file.length())
        exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
    }

    private fun answer(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
