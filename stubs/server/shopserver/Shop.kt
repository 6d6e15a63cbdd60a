// The shop server's replacement (for running and testing the app on this machine): its state,
// seeded from seed.json, and the rules shared by the handlers in Api.kt.
package shopserver

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

class SStore(val id: Int = 0, val name: String = "")
class SCat(val id: Int = 0, val pid: Int = 0, val title: String = "")
class SProd(
    val id: Int = 0, val store: Int = 0, val brand: Int = 0, val cat: Int = 0, val title: String = "",
    val price: Double = 0.0, val orig: Double = 0.0, val step: Double = 0.0, val sales: Int = 0, val days: Int = 0,
    val flags: List<String> = listOf(), val flash: Int = 0, val status: Int = 1, val free: Boolean = false,
    val stock: Int = 99, val bulk: Int = 0, val wishes: Int = 0, val attrs: List<List<String>> = listOf(), val desc: String = ""
)
class SCoupon(
    val id: Int = 0, val store: Int = 0, val title: String = "", val brief: String = "", val description: String = "",
    val level: Double = 0.0, val off: Double = 0.0, val channels: List<Int> = listOf(2), val skus: List<Int> = listOf(),
    val auto: Boolean = false, val tags: List<String> = listOf(), val days: Int = 30
)
class SState(val code: String = "", val name: String = "", val cities: List<String> = listOf())
class SCountry(val id: Int = 0, val code: String = "", val name: String = "", val ship: Boolean = true, val states: List<SState> = listOf())
class SCur(val id: Int = 0, val code: String = "", val symbol: String = "", val rate: Double = 1.0, val pay: Int = 1)
class SShip(val service: String = "", val days: String = "", val cost: Double = 0.0, val tracking: String = "Available")
class SBanner(val id: Int = 0, val place: String = "", val name: String = "", val type: String = "1", val link: String = "")
class SFlash(val id: Int = 0, val from: Int = 0, val to: Int = 0)
class SReview(val spu: Int = 0, val r: Double = 5.0, val by: String = "", val text: String = "", val days: Int = 0)
class SNote(val id: Int = 0, val customer: Int = 0, val type: Int = 0, val complex: Int = 0, val title: String = "",
            val body: String = "", val cls: String = "", val url: String = "", val days: Int = 0)
class SOrder(val customer: Int = 0, val status: Int = 100, val branch: Int = 0, val days: Int = 0, val items: List<List<Int>> = listOf())
class SAfter(val order: Int = 0, val type: Int = 0, val reason: Int = 0, val remarks: String = "", val days: Int = 0)
class SClaim(val customer: Int = 0, val coupon: Int = 0, val used: Boolean = false)
class SPoint(val customer: Int = 0, val reason: String = "", val count: Int = 0, val days: Int = 0)
class Customer(
    var id: Int = 0, var email: String = "", var password: String = "", var first: String = "", var last: String = "",
    var gender: String = "", var birthday: String = "", var photo: String = "", var subscribed: Boolean = false
) { @Transient var code = "" }
/** Field names are the app's JSON keys for Address, so it goes out and comes in as is. */
class Addr(
    var AddressID: Int = 0, var CustomerID: Int = 0, var Street1: String = "", var Street2: String = "", var City: String = "",
    var Province: String = "", var Country: String = "", var CountryCode: String = "", var Mobile: String = "",
    var Phone: String = "", var CPF: String = "", var Email: String = "", var PostalCode: String = "",
    var FirstName: String = "", var LastName: String = "", var ProvinceCode: String = "", var CityCode: String = "",
    var IsDefault: Int = 0
)
/** Field names are the app's JSON keys for OrderItem. */
class Item(
    var product_id: Int = 0, var sku_id: Int = 0, var product_price: String = "", var product_name: String = "",
    var product_img: String = "", var product_nums: Int = 0, var product_attr_desc: String = "",
    var shipping_fee: String = "", var shipping_model: String = "", var tracking_number: String = ""
) { @Transient var reviewed = false }

