/*
 * Stand-in for the driver API server, in memory on 127.0.0.1 at a free port. POST on a driver's
 * ping-offer stores its pending offer; GET answers 401 without a Bearer token, else 200 or 204.
 */
package driverapi

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

class DriverApiServer {
    private val offers = ConcurrentHashMap<String, ByteArray>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val base = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/drivers/") { exchange ->
            val path = exchange.requestURI.path
            val offer = offers[path]
            when {
                exchange.requestMethod == "POST" -> {
                    offers[path] = exchange.requestBody.readBytes()
                    exchange.sendResponseHeaders(201, -1)
                }
                exchange.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") != true ->
                    exchange.sendResponseHeaders(401, -1)
                offer == null -> exchange.sendResponseHeaders(204, -1)
                else -> {
                    exchange.sendResponseHeaders(200, offer.size.toLong())
                    exchange.responseBody.write(offer)
                }
            }
            exchange.close()
        }
        server.start()
    }
}
