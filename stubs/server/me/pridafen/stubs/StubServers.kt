// Stand-in servers for the tests and the launcher: the news API and the search server, served
// over HTTPS on 127.0.0.1 (:443 and :9243) under the host names the app calls (see stubs/hosts).
package me.pridafen.stubs

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.conscrypt.Conscrypt
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.Security
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.SSLContext

/** One request as a stand-in sees it. */
class StubRequest(val method: String, val host: String, val path: String, val query: Map<String, String>,
                  val headers: Map<String, String>, val body: String) {
    /** Form fields of a url-encoded body. */
    val form: Map<String, String> by lazy { parseParams(body) }
    val segments: List<String> = path.trim('/').split('/').filter { it.isNotEmpty() }
}

class StubResponse(val status: Int, val body: JsonElement)

object StubServers {
    val requests: MutableList<StubRequest> = CopyOnWriteArrayList()
    private val servers = mutableListOf<HttpsServer>()
    lateinit var api: NewsApiStub
    lateinit var search: SearchStub

    /** Starts both stand-ins, seeded from stubs/data/news.json. */
    fun start() {
        check(servers.isEmpty()) { "already started" }
        val data = JsonParser.parseString(File("stubs/data/news.json").readText()).asJsonObject
        api = NewsApiStub(data)
        search = SearchStub(api)
        val held = certificate()
        trust(held)
        // The server side runs on Conscrypt: a SunJSSE server engine fails once Robolectric has
        // installed Conscrypt as the first provider.
        val certificates = HandshakeCertificates.Builder().heldCertificate(held).build()
        val context = SSLContext.getInstance("TLS", Security.getProvider("Conscrypt") ?: Conscrypt.newProvider())
        context.init(arrayOf(certificates.keyManager), arrayOf(certificates.trustManager), null)
        try {
            for (port in listOf(443, 9243)) {
                val server = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0)
                server.httpsConfigurator = HttpsConfigurator(context)
                server.createContext("/") { exchange -> handle(port, exchange) }
                server.start()
                servers += server
            }
        } catch (e: Exception) {
            stop(); throw e
        }
    }

    fun stop() {
        servers.forEach { it.stop(0) }
        servers.clear()
        requests.clear()
    }

    private fun handle(port: Int, exchange: HttpExchange) {
        val request = StubRequest(
            exchange.requestMethod,
            (exchange.requestHeaders.getFirst("Host") ?: "").substringBefore(':'),
            exchange.requestURI.path,
            parseParams(exchange.requestURI.rawQuery ?: ""),
            exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() },
            exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        requests += request
        val response = try {
            if (port == 9243) search.handle(request) else api.handle(request)
        } catch (e: Exception) {
            StubResponse(500, error("ServerError", e.toString(), 500))
        }
        val bytes = response.body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(response.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** One certificate per JVM, kept as PEM in a system property so every Robolectric sandbox shares it. */
    private fun certificate(): HeldCertificate {
        System.getProperty("stub.tls.pem")?.let { return HeldCertificate.decode(it) }
        val held = HeldCertificate.Builder().commonName("stub")
            .addSubjectAlternativeName("api.dailynews.example")
            .addSubjectAlternativeName("search.example")
            .addSubjectAlternativeName("localhost")
            .build()
        System.setProperty("stub.tls.pem", held.certificatePem() + held.privateKeyPkcs8Pem())
        return held
    }

    /** The JVM trusts the stand-ins' certificate; this must run before the app builds its OkHttpClient. */
    private fun trust(held: HeldCertificate) {
        val store = KeyStore.getInstance("PKCS12")
        store.load(null, null)
        store.setCertificateEntry("stub", held.certificate)
        val file = File("target/stub-truststore.p12").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { store.store(it, "changeit".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }
}

fun parseParams(raw: String): Map<String, String> = raw.split('&').filter { it.contains('=') }.associate {
    URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
}

/** The error body that the app's AuthRemote parses. */
fun error(code: String, message: String, status: Int, errors: JsonObject? = null) = JsonObject().apply {
    addProperty("error_code", code)
    addProperty("message", message)
    addProperty("status_code", status)
    errors?.let { add("errors", it) }
}
