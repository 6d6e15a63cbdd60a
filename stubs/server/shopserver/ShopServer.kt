// The shop server's replacement, for running and testing the app on this machine: the app's HTTP
// API (model/http/ApiService.kt) on the JDK's HttpServer, state in memory, seeded from seed.json.
// Besides the API it serves a stand-in payment page (/pay/<token>), the customer-service chat page
// (/client.html), image recognition (/ai/recognize), translation (/ai/translate), generated
// pictures (/img/<name>.png) and uploaded files (/files/<name>).
package shopserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Base64
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** One request: query, form fields (url-encoded or multipart), JSON body and uploaded files. */
class Req(ex: HttpExchange) {
    val path: String = ex.requestURI.path
    val method: String = ex.requestMethod
    val query = fields(ex.requestURI.rawQuery ?: "")
    val form = HashMap<String, MutableList<String>>()
    val files = ArrayList<Pair<String, ByteArray>>()
    var json: JsonElement? = null
    private val body = ex.requestBody.readBytes()
    val text = String(body, Charsets.UTF_8)

    init {
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        when {
            type.startsWith("multipart/") -> multipart(type.substringAfter("boundary=").trim('"'))
            type.contains("json") || text.trimStart().startsWith("{") || text.trimStart().startsWith("[") ->
                json = try { JsonParser.parseString(text) } catch (e: Exception) { null }
            else -> form.putAll(fields(text))
        }
    }

    val obj get() = json as? JsonObject

    /** The first non-empty value among [keys], from the form, the query or the JSON body. */
    fun s(vararg keys: String): String {
        for (k in keys) {
            val v = (form[k] ?: query[k])?.firstOrNull() ?: obj?.get(k)?.takeIf { it.isJsonPrimitive }?.asString
            if (!v.isNullOrEmpty()) return v.trim()
        }
        return ""
    }
    fun i(vararg keys: String) = s(*keys).toDoubleOrNull()?.toInt() ?: 0
    fun list(key: String) = (form[key] ?: form["$key[]"] ?: query[key] ?: listOf()).filter { it.isNotEmpty() }

    private fun multipart(boundary: String) {
        val raw = String(body, Charsets.ISO_8859_1)
        for (part in raw.split("--$boundary")) {
            val head = part.substringBefore("\r\n\r\n", "")
            if (head.isEmpty()) continue
            val data = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
            val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (file != null) files.add(file to data) else form.getOrPut(name) { ArrayList() }.add(String(data, Charsets.UTF_8))
        }
    }

    companion object {
        fun fields(s: String): HashMap<String, MutableList<String>> {
            val m = HashMap<String, MutableList<String>>()
            for (pair in s.split('&')) {
                if (pair.isEmpty()) continue
                val k = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
                m.getOrPut(k) { ArrayList() }.add(URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8"))
            }
            return m
        }
    }
}

/** A reply in the app's envelope with the extra envelope fields some screens read. */
class Env(val data: Any?, val msg: String = "Success", val count: Int = 0, val url: String = "", val nums: Int = 0, val code: Int = 200)
/** A reply without the envelope (search). */
class Raw(val data: Any)

class ShopServer private constructor(private val server: HttpServer) {
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"
    @Volatile lateinit var shop: Shop
        private set
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    /** Puts the state back to the seed. */
    fun reset() = synchronized(this) { shop = Shop(seedText(), baseUrl) }

    fun stop() {
        server.stop(0)
        (server.executor as? java.util.concurrent.ExecutorService)?.shutdown()
    }