class Seed(
    val stores: List<SStore> = listOf(), val categories: List<SCat> = listOf(), val products: List<SProd> = listOf(),
    val coupons: List<SCoupon> = listOf(), val countries: List<SCountry> = listOf(), val currencies: List<SCur> = listOf(),
    val languages: List<Map<String, String>> = listOf(), val payTypes: List<Map<String, Any>> = listOf(),
    val reasons: Map<String, List<Map<String, Any>>> = mapOf(), val afterSaleTypes: List<Map<String, Any>> = listOf(),
    val messageTypes: List<Map<String, Any>> = listOf(), val hotWords: List<String> = listOf(),
    val banners: List<SBanner> = listOf(), val flash: List<SFlash> = listOf(), val shipping: List<SShip> = listOf(),
    val reviews: List<SReview> = listOf(), val customers: List<Customer> = listOf(), val addresses: List<Addr> = listOf(),
    val orders: List<SOrder> = listOf(), val afterSales: List<SAfter> = listOf(), val complaints: List<SAfter> = listOf(), val claims: List<SClaim> = listOf(), val points: List<SPoint> = listOf(),
    val notes: List<SNote> = listOf(), val wishGroups: List<Map<String, Any>> = listOf(), val versionUpdate: Int = 0
)

class Opt(val attr: String, val id: String, val value: String)
class Sku(val id: Int, val prod: SProd, val opts: List<Opt>, val price: Double, var stock: Int)
class Line(val owner: String, val sku: Sku, var qty: Int, var ship: String, var checked: Int = 1, var coupon: Int = 0) {
    val prod get() = sku.prod
}
class CheckoutSet(val lines: List<Line>, val storeCoupons: Map<Int, Int>)
class Order(
    val id: Int, val number: String, val master: String, val customer: Int, val store: Int, var status: Int,
    var branch: Int, val created: Long, val items: List<Item>, val address: Addr, val cur: SCur,
    val goods: Double, val ship: Double, val discount: Double, val skus: List<Pair<Sku, Int>>
) { var txn = 0; var deleted = false; val total get() = goods + ship - discount }
class Review(val spu: Int, val rating: Double, val name: String, val content: String, val time: Long, val imgs: List<String>)
class WishGroup(val id: Int, val owner: String, var name: String)
class Wish(val owner: String, val spu: Int, val group: Int, val price: String)
class Claim(val customer: Int, val coupon: SCoupon, var used: Boolean)
class Note(val id: Int, val customer: Int, val type: Int, val complex: Int, val title: String, val body: String,
           val cls: String, val url: String, val orderNumber: String, val time: Long)
class Point(val customer: Int, val reason: String, val count: Int, val time: Long)
class AfterSale(val id: Int, val customer: Int, val order: Order, val type: Int, val typeStr: String, var status: Int,
                var statusStr: String, val reason: String, val remarks: String, val imgs: List<String>, val time: Long,
                val items: List<Item>, val log: MutableList<Triple<Long, String, String>>)
class Complaint(val number: String, val customer: Int, val order: Order, val reason: String, var status: String,
                val remarks: String, val imgs: List<String>, val time: Long)
class Card(var ID: String = "", var FirstSixDigits: String = "", var LastFourDigits: String = "", var Token: String = "",
           var CardHolder: String = "") { @Transient var customer = 0; @Transient var channel = ""; @Transient var number = "" }
/** A payment of the order or master order [number]. */
class PayToken(val number: String, var payName: String = "", var card: String = "")
class OrderMsg(val orderId: Int, val type: Int, val message: String, val url: String, val time: Long)

class Fail(msg: String, val code: Int = 400) : Exception(msg)
fun fail(msg: String, code: Int = 400): Nothing = throw Fail(msg, code)

class Shop(seedJson: String, val base: String) {
    val seed: Seed = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson(seedJson, Seed::class.java)
    val t0 = now()
    val stores = seed.stores.associateBy { it.id }
    val cats = seed.categories.associateBy { it.id }
    val products = seed.products.associateBy { it.id }
    val skus = LinkedHashMap<Int, Sku>()
    val customers = seed.customers.associateBy { it.id }.toMutableMap()
    val addresses = seed.addresses.toMutableList()
    val reviews = seed.reviews.map { Review(it.spu, it.r, it.by, it.text, t0 - it.days * DAY, listOf()) }.toMutableList()
    val cart = ArrayList<Line>()
    val storeCoupon = HashMap<String, Int>()
    val checkout = HashMap<String, CheckoutSet>()
    val orders = ArrayList<Order>()
    val tokens = HashMap<String, PayToken>()
    val claims = ArrayList<Claim>()
    val groups = ArrayList<WishGroup>()
    val wishes = ArrayList<Wish>()
    val notes = ArrayList<Note>()
    val read = HashSet<String>()
    val points = seed.points.map { Point(it.customer, it.reason, it.count, t0 - it.days * DAY) }.toMutableList()
    val afterSales = ArrayList<AfterSale>()
    val complaints = ArrayList<Complaint>()
    val cards = ArrayList<Card>()
    val messages = ArrayList<OrderMsg>()
    val regIds = HashMap<Int, String>()
    var versionUpdate = seed.versionUpdate
    val reports = ArrayList<Map<String, String>>()
    val files = HashMap<String, ByteArray>()
    val chats = HashMap<String, MutableList<String>>()
    private var seq = 5000

    init {
        for (p in seed.products) {
            val attrs = p.attrs
            var combos = listOf(listOf<Int>())
            for (a in attrs) combos = combos.flatMap { c -> (1 until a.size).map { c + (it - 1) } }
            combos.forEachIndexed { k, c ->
                val opts = c.mapIndexed { ai, oi -> Opt(attrs[ai][0], optId(ai, oi), attrs[ai][oi + 1]) }
                skus[p.id * 100 + k + 1] = Sku(p.id * 100 + k + 1, p, opts, p.price + p.step * c.sum(), p.stock)
            }
        }
        for (c in seed.claims) coupon(c.coupon)?.let { claims.add(Claim(c.customer, it, c.used)) }
        for (g in seed.wishGroups) {
            val owner = "${num(g["customer"])}"
            groups.add(WishGroup(num(g["id"]), owner, "${g["name"]}"))
            (g["spus"] as? List<*>)?.forEach { wishes.add(Wish(owner, num(it), num(g["id"]), "")) }
        }
        for (n in seed.notes) notes.add(Note(n.id, n.customer, n.type, n.complex, n.title, n.body, n.cls, n.url, "", t0 - n.days * DAY))
        val seeded = seed.orders.map { o ->
            val lines = o.items.map { Line("${o.customer}", skus[it[0] * 100 + it[1]]!!, it[2], seed.shipping[0].service) }
            val addr = addresses.first { it.CustomerID == o.customer && it.IsDefault == 1 }
            val order = makeOrders(o.customer, lines, mapOf(), addr, cur("USD"), t0 - o.days * DAY).first()
            order.status = o.status
            order.branch = o.branch
            if (o.status >= 600 && o.status != 1400) order.items.forEach { it.tracking_number = "TRK${order.id}${it.sku_id}" }
            if (o.status in 200..1300 || o.status >= 1500) order.txn = next()
            if (o.branch != 0) order.items.forEach { it.reviewed = true }
            if (o.status == 600) notify(o.customer, order, "Order shipped", "Order ${order.number} is on its way.")
            order
        }
        for (a in seed.afterSales) {
            val o = seeded[a.order]
            val type = seed.afterSaleTypes.first { num(it["code"]) == a.type }
            val reason = ((type["reason"] as List<*>)[a.reason] as Map<*, *>)["en_name"].toString()
            afterSales.add(AfterSale(next(), o.customer, o, a.type, "${type["en_name"]}", 2, "Approved", reason, a.remarks, listOf(),
                t0 - a.days * DAY, o.items, mutableListOf(Triple(t0 - a.days * DAY, "/img/progress-1.png", "Application submitted: $reason"),
                    Triple(t0 - (a.days - 1) * DAY, "/img/progress-2.png", "The seller approved the application"))))
        }
        for (c in seed.complaints) {
            val o = seeded[c.order]
            complaints.add(Complaint("AC${next()}", o.customer, o, seed.reasons["accuse_reason"]!![c.reason]["en_name"].toString(),
                "Processing", c.remarks, listOf(), t0 - c.days * DAY))
        }
        notes.filter { (t0 - it.time) / DAY > 2 }.forEach { read.add("${it.customer}:${it.id}") }
    }