    private fun handle(ex: HttpExchange) {
        try {
            val r = Req(ex)
            val p = r.path
            when {
                p.startsWith("/img/") -> send(ex, 200, "image/png", png(shop.colorOf(p.removePrefix("/img/"))))
                p.startsWith("/files/") -> shop.files[p.removePrefix("/files/")]?.let { send(ex, 200, "application/octet-stream", it) }
                    ?: send(ex, 404, "text/plain", "Not found".toByteArray())
                p.startsWith("/pay/") -> page(ex, synchronized(this) { payPage(r) })
                p == "/client.html" -> page(ex, synchronized(this) { chatPage(r) })
                p == "/app_order_list" || p == "/app_home" -> page(ex, 200 to html("Shop", "<p>Return to the app.</p>"))
                p == "/ai/recognize" -> json(ex, 200, synchronized(this) { recognize(r.s("image", "img", "imgStr")) })
                // The text comes back unchanged as both src and dst, whereas a real translation
                // service returns it translated into the target language.
                p == "/ai/translate" -> json(ex, 200, mapOf("result" to listOf(mapOf("src" to r.s("q", "text"), "dst" to r.s("q", "text")))))
                else -> api(ex, r)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            send(ex, 500, "text/plain", (e.message ?: "error").toByteArray())
        } finally {
            ex.close()
        }
    }

    private fun api(ex: HttpExchange, r: Req) {
        val route = ROUTES[r.path.trimEnd('/').lowercase()]
            ?: return json(ex, 404, mapOf("code" to 404, "msg" to "Unknown endpoint ${r.path}"))
        val out: Any = try {
            synchronized(this) { route(shop, r) } ?: ""
        } catch (f: Fail) {
            Env(null, f.message ?: "Failed", code = f.code)
        }
        json(ex, 200, when (out) {
            is Raw -> out.data
            is Env -> mapOf("code" to out.code, "msg" to out.msg, "data" to out.data, "count" to out.count,
                "url" to out.url, "handle_flag" to 0, "nums" to out.nums)
            else -> mapOf("code" to 200, "msg" to "Success", "data" to out, "count" to 0, "url" to "", "handle_flag" to 0, "nums" to 0)
        })
    }

    private fun json(ex: HttpExchange, status: Int, body: Any) =
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).toByteArray())