    private fun Note.days() = (t0 - time) / DAY
    fun next() = ++seq
    fun coupon(id: Int) = seed.coupons.firstOrNull { it.id == id }
    fun cur(code: String) = seed.currencies.firstOrNull { it.code.equals(code, true) } ?: seed.currencies.first()
    fun country(code: String) = seed.countries.firstOrNull { it.code.equals(code, true) }
    fun conv(usd: Double, c: SCur) = Math.round(usd * c.rate * 100) / 100.0
    fun abs(path: String) = base.trimEnd('/') + path
    fun customer(id: String) = id.trim().toIntOrNull()?.let { customers[it] }
    fun customerOr(id: String) = customer(id) ?: fail("Please log in first")
    fun storeName(id: Int) = stores[id]?.name ?: "Platform"
    fun onSale(p: SProd) = p.status == 1 || p.status == 5
    fun skusOf(p: SProd) = skus.values.filter { it.prod === p }
    fun sku(spu: String, sku: String): Sku {
        val s = skus[sku.trim().toIntOrNull() ?: -1] ?: skus[(spu.trim().toIntOrNull() ?: -1) * 100 + 1]
        return s ?: fail("Product not found")
    }

    // ---- catalogue
    fun catPath(id: Int): List<Int> {
        val c = cats[id] ?: return listOf()
        return (if (c.pid == 0) listOf() else catPath(c.pid)) + id
    }
    fun inCat(p: SProd, id: Int) = id == 0 || catPath(p.cat).contains(id)
    fun catJson(c: SCat) = mapOf("id" to c.id, "title_en" to c.title, "title" to c.title, "classimg" to abs("/img/cat-${c.id}.png"))
    fun listed() = seed.products.filter { onSale(it) }
    fun reviewsOf(spu: Int) = reviews.filter { it.spu == spu }.sortedByDescending { it.time }
    fun img(p: SProd, n: Int = 1) = "/img/p${p.id}-$n.png"
    fun lowPrice(p: SProd) = skusOf(p).minOf { it.price }

    fun productJson(p: SProd, c: SCur, word: String = ""): Map<String, Any> {
        val prices = skusOf(p).map { it.price }
        val lo = prices.minOrNull() ?: p.price
        val hi = prices.maxOrNull() ?: p.price
        val k = if (p.orig > 0) p.orig / p.price else 0.0
        var title = p.title
        val ws = words(word).sortedByDescending { it.length }
        if (ws.isNotEmpty()) title = Regex("(?i)" + ws.joinToString("|") { Regex.escape(it) }).replace(title) { "<i class=red>${it.value}</i>" }
        return mapOf(
            "id" to p.id, "FirstProductImage" to img(p), "Title" to title, "LowPrice" to fmt(conv(lo, c)),
            "HightPrice" to (if (hi > lo) fmt(conv(hi, c)) else ""),
            "OriginalLowPrice" to (if (k > 0) fmt(conv(lo * k, c)) else ""),
            "OriginalHightPrice" to (if (k > 0 && hi > lo) fmt(conv(hi * k, c)) else ""),
            "Discount" to (if (k > 0) "-${((1 - 1 / k) * 100).roundToInt()}%" else ""), "SalesCounts" to p.sales,
            "ReviewCount" to reviewsOf(p.id).size, "ShippingFee" to (if (p.free) 0 else 2),
            "currencyCode" to c.code, "currencyCodeSymbol" to c.symbol
        )
    }
    fun words(w: String) = w.split(Regex("[\\s,、]+")).filter { it.isNotBlank() }
    fun matches(p: SProd, word: String): Boolean {
        val text = (listOf(p.title) + catPath(p.cat).map { cats[it]!!.title }).joinToString(" ").lowercase()
        return words(word).all { text.contains(it.lowercase()) }
    }

    // ---- shipping: the first method is the default; a product marked free ships free by it
    fun methods(p: SProd, country: String, c: SCur): List<Map<String, Any>> {
        val ct = country(country)?.takeIf { it.ship } ?: return listOf()
        return seed.shipping.map { m ->
            val cost = if (p.free && m === seed.shipping[0]) 0.0 else m.cost
            mapOf("EstimatedDeliveryTime" to m.days, "Cost" to fmt(conv(cost, c)), "TrackingInformation" to m.tracking,
                "ShippingService" to m.service, "CountryCode" to ct.code, "CountryName" to ct.name,
                "ShippingFee" to (if (cost == 0.0) 0 else 2))
        }
    }
    /** The chosen (or default) method for a line: service, cost in [c], fee type; null when not shipped there. */
    fun shipOf(p: SProd, service: String, country: String, c: SCur): Triple<String, Double, Int>? {
        val ms = methods(p, country, c)
        val m = ms.firstOrNull { it["ShippingService"] == service } ?: ms.firstOrNull() ?: return null
        return Triple(m["ShippingService"] as String, (m["Cost"] as String).toDouble(), m["ShippingFee"] as Int)
    }
    fun unit(s: Sku, qty: Int) = if (s.prod.bulk in 1..qty) s.price * 0.9 else s.price

    // ---- coupons
    fun expired(cp: SCoupon) = t0 + cp.days * DAY < now()
    fun isProductCoupon(cp: SCoupon) = cp.channels.contains(1) || cp.channels.contains(3)
    fun available(cust: Int?, cp: SCoupon) = cust != null && !expired(cp) &&
        claims.none { it.customer == cust && it.coupon === cp && it.used } &&
        (cp.auto || claims.any { it.customer == cust && it.coupon === cp })
    fun couponJson(cp: SCoupon?, c: SCur, usable: Boolean = true) = if (cp == null) mapOf(
        "Name" to "", "DiscountLevel" to "", "DiscountPrice" to "", "CouponChannels" to listOf<Int>(),
        "CouponId" to 0, "isUsable" to 0, "store_id" to 0) else mapOf(
        "Name" to cp.title, "DiscountLevel" to fmt(conv(cp.level, c)), "DiscountPrice" to fmt(conv(cp.off, c)),
        "CouponChannels" to cp.channels, "CouponId" to cp.id, "isUsable" to (if (usable) 1 else 0), "store_id" to cp.store)
    fun detailCoupon(cp: SCoupon) = mapOf(
        "coupon_id" to cp.id, "skus" to cp.skus.map { "$it" }, "brief" to cp.brief, "description" to cp.description,
        "imgUrl" to abs("/img/coupon-${cp.id}.png"), "LinkUrl" to "", "expires" to date(t0 + cp.days * DAY))
    fun detailCoupons(list: List<SCoupon>) =
        mapOf("manual" to list.filter { !it.auto }.map { detailCoupon(it) }, "auto" to list.filter { it.auto }.map { detailCoupon(it) })
    fun tagged(tag: String) = seed.coupons.filter { it.tags.contains(tag) && !expired(it) }
    fun lineCoupons(cust: Int?, l: Line, c: SCur) = seed.coupons.filter {
        isProductCoupon(it) && (it.store == 0 || it.store == l.prod.store) && (it.skus.isEmpty() || it.skus.contains(l.prod.id)) && available(cust, it)
    }.map { couponJson(it, c, conv(unit(l.sku, l.qty), c) * l.qty >= conv(it.level, c)) }
    fun storeCoupons(cust: Int?, store: Int, lines: List<Line>, c: SCur): List<Map<String, Any>> {
        val sub = lines.filter { it.prod.store == store && it.checked == 1 }.sumOf { conv(unit(it.sku, it.qty), c) * it.qty }
        return seed.coupons.filter { it.channels.contains(2) && (it.store == 0 || it.store == store) && available(cust, it) }
            .map { couponJson(it, c, sub >= conv(it.level, c)) }
    }