    private fun page(ex: HttpExchange, out: Pair<Int, String>) {
        if (out.first == 303) ex.responseHeaders.add("Location", out.second)
        send(ex, out.first, "text/html; charset=utf-8", if (out.first == 303) ByteArray(0) else out.second.toByteArray())
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    // ---- payment processor stand-in: GET shows the amount and a form, POST pays or refuses
    private fun payPage(r: Req): Pair<Int, String> {
        val s = shop
        val token = r.path.removePrefix("/pay/").substringBefore('/')
        val t = s.tokens[token] ?: return 404 to html("Payment", "<p>Unknown payment.</p>")
        val orders = s.ordersPaidBy(t.number)
        val result = r.path.substringAfter("/pay/$token", "").trim('/')
        // The outcome with the shop's app addresses (orders, home, each product bought) or a retry link.
        fun outcome(ok: Boolean, reason: String) = if (ok) "<p>Order ${t.number} is paid.</p><p><a href='/app_order_list'>My orders</a> · " +
            "<a href='/app_home'>Home</a></p>" + orders.flatMap { it.skus }.map { it.first.prod }.distinct()
            .joinToString("") { "<p><a href='/app_product_${it.id}'>${esc(it.title)}</a></p>" }
        else "<p>${esc(reason.ifEmpty { "The payment was refused." })}</p><p><a href='/pay/$token'>Try again</a></p>"
        if (result == "pay_success") return 200 to html("Payment successful", outcome(true, ""))
        if (result == "pay_error") return 200 to html("Payment failed", outcome(false, r.s("reason")))
        val total = Shop.fmt(orders.sumOf { it.total })
        val symbol = orders.firstOrNull()?.cur?.symbol ?: ""
        if (r.method == "POST") {
            val card = r.s("card").filter { it.isDigit() }
            val refused = when {
                r.s("action") == "cancel" -> "The payment was cancelled."
                orders.any { it.status != 100 } -> "This order is already paid or cancelled."
                t.payName == "CreditCard" && !cardOk(card) -> "The card was refused."
                else -> null
            }
            val next = when {
                refused != null -> "pay_error?reason=" + enc(refused)
                else -> {
                    val txn = s.next()
                    for (o in orders) {
                        o.status = 200; o.txn = txn
                        s.notify(o.customer, o, "Payment received", "We received your payment for order ${o.number}.")
                    }
                    "pay_success"
                }
            }
            val url = "/pay/$token/$next"
            // The app stops at the pay_success / pay_error address, so this page shows the outcome itself.
            return 200 to html("Payment", "<meta http-equiv='refresh' content='0;url=$url'>" + outcome(refused == null, refused ?: "") +
                "<p><a id='next' href='$url'>Continue</a></p><script>location.href='$url'</script>")
        }
        val cardField = if (t.payName == "CreditCard") "<p><label>Card number <input name='card' value='${esc(t.card)}'></label></p>" else ""
        return 200 to html("Payment", "<p>Order ${t.number}</p><p>Amount: $symbol $total</p><p>Method: ${esc(t.payName)}</p>" +
            "<form method='post' action='/pay/$token'>$cardField<button name='action' value='pay'>Pay</button> " +
            "<button name='action' value='cancel'>Cancel</button></form>" +
            "<p><small>Cards are refused when the number fails the Luhn check or ends in 0002.</small></p>")
    }

    private fun cardOk(n: String): Boolean {
        if (n.length < 12 || n.endsWith("0002")) return false
        val sum = n.reversed().mapIndexed { i, c -> val d = (c - '0') * (if (i % 2 == 1) 2 else 1); if (d > 9) d - 9 else d }.sum()
        return sum % 10 == 0
    }

    // ---- customer-service chat: a conversation per customer, answered by an automatic reply
    private fun chatPage(r: Req): Pair<Int, String> {
        val cid = r.s("customer_id")
        val user = r.s("user_name").ifEmpty { "Guest" }
        val about = listOf("order_num" to "order", "afterSaleId" to "after-sale", "productId" to "product")
            .firstOrNull { r.s(it.first).isNotEmpty() }?.let { "${it.second} ${r.s(it.first)}" } ?: ""
        val log = shop.chats.getOrPut(cid.ifEmpty { user }) { ArrayList() }
        if (r.method == "POST" && r.s("text").isNotEmpty()) {
            log.add("$user: ${r.s("text")}")
            log.add("Service: Thank you, $user. An agent will answer about ${about.ifEmpty { "your question" }} shortly.")
            return 303 to "/client.html?" + r.query.entries.joinToString("&") { "${enc(it.key)}=${enc(it.value.first())}" }
        }
        return 200 to html("Customer service", (if (about.isNotEmpty()) "<p>About ${esc(about)}</p>" else "") +
            log.joinToString("") { "<p>${esc(it)}</p>" } +
            "<form method='post'><input name='text' placeholder='Your message'><button>Send</button></form>")
    }

    // ---- image recognition: the picture's main colour and a product word for it
    private fun recognize(b64: String): Map<String, Any> {
        val img = try {
            ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(b64.substringAfter("base64,"))))
        } catch (e: Exception) { null } ?: return mapOf("result" to listOf<Any>())
        var rs = 0L; var gs = 0L; var bs = 0L; var n = 0L
        for (x in 0 until img.width step maxOf(1, img.width / 64)) for (y in 0 until img.height step maxOf(1, img.height / 64)) {
            val c = img.getRGB(x, y); rs += c shr 16 and 255; gs += c shr 8 and 255; bs += c and 255; n++
        }
        val color = Shop.COLORS.minByOrNull { (_, v) ->
            sq((v shr 16 and 255) - rs / n) + sq((v shr 8 and 255) - gs / n) + sq((v and 255) - bs / n)
        }!!.key
        val s = shop
        val p = s.listed().sortedByDescending { it.sales }.let { ps -> ps.firstOrNull { color in s.colors(it) } ?: ps.first() }
        // The two scores are fixed at 0.9 and 0.7 whatever the picture, while a recognition
        // service gives each keyword a score for how confident it is in that match.
        return mapOf("result" to listOf(mapOf("keyword" to color, "score" to 0.9),
            mapOf("keyword" to s.cats[p.cat]!!.title.lowercase(), "score" to 0.7)))
    }

    private fun sq(v: Long) = v * v

    companion object {
        /** Starts the server on 127.0.0.1; port 0 takes a free port. */
        @JvmStatic
        fun start(port: Int = 0): ShopServer {
            System.setProperty("java.awt.headless", "true")
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val s = ShopServer(http)
            s.reset()
            http.createContext("/") { s.handle(it) }
            http.executor = Executors.newFixedThreadPool(4) { Thread(it, "shop-server").apply { isDaemon = true } }
            http.start()
            return s
        }

        fun seedText(): String = ShopServer::class.java.getResource("/seed.json")?.readText()
            ?: File("stubs/server/seed.json").readText()

        fun png(rgb: Int): ByteArray {
            val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
            for (x in 0 until 96) for (y in 0 until 96) img.setRGB(x, y, rgb)
            return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        }

        fun html(title: String, body: String) = "<!DOCTYPE html><html><head><meta charset='utf-8'>" +
            "<meta name='viewport' content='width=device-width'><title>$title</title></head><body><h3>$title</h3>$body</body></html>"
        fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;")
        fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")
    }
}

fun main() {
    val s = ShopServer.start(System.getProperty("shop.port", "8080").toInt())
    println("Shop server replacement at ${s.baseUrl}")
}