    // ---- cart
    fun owner(cid: String, gid: String): String {
        if (cid.isNotEmpty() && gid.isNotEmpty()) {
            for (l in cart.filter { it.owner == gid }) {
                cart.remove(l)
                val mine = cart.firstOrNull { it.owner == cid && it.sku === l.sku }
                if (mine != null) mine.qty += l.qty else cart.add(Line(cid, l.sku, l.qty, l.ship, l.checked))
            }
        }
        return cid.ifEmpty { gid }
    }
    fun linesOf(owner: String) = cart.filter { it.owner == owner }
    fun count(owner: String) = linesOf(owner).size
    fun attrsDesc(s: Sku) = s.opts.map { "${it.attr}: ${it.value}" }

    fun productInfo(l: Line, c: SCur, country: String, coupons: Boolean): Map<String, Any> {
        val p = l.prod
        val ship = shipOf(p, l.ship, country, c)
        val cust = l.owner.toIntOrNull()
        return mapOf(
            "AttrsDesc" to attrsDesc(l.sku), "Currency" to c.code, "ProductID" to "${p.id}", "ProductImg" to img(p),
            "ProductPrice" to fmt(conv(unit(l.sku, l.qty), c)), "ProductTitle" to p.title, "SkuID" to "${l.sku.id}",
            "StoreID" to p.store, "StoreName" to storeName(p.store), "Qty" to l.qty,
            "coupon" to (if (coupons) lineCoupons(cust, l, c) else listOf()),
            "isUsedCoupon" to mapOf("DiscountInfo" to couponJson(coupon(l.coupon), c)),
            "IsHasInventory" to (if (l.sku.stock > 0 && onSale(p)) 1 else 0), "ShippingMoel" to (ship?.first ?: l.ship),
            "ShippingFee" to fmt(ship?.second ?: 0.0), "ShippingFeeType" to (ship?.third ?: 0),
            "ShippModelStatusType" to (if (ship == null) 3 else 0), "IsChecked" to l.checked,
            "encumbrance" to (if ("overweight" in p.flags) 1 else 0)
        )
    }
    fun cartJson(lines: List<Line>, applied: Map<Int, Int>, c: SCur, country: String, coupons: Boolean): Map<String, Any> {
        val cust = lines.firstOrNull()?.owner?.toIntOrNull()
        val data = ArrayList<Map<String, Any>>()
        for ((store, ls) in lines.groupBy { it.prod.store }) data.add(mapOf(
            "Coupon" to (if (coupons) storeCoupons(cust, store, lines, c) else listOf()), "ProductInfo" to ls.map { productInfo(it, c, country, coupons) },
            "StoreInfo" to mapOf("StoreId" to store, "StoreName" to storeName(store)),
            "isUsedCoupon" to mapOf("DiscountInfo" to couponJson(applied[store]?.let { coupon(it) }, c))
        ))
        return mapOf("data" to data, "currencyCode" to c.symbol)
    }

    // ---- orders
    /** One order per store, all under one master number, priced as the checkout screen shows them. */
    fun makeOrders(cust: Int, lines: List<Line>, applied: Map<Int, Int>, addr: Addr, c: SCur, time: Long = now()): List<Order> {
        val master = "MO${next()}"
        return lines.groupBy { it.prod.store }.map { (store, ls) ->
            var goods = 0.0; var ship = 0.0; var discount = 0.0
            val used = ArrayList<SCoupon>()
            val items = ls.map { l ->
                val price = conv(unit(l.sku, l.qty), c)
                val s = shipOf(l.prod, l.ship, addr.CountryCode, c) ?: fail("${l.prod.title} cannot be shipped to ${addr.Country}")
                goods += price * l.qty
                if (s.third == 2) ship += s.second
                coupon(l.coupon)?.let { discount += conv(it.off, c); used.add(it) }
                Item(l.prod.id, l.sku.id, fmt(price), l.prod.title, img(l.prod), l.qty, attrsDesc(l.sku).joinToString(", "),
                    fmt(if (s.third == 2) s.second else 0.0), s.first)
            }
            applied[store]?.let { coupon(it) }?.let { discount += conv(it.off, c); used.add(it) }
            for (cp in used) (claims.firstOrNull { it.customer == cust && it.coupon === cp } ?: Claim(cust, cp, true).also { claims.add(it) }).used = true
            val id = next()
            Order(id, "SO$id", master, cust, store, 100, 0, time, items, addr, c, goods, ship, discount, ls.map { it.sku to it.qty })
                .also { orders.add(it) }
        }
    }
    fun ordersOf(cust: Int) = orders.filter { it.customer == cust && !it.deleted }.sortedByDescending { it.created }
    fun ordersBy(cust: Int, number: String) =
        ordersOf(cust).filter { it.number == number || it.master == number }.ifEmpty { fail("Order not found") }
    /** The orders a payment of [number] covers: that order, or every order of that master number. */
    fun ordersPaidBy(number: String) = orders.filter { it.number == number || it.master == number }
    fun orderJson(o: Order) = mapOf(
        "order_id" to o.id, "order_number" to o.number, "order_master_number" to o.master, "store_id" to o.store,
        "transaction_id" to o.txn, "store_name" to storeName(o.store), "order_status" to o.status,
        "goods_count" to o.items.sumOf { it.product_nums }, "grand_total" to fmt(o.total), "goods_total" to fmt(o.goods),
        "discount_total" to fmt(o.discount), "shipping_fee" to fmt(o.ship), "currency_value" to o.cur.symbol,
        "currency_code" to o.cur.code, "order_branch_status" to o.branch, "create_on" to o.created, "item" to o.items,
        "shipping_address" to o.address
    )
    fun notify(cust: Int, o: Order, title: String, body: String) =
        notes.add(Note(next(), cust, 4, o.id, title, body, "", "", o.number, now()))
    fun pendingPoints(cust: Int) = ordersOf(cust).filter { it.status in 200..700 }.sumOf { (it.total / it.cur.rate).toInt() }

    fun colorOf(name: String): Int {
        val m = Regex("^([po])(\\d+)-(\\d+)").find(name)
        val p = m?.let { products[it.groupValues[2].toInt()] }
        val opt = if (p == null) null else if (m.groupValues[1] == "o") optName(p, m.groupValues[3]) else firstColor(p)
        return COLORS[opt?.lowercase()] ?: PALETTE[Math.floorMod(name.hashCode(), PALETTE.size)]
    }
    fun optName(p: SProd, id: String) = p.attrs.withIndex().flatMap { (ai, a) -> a.drop(1).mapIndexed { oi, o -> optId(ai, oi) to o } }
        .firstOrNull { it.first == id }?.second
    fun firstColor(p: SProd) = colors(p).firstOrNull()
    fun colors(p: SProd) = p.attrs.firstOrNull { it[0] == "Color" }?.drop(1)?.map { it.lowercase() } ?: listOf()

    companion object {
        const val DAY = 86400L
        fun now() = System.currentTimeMillis() / 1000
        fun fmt(v: Double) = String.format(Locale.US, "%.2f", v)
        fun date(sec: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(sec * 1000))
        fun optId(ai: Int, oi: Int) = "${(ai + 1) * 100 + oi + 1}"
        fun num(v: Any?) = (v as? Number)?.toInt() ?: v.toString().toDoubleOrNull()?.toInt() ?: 0
        fun <T> List<T>.page(p: Int, size: Int) = drop((p.coerceAtLeast(1) - 1) * size).take(size)
        val COLORS = mapOf(
            "black" to 0x222222, "white" to 0xF5F5F5, "red" to 0xD32F2F, "blue" to 0x1976D2, "green" to 0x388E3C,
            "yellow" to 0xFBC02D, "orange" to 0xF57C00, "purple" to 0x7B1FA2, "pink" to 0xE91E63, "gray" to 0x9E9E9E,
            "brown" to 0x6D4C41, "silver" to 0xC0C0C0
        )
        val PALETTE = COLORS.values.toList()
    }
}
