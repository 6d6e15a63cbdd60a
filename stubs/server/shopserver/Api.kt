// The shop server's replacement (for running and testing the app on this machine): one handler per
// path of the app's ApiService, each answering from the request and the state in Shop.
package shopserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import shopserver.Shop.Companion.DAY
import shopserver.Shop.Companion.fmt
import shopserver.Shop.Companion.now
import shopserver.Shop.Companion.page
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

typealias Handler = Shop.(Req) -> Any?

private fun Shop.curOf(r: Req) = cur(r.s("currency", "Currency"))
private fun countryOf(r: Req) = r.s("country", "Country", "ShipTo", "ShippToCountry").ifEmpty { "US" }
private fun Shop.spu(r: Req, vararg keys: String) = products[r.i(*keys)] ?: fail("Product not found")

/** Product lists: one sort key set to "true" (sales when none), pages of 40. */
private fun Shop.productList(ps: List<SProd>, r: Req, remaining: Long = 0, size: Int = 40): Map<String, Any> {
    val sorted = when {
        r.s("priceSort") == "true" -> ps.sortedBy { lowPrice(it) }
        r.s("addTimeSort") == "true" -> ps.sortedBy { it.days }
        r.s("reviewCount") == "true" -> ps.sortedByDescending { reviewsOf(it.id).size }
        else -> ps.sortedByDescending { it.sales }
    }
    val c = curOf(r)
    return mapOf("remainingTime" to remaining, "data" to sorted.page(r.i("page"), size).map { productJson(it, c, r.s("word")) })
}

private fun Shop.related(spus: List<Int>, r: Req): List<Map<String, Any>> {
    val own = spus.mapNotNull { products[it] }
    val leaves = own.map { it.cat }.toSet()
    val tops = own.map { catPath(it.cat).first() }.toSet()
    return listed().filter { it.id !in spus }
        .sortedWith(compareByDescending<SProd> { it.cat in leaves }.thenByDescending { catPath(it.cat).first() in tops }.thenByDescending { it.sales })
        .take(10).map { productJson(it, curOf(r)) }
}

private fun Shop.topCats() = seed.categories.filter { it.pid == 0 }

/** Flash sessions, timed from the server's start: 3 selling (start_time = seconds left), 5 coming, 7 ended. */
private fun Shop.sessions() = seed.flash.map { f ->
    val start = t0 + f.from * 3600L
    val end = t0 + f.to * 3600L
    val n = now()
    when {
        n < start -> mapOf("_id" to f.id, "status" to 5, "start_time" to SimpleDateFormat("HH:mm", Locale.US).format(Date(start * 1000)))
        n < end -> mapOf("_id" to f.id, "status" to 3, "start_time" to "${end - n}")
        else -> mapOf("_id" to f.id, "status" to 7, "start_time" to "Ended")
    }
}

private fun Shop.userJson(c: Customer) = mapOf(
    "ID" to "${c.id}", "UserName" to "${c.first} ${c.last}".trim().ifEmpty { c.email.substringBefore('@') },
    "FirstName" to c.first, "LastName" to c.last, "Gender" to c.gender, "PhotoPath" to c.photo,
    "Birthday" to c.birthday, "email" to c.email
)

private fun Shop.banners(place: String) = seed.banners.filter { it.place == place }.map {
    mapOf("ActiveID" to "${it.id}", "PhoneImg" to abs("/img/banner-${it.id}.png"), "LinkUrl" to it.link, "Name" to it.name, "LinkType" to it.type)
}

private fun Shop.skuOf(r: Req) = sku(r.s("ProductID", "product_id"), r.s("SkuID", "sku_id"))
private fun Shop.cartOwner(r: Req) = owner(r.s("CustomerId"), r.s("GuestId")).ifEmpty { fail("No customer or guest id") }
private fun Shop.line(owner: String, r: Req) = linesOf(owner).firstOrNull { it.sku === skuOf(r) } ?: fail("This item is not in your cart")
private fun Shop.clearCoupons(owner: String) {
    linesOf(owner).forEach { it.coupon = 0 }
    storeCoupon.keys.removeAll { it.startsWith("$owner:") }
}
private fun checkStock(s: Sku, qty: Int) {
    if (s.prod.status != 1 && s.prod.status != 5) fail("This product is no longer available")
    if (qty < 1) fail("Please choose a quantity")
    if (qty > s.stock) fail(if (s.stock == 0) "This item is out of stock" else "Only ${s.stock} left in stock")
}

private fun Shop.tokenFor(number: String): String {
    val t = "PT" + Random.nextLong(1L shl 40, 1L shl 44).toString(16)
    tokens[t] = PayToken(number)
    return t
}

/** Epoch seconds from "", epoch seconds/millis, "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" (a bare end date takes the whole day). */
private fun time(s: String, end: Boolean): Long? {
    if (s.isEmpty()) return null
    s.toLongOrNull()?.let { return if (it > 100000000000L) it / 1000 else it }
    for (f in listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")) {
        val t = try { SimpleDateFormat(f, Locale.US).parse(s).time / 1000 } catch (e: Exception) { continue }
        return if (end && f.length == 10) t + DAY - 1 else t
    }
    return null
}
private fun inPeriod(t: Long, r: Req) =
    (time(r.s("create_on_start"), false)?.let { t >= it } ?: true) && (time(r.s("create_on_end"), true)?.let { t <= it } ?: true)

private fun statusMatch(o: Order, status: String) = when (status) {
    "", "0" -> true
    "400" -> o.status in listOf(200, 400, 500)
    "600" -> o.status in listOf(600, 700)
    "1800" -> o.status in listOf(1600, 1700, 1800)
    else -> "${o.status}" == status
}

private fun Shop.reasons(key: String) = seed.reasons[key] ?: listOf()
private fun Shop.reasonName(key: String, index: Int) = reasons(key).getOrNull(index)?.get("en_name")?.toString() ?: "Other"
private fun Shop.afterSaleJson(a: AfterSale) = mapOf(
    "after_sale_id" to a.id, "type" to a.type, "status" to a.status, "add_time" to a.time,
    "goods_count" to a.items.sumOf { it.product_nums }, "order_id" to "${a.order.id}", "type_str" to a.typeStr,
    "status_str" to a.statusStr, "currency_value" to a.order.cur.symbol, "item" to a.items
)
private val COMPLAINT_STATUS = listOf("All statuses", "Processing", "Resolved", "Closed")

private fun Shop.noteJson(n: Note, cust: Int) = mapOf(
    "id" to n.id, "complex_id" to n.complex, "type" to n.type, "is_read" to (if (read.contains("$cust:${n.id}") || read.contains("0:${n.id}")) 1 else 0),
    "body" to n.body, "add_time" to n.time, "class_name" to n.cls, "title" to n.title, "order_number" to n.orderNumber,
    "activity_url" to n.url, "activity_img" to (if (n.type == 3) abs("/img/note-${n.id}.png") else "")
)

/** Every string value in a JSON tree, and every object in it. */
private fun walk(e: com.google.gson.JsonElement?, strings: MutableList<String>, objects: MutableList<JsonObject>) {
    when {
        e == null -> {}
        e.isJsonObject -> { objects.add(e.asJsonObject); e.asJsonObject.entrySet().forEach { walk(it.value, strings, objects) } }
        e.isJsonArray -> e.asJsonArray.forEach { walk(it, strings, objects) }
        e.isJsonPrimitive -> {
            val v = e.asString
            strings.add(v)
            if (v.trimStart().startsWith("{") || v.trimStart().startsWith("[")) {
                try { walk(com.google.gson.JsonParser.parseString(v), strings, objects) } catch (x: Exception) {}
            }
        }
    }
}
private fun JsonObject.str(k: String) = get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

val ROUTES: Map<String, Handler> = HashMap<String, Handler>().apply {
    fun on(path: String, h: Handler) = put(path.lowercase(), h)

    // ---- users
    on("/user/logout/json") { "" }
    on("/app/Customer/LoginForToken") { r ->
        val c = customers.values.firstOrNull { it.email.equals(r.s("AccountName"), true) } ?: fail("No account uses this email")
        if (c.password != r.s("Password")) fail("The password is wrong")
        userJson(c)
    }
    on("/app/Customer/registerCustomer") { r ->
        val email = r.s("Email")
        if (!email.contains("@")) fail("Please enter a valid email")
        if (customers.values.any { it.email.equals(email, true) }) fail("This email is already registered")
        if (r.s("Password").length < 6) fail("The password needs at least 6 characters")
        val c = Customer(next(), email, r.s("Password"), r.s("FirstName"), r.s("LastName"))
        customers[c.id] = c
        userJson(c)
    }
    on("/app/users/passwordFind") { r ->
        val c = customers.values.firstOrNull { it.email.equals(r.s("Email"), true) } ?: fail("No account uses this email")
        c.code = "%06d".format(Random.nextInt(1000000))
        println("[shop-server] password reset code for ${c.email}: ${c.code}")
        Env(mapOf("CustomerID" to c.id), "A verification code has been sent to ${c.email}")
    }
    on("/app/users/verifyUserCode") { r ->
        val c = customers[r.i("CustomerID")] ?: fail("No account found")
        if (!c.email.equals(r.s("Email"), true) || c.code.isEmpty() || c.code != r.s("VerificationCode")) fail("The verification code is wrong")
        if (r.s("Password").length < 6) fail("The password needs at least 6 characters")
        c.password = r.s("Password")
        c.code = ""
        Env("", "Your password has been changed")
    }
    on("/app/Customer/saveProfile") { r ->
        val c = customerOr(r.s("ID"))
        c.first = r.s("FirstName"); c.last = r.s("LastName"); c.gender = r.s("Gender")
        c.birthday = r.s("Birthday"); c.photo = r.s("PhotoPath")
        userJson(c)
    }
    on("/app/Customer/changePassword") { r ->
        val c = customerOr(r.s("ID"))
        if (c.password != r.s("Old_Password")) fail("The old password is wrong")
        if (r.s("New_Password").length < 6) fail("The password needs at least 6 characters")
        c.password = r.s("New_Password")
        Env("", "Your password has been changed")
    }
    on("/app/users/changeEmail") { r ->
        val c = customerOr(r.s("CustomerID"))
        val email = r.s("email")
        if (c.password != r.s("Password")) fail("The password is wrong")
        if (!email.contains("@")) fail("Please enter a valid email")
        if (customers.values.any { it !== c && it.email.equals(email, true) }) fail("This email is already registered")
        c.email = email
        Env("", "Your email has been changed")
    }
    on("/app/users/setRegId") { r -> customerOr(r.s("CustomerID")).let { regIds[it.id] = r.s("RegId") }; r.s("RegId") }
    on("/app/Subscribe/index") { r -> if (customerOr(r.s("customer_id")).subscribed) 1 else 0 }
    on("/app/Subscribe/addSubscribe") { r -> customerOr(r.s("customer_id")).subscribed = true; Env("", "Subscribed") }
    on("/app/Subscribe/cancelSubscribe") { r -> customerOr(r.s("customer_id")).subscribed = false; Env("", "Unsubscribed") }
    on("/admin/Reports/addReports") { r ->
        if (r.s("reason").isEmpty()) fail("Please write your suggestion")
        reports.add(listOf("customer_id", "customer_name", "report_type", "email", "reason").associateWith { r.s(it) })
        Env("", "Thank you for your suggestion")
    }
    on("/app/Common/version") { mapOf("version_update" to versionUpdate) }

    // ---- home, catalogue, search
    on("/app/common/getHomeData") { banners("float") }
    on("/app/Product/getNewBanner") { banners("new") }
    on("/app/index/getCategoryTopData") {
        topCats().map { c ->
            mapOf("classId" to "${c.id}", "name" to c.title, "imgUrl" to abs("/img/cat-${c.id}.png"),
                "product_img" to listed().filter { inCat(it, c.id) }.sortedByDescending { it.sales }.take(3).map { img(it) })
        }
    }
    on("/app/index/getTopProduct") { r -> listed().filter { "top" in it.flags }.sortedByDescending { it.sales }.map { productJson(it, curOf(r)) } }
    on("/app/index/getFlashDealsV2") { r ->
        val s = sessions().firstOrNull { it["status"] == 3 }
        val ps = if (s == null) listOf() else listed().filter { it.flash == s["_id"] }
        productList(ps, r, (s?.get("start_time") as String?)?.toLong() ?: 0)
    }
    on("/app/BaseConfig/getHotSearchWords") { seed.hotWords }
    on("/app/index/indexCoupnoInfo") {
        mapOf("coupons" to tagged("home").map { detailCoupon(it) }, "login" to detailCoupon(tagged("login").first()),
            "notLogin" to detailCoupon(tagged("notLogin").first()))
    }
    on("/app/Product/getNewCoupon") { mapOf("coupon" to detailCoupons(tagged("new"))) }
    on("/app/Product/getNewcategories") { topCats().filter { c -> listed().any { "new" in it.flags && inCat(it, c.id) } }.map { catJson(it) } }
    on("/app/product/getNewArrivalsLists") { r -> productList(listed().filter { "new" in it.flags && inCat(it, r.i("category")) }, r) }
    on("/app/productClass/index") { r -> seed.categories.filter { it.pid == r.i("pid") }.map { catJson(it) } }
    on("/app/productClass/getClass") { r -> seed.categories.filter { it.pid == r.i("pid") }.map { catJson(it) } }
    on("/app/product/getCategroyPageList") { r -> productList(listed().filter { inCat(it, r.i("lastCategory")) }, r) }
    on("/app/product/getMvpLists") { r -> productList(listed().filter { "mvp" in it.flags && inCat(it, r.i("firstCategory")) }, r) }
    on("/app/product/getTopSellerLists") { r -> productList(listed().filter { it.sales > 0 && inCat(it, r.i("firstCategory")) }, r) }
    on("/walle/select") { r -> Raw(productList(listed().filter { matches(it, r.s("word")) }, r)) }
    on("/app/ProductActivity/getActivityTitle") {
        val flash = listed().filter { it.flash != 0 }
        mapOf("title" to sessions(), "coupon" to detailCoupons(tagged("flash")),
            "categories" to topCats().filter { c -> flash.any { inCat(it, c.id) } }.map { catJson(it) })
    }
    on("/app/ProductActivity/getActivityProductV2") { r ->
        val s = sessions().firstOrNull { it["_id"] == r.i("activity_id") } ?: fail("This activity has ended")
        productList(listed().filter { it.flash == r.i("activity_id") && inCat(it, r.i("firstCategory")) }, r,
            if (s["status"] == 3) (s["start_time"] as String).toLong() else 0)
    }

    // ---- product detail
    on("/app/product/getBaseSpuInfo") { r ->
        val p = spu(r, "spu")
        val c = curOf(r)
        val low = productJson(p, c)
        val rs = reviewsOf(p.id)
        mapOf(
            "currencyCode" to c.code, "currencyCodeSymbol" to c.symbol, "ProductStatus" to p.status,
            "AvgRating" to (if (rs.isEmpty()) 0 else Math.round(rs.map { it.rating }.average()).toInt()),
            "WishCount" to p.wishes + wishes.count { it.spu == p.id }, "CategoryPath" to catPath(p.cat).joinToString(","),
            "ProductAttributes" to "<ul><li>Store: ${storeName(p.store)}</li><li>Category: ${cats[p.cat]?.title}</li></ul>",
            "StoreID" to p.store, "BrandId" to p.brand, "Title" to p.title, "LowPrice" to low["LowPrice"],
            "HightPrice" to low["HightPrice"], "OriginalLowPrice" to low["OriginalLowPrice"], "OriginalHightPrice" to low["OriginalHightPrice"],
            "ProductImg" to (1..3).map { abs(img(p, it)) },
            "Skus" to skusOf(p).map { s ->
                mapOf("_id" to s.id, "SalesPrice" to fmt(conv(s.price, c)), "Inventory" to s.stock,
                    "SalesAttrs" to s.opts.map { mapOf("name" to it.attr, "optionId" to it.id, "option_id" to it.id, "value" to it.value, "customValue" to "", "defaultValue" to it.value) },
                    "BulkRateSet" to (if (p.bulk > 0) mapOf("Discount" to 0.1, "SalesPrice" to fmt(conv(s.price * 0.9, c)), "Batches" to p.bulk) else null))
            },
            "AttrList" to p.attrs.mapIndexed { ai, a ->
                mapOf("name" to a[0], "attr" to a.drop(1).mapIndexed { oi, o ->
                    val id = Shop.optId(ai, oi)
                    mapOf("option_id" to id, "option_name" to o, "img" to (if (a[0] == "Color") "/img/o${p.id}-$id.png" else ""), "isSelect" to false)
                })
            }
        )
    }
    on("/app/product/getSupOverview") { r ->
        val p = spu(r, "spu")
        mapOf("Descriptions" to "<h4>${p.title}</h4><p>${p.desc}</p>" + p.attrs.joinToString("") { "<p>${it[0]}: ${it.drop(1).joinToString(", ")}</p>" })
    }
    on("/reviews/Reviews/getReviewsList") { r ->
        val rs = reviewsOf(spu(r, "product_id").id)
        mapOf("total" to rs.size, "data" to rs.page(r.i("page"), 20).map {
            val rating = fmt(it.rating)
            mapOf("rating" to rating, "overall_rating" to rating, "addTime" to it.time, "add_time" to it.time, "customerName" to it.name,
                "customer_name" to it.name, "content" to it.content, "imgs" to it.imgs)
        })
    }
    on("/app/ProductExtension/getRelatedProducts") { r -> related(listOf(spu(r, "product_id").id), r) }
    on("/app/ProductExtension/getCartRelatedProduct") { r -> related(r.s("product_id").split(',').mapNotNull { it.trim().toIntOrNull() }, r) }
    on("/app/productExtension/getProductViewHistory") { r ->
        r.s("spu").split(',').mapNotNull { products[it.trim().toIntOrNull() ?: -1] }.map { productJson(it, curOf(r)) }
    }
    on("/app/productExtension/getRecommend") { r ->
        val mine = linesOf(r.s("CustomerId")).map { it.prod.id }
        productList(listed().filter { it.id !in mine }, r, size = 10)["data"]
    }
    on("/app/productActivity/getSellerCoupon") { r ->
        val spu = r.i("spu")
        detailCoupons(seed.coupons.filter { it.store == r.i("store_id") && !expired(it) && (it.skus.isEmpty() || spu in it.skus) })
    }
    on("/app/Cart/getShipModel") { r -> methods(skuOf(r).prod, countryOf(r), curOf(r)) }

    // ---- wish lists
    on("/app/MyWish/isWish") { r -> if (wishes.any { it.owner == r.s("CustomerID") && it.spu == r.i("SPU") }) "true" else "false" }
    on("/app/MyWish/addWish") { r ->
        val owner = r.s("CustomerID").ifEmpty { fail("Please log in first") }
        val p = spu(r, "SPU")
        val g = groups.firstOrNull { it.owner == owner && it.id == r.i("group_id") }
            ?: groups.firstOrNull { it.owner == owner && r.i("group_id") == 0 }
            ?: if (r.i("group_id") == 0) WishGroup(next(), owner, "My Wish List").also { groups.add(it) } else fail("Wish list not found")
        if (wishes.none { it.owner == owner && it.spu == p.id && it.group == g.id }) wishes.add(Wish(owner, p.id, g.id, r.s("PriceWhenAdded")))
        Env("", "Added to ${g.name}")
    }
    on("/app/MyWish/delWish") { r -> wishes.removeAll { it.owner == r.s("CustomerID") && it.spu == r.i("SPU") }; Env("", "Removed from your wish list") }
    on("/app/Group/index") { r ->
        groups.filter { it.owner == r.s("customer_id") }.map { g ->
            val ws = wishes.filter { it.group == g.id }.reversed()
            mapOf("id" to g.id, "count" to ws.size, "group_name" to g.name, "img" to ws.take(3).mapNotNull { products[it.spu] }.map { img(it) })
        }
    }
    on("/app/Group/add") { r ->
        val name = r.s("group_name").ifEmpty { fail("Please name the wish list") }
        WishGroup(next(), r.s("customer_id").ifEmpty { fail("Please log in first") }, name).also { groups.add(it) }.id
    }
    on("/app/Group/save") { r ->
        val g = groups.firstOrNull { it.owner == r.s("customer_id") && it.id == r.i("group_id") } ?: fail("Wish list not found")
        g.name = r.s("group_name").ifEmpty { fail("Please name the wish list") }
        Env("", "Saved")
    }
    on("/app/Group/del") { r ->
        if (!groups.removeAll { it.owner == r.s("customer_id") && it.id == r.i("group_id") }) fail("Wish list not found")
        wishes.removeAll { it.group == r.i("group_id") }
        Env("", "Deleted")
    }
    on("/app/Group/getWishList") { r ->
        wishes.filter { it.owner == r.s("customer_id") && it.group == r.i("group_id") }.reversed()
            .mapNotNull { products[it.spu] }.map { productJson(it, curOf(r)) }
    }

    // ---- cart
    on("/app/Cart/getCartCount") { r -> Env("", count = count(r.s("CustomerId"))) }
    on("/app/Cart/add") { r ->
        val owner = r.s("CustomerId").ifEmpty { fail("No customer or guest id") }
        val s = skuOf(r)
        val l = linesOf(owner).firstOrNull { it.sku === s }
        checkStock(s, r.i("Qty") + (l?.qty ?: 0))
        if (l != null) l.qty += r.i("Qty")
        else cart.add(Line(owner, s, r.i("Qty"), r.s("ShippingService").ifEmpty { seed.shipping[0].service }))
        Env("", nums = count(owner))
    }
    on("/app/Cart/getCart") { r ->
        val owner = cartOwner(r)
        cartJson(linesOf(owner), storeCoupon.filterKeys { it.startsWith("$owner:") }.mapKeys { it.key.substringAfter(':').toInt() },
            curOf(r), countryOf(r), true)
    }
    on("/app/Cart/isCheck") { r ->
        val owner = cartOwner(r)
        val states = r.obj?.getAsJsonArray("Data")?.map { it.asJsonObject } ?: listOf()
        for (st in states) linesOf(owner).firstOrNull { "${it.sku.id}" == st.str("sku_id") }?.checked = if (st.str("is_check") == "1") 1 else 0
        clearCoupons(owner)
        val c = curOf(r)
        val cust = customer(owner)?.id
        val lines = linesOf(owner)
        mapOf("data" to lines.filter { l -> states.any { it.str("sku_id") == "${l.sku.id}" } }.flatMap { lineCoupons(cust, it, c) },
            "Coupon" to storeCoupons(cust, states.firstOrNull()?.str("store_id")?.toIntOrNull() ?: 0, lines, c))
    }
    on("/app/Cart/changeProductNums") { r ->
        val owner = cartOwner(r)
        val l = line(owner, r)
        checkStock(l.sku, r.i("Qty"))
        l.qty = r.i("Qty")
        val c = curOf(r)
        val ship = shipOf(l.prod, r.s("ShipModel").ifEmpty { l.ship }, countryOf(r), c)
        val changed = ship != null && r.s("ShipModel").isNotEmpty() && ship.first != r.s("ShipModel")
        if (ship != null) l.ship = ship.first
        clearCoupons(owner)
        val cust = customer(owner)?.id
        mapOf("product_price" to fmt(conv(unit(l.sku, l.qty), c)), "shipping_free" to fmt(ship?.second ?: 0.0),
            "ShippingFee" to (ship?.third ?: 0), "shipping_model" to l.ship,
            "ShippingDays" to (seed.shipping.firstOrNull { it.service == l.ship }?.days ?: ""),
            "ShippModelStatusType" to (if (ship == null) 3 else 0),
            "ShippModelChangeMsg" to (if (changed) "The shipping method was changed to ${l.ship}" else ""),
            "coupon" to mapOf("sellerCoupon" to storeCoupons(cust, l.prod.store, linesOf(owner), c), "skuCoupon" to lineCoupons(cust, l, c)))
    }
    on("/app/Cart/changeShipModel") { r ->
        val owner = cartOwner(r)
        val s = skuOf(r)
        val set = checkout["$owner:${if (r.s("IsBuyNow") == "1") 1 else 0}"]?.lines ?: listOf()
        val lines = (linesOf(owner) + set).filter { it.sku === s }.ifEmpty { fail("This item is not in your cart") }
        val m = methods(s.prod, countryOf(r), curOf(r)).firstOrNull { it["ShippingService"] == r.s("ShipModel") }
            ?: fail("This shipping method is not available")
        lines.forEach { it.ship = r.s("ShipModel") }
        m
    }
    on("/app/Cart/useCoupon") { r ->
        val owner = cartOwner(r)
        val cust = customerOr(r.s("CustomerId")).id
        val cp = coupon(r.i("CouponId"))?.takeIf { available(cust, it) } ?: fail("This coupon cannot be used")
        val c = curOf(r)
        val store = r.i("StoreId")
        if (r.s("ProductID").isNotEmpty()) {
            val l = line(owner, r)
            if (!isProductCoupon(cp) || lineCoupons(cust, l, c).none { it["CouponId"] == cp.id && it["isUsable"] == 1 }) fail("This coupon cannot be used for this item")
            l.coupon = cp.id
            storeCoupon.remove("$owner:${l.prod.store}")
        } else {
            if (storeCoupons(cust, store, linesOf(owner), c).none { it["CouponId"] == cp.id && it["isUsable"] == 1 }) fail("The order does not reach this coupon's minimum")
            storeCoupon["$owner:$store"] = cp.id
            linesOf(owner).filter { it.prod.store == store }.forEach { it.coupon = 0 }
        }
        couponJson(cp, c)
    }
    on("/app/Cart/removeFromCart") { r ->
        val owner = cartOwner(r)
        val gone = r.obj?.getAsJsonArray("SkuInfo")?.map { it.asJsonObject.str("SkuId") } ?: listOf()
        cart.removeAll { it.owner == owner && "${it.sku.id}" in gone }
        mapOf("cartNums" to count(owner))
    }

    // ---- checkout, orders, payment
    on("/app/Cart/goToCheckOut") { r ->
        val owner = cartOwner(r)
        val lines = (r.obj?.getAsJsonArray("Skus") ?: fail("Please choose the items to buy")).map { e ->
            val o = e.asJsonObject
            val s = sku(o.str("ProductID"), o.str("SkuID"))
            val l = linesOf(owner).firstOrNull { it.sku === s } ?: fail("${s.prod.title} is no longer in your cart")
            val qty = o.str("Qty").toDoubleOrNull()?.toInt() ?: l.qty
            checkStock(s, qty)
            Line(owner, s, qty, o.str("ShipModel").ifEmpty { l.ship }, 1, l.coupon)
        }.ifEmpty { fail("Please choose the items to buy") }
        val stores = lines.map { it.prod.store }
        checkout["$owner:0"] = CheckoutSet(lines, storeCoupon.filterKeys { it.startsWith("$owner:") }
            .mapKeys { it.key.substringAfter(':').toInt() }.filterKeys { it in stores })
        ""
    }
    on("/app/Checkout/addToCartBuyNow") { r ->
        val owner = r.s("CustomerId", "GuestId").ifEmpty { fail("No customer or guest id") }
        val s = skuOf(r)
        checkStock(s, r.i("Qty"))
        checkout["$owner:1"] = CheckoutSet(listOf(Line(owner, s, r.i("Qty"), r.s("ShippingService").ifEmpty { seed.shipping[0].service })), mapOf())
        ""
    }
    on("/app/Checkout/get") { r ->
        val set = checkout["${r.s("CustomerId", "GuestId")}:${if (r.s("IsBuyNow") == "1") 1 else 0}"] ?: fail("Nothing to check out")
        cartJson(set.lines, set.storeCoupons, curOf(r), countryOf(r), false)
    }
    on("/app/order/placeOrder") { r ->
        val cust = customerOr(r.s("customer_id"))
        val buyNow = r.s("IsBuyNow") == "1"
        val key = "${cust.id}:${if (buyNow) 1 else 0}"
        val set = checkout[key] ?: fail("Nothing to check out")
        val addr = addresses.firstOrNull { it.CustomerID == cust.id && "${it.AddressID}" == r.s("customer_address_id") }
            ?: fail("Please choose a shipping address")
        set.lines.forEach { checkStock(it.sku, it.qty) }
        val made = makeOrders(cust.id, set.lines, set.storeCoupons, addr, curOf(r))
        set.lines.forEach { it.sku.stock -= it.qty }
        if (!buyNow) {
            cart.removeAll { l -> l.owner == "${cust.id}" && set.lines.any { it.sku === l.sku } }
            set.storeCoupons.keys.forEach { storeCoupon.remove("${cust.id}:$it") }
        }
        checkout.remove(key)
        made.forEach { notify(cust.id, it, "Order placed", "Your order ${it.number} is waiting for payment.") }
        tokenFor(made.first().master)
    }
    on("/app/Checkout/getPayTypeV2") { r ->
        seed.payTypes.filter { t -> (t["countries"] as? List<*>)?.contains(countryOf(r).uppercase()) ?: true }.map { t ->
            t.filterKeys { it != "countries" } + ("BankList" to (t["BankList"] as List<*>).map { b ->
                (b as Map<*, *>) + ("img" to abs("/img/" + b["img"]))
            })
        }
    }
    on("/app/order/repetitionPay") { r ->
        val os = ordersPaidBy(r.s("OrderNumber")).filter { !it.deleted }
        if (os.isEmpty() || os.any { it.status != 100 }) fail("This order cannot be paid")
        tokenFor(r.s("OrderNumber"))
    }
    on("/app/order/payOrder") { r ->
        val strings = ArrayList<String>()
        val objects = ArrayList<JsonObject>()
        walk(r.json, strings, objects)
        if (r.json == null) strings.addAll(Regex("[A-Za-z0-9]+").findAll(r.text).map { it.value })
        val tokenKey = strings.firstOrNull { it in tokens }
            ?: strings.firstOrNull { s -> orders.any { it.master == s } }?.let { m -> tokenFor(m) }
            ?: fail("Unknown order")
        val t = tokens[tokenKey]!!
        val os = ordersPaidBy(t.number)
        if (os.any { it.status != 100 }) fail("This order is already paid or cancelled")
        t.payName = strings.firstOrNull { s -> seed.payTypes.any { it["payname"] == s } } ?: "CreditCard"
        val card = objects.firstOrNull { it.str("cardNumber").isNotEmpty() }
        val saved = objects.firstNotNullOfOrNull { o -> cards.firstOrNull { it.customer == os[0].customer && it.ID.isNotEmpty() && (it.ID == o.str("ID") || it.Token == o.str("Token")) } }
        t.card = card?.str("cardNumber")?.filter { it.isDigit() } ?: saved?.number ?: ""
        if (card != null && card.str("saveCard") in listOf("true", "1") && t.card.length >= 10) cards.add(Card("${next()}", t.card.take(6),
            t.card.takeLast(4), "CT" + Random.nextLong(1L shl 40).toString(16), "${card.str("firstName")} ${card.str("lastName")}".trim()).also {
            it.customer = os[0].customer; it.number = t.card
            it.channel = objects.firstNotNullOfOrNull { o -> o.str("ChannelName").ifEmpty { null } } ?: ""
        })
        Env("", url = abs("/pay/$tokenKey"))
    }
    on("/app/CreditCard/getCreditCard") { r ->
        val cust = customerOr(r.s("CustomerID")).id
        cards.filter { it.customer == cust && (r.s("ChannelName").isEmpty() || it.channel.isEmpty() || it.channel == r.s("ChannelName")) }
    }
    on("/app/CreditCard/delCreditCard") { r ->
        val cust = customerOr(r.s("CustomerID")).id
        val ids = r.s("ID").split(',').map { it.trim() }
        cards.removeAll { it.customer == cust && it.ID in ids }
        Env("", "Deleted")
    }
    on("/orderfrontend/MyOrder/getOrderList") { r ->
        val branch = r.s("order_branch_status").split(',').filter { it.isNotBlank() }
        val os = ordersOf(customerOr(r.s("customer_id")).id).filter {
            statusMatch(it, r.s("order_status")) && (branch.isEmpty() || "${it.branch}" in branch) &&
                it.number.contains(r.s("order_number"), true) && inPeriod(it.created, r)
        }
        mapOf("total" to os.size, "current_page" to r.i("page").coerceAtLeast(1), "data" to os.page(r.i("page"), 20).map { orderJson(it) })
    }
    on("/orderfrontend/MyOrder/getOrderCount") { r ->
        val os = ordersOf(customerOr(r.s("customer_id")).id)
        mapOf("0" to os.size, "100" to os.count { statusMatch(it, "100") }, "400" to os.count { statusMatch(it, "400") },
            "600" to os.count { statusMatch(it, "600") }, "900" to os.count { it.status == 900 && it.branch in listOf(0, 1000) },
            "1800" to os.count { statusMatch(it, "1800") })
    }
    on("/orderfrontend/MyOrder/getOrderInfo") { r ->
        val o = ordersOf(customerOr(r.s("customer_id")).id).firstOrNull { it.id == r.i("order_id") } ?: fail("Order not found")
        orderJson(o).filterKeys { it in listOf("store_id", "store_name", "order_status", "discount_total", "goods_total", "shipping_fee",
            "grand_total", "currency_code", "currency_value", "item", "shipping_address") }
    }
    on("/orderfrontend/MyOrder/getPackageTrace") { r ->
        val tn = r.s("tracking_number")
        val o = orders.firstOrNull { o -> tn.isNotEmpty() && o.items.any { it.tracking_number == tn } } ?: fail("No tracking information for this number")
        val events = listOf(1L to "Shipped from the seller's warehouse", 2L to "Arrived at the sorting centre",
            4L to "In transit to ${o.address.Country}") + (if (o.status in listOf(900, 1900)) listOf(6L to "Delivered") else listOf())
        events.map { (o.created + it.first * DAY) to it.second }.filter { it.first <= now() || o.status == 900 }.reversed()
            .map { mapOf("a" to SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(it.first * 1000)), "z" to it.second) }
    }
    on("/share/OrderConfig/getOrderConfig") { r -> seed.reasons[r.s("config_key")] ?: reasons("order_cancel_reason") }
    on("/app/Order/cancelOrderStatus") { r ->
        val os = ordersBy(customerOr(r.s("customer_id")).id, r.s("order_number"))
        if (os.any { it.status != 100 }) fail("Only unpaid orders can be cancelled")
        for (o in os) {
            o.status = 1400
            o.skus.forEach { it.first.stock += it.second }
            notify(o.customer, o, "Order cancelled", "Order ${o.number} was cancelled: ${r.s("change_reason")}")
        }
        Env("", "The order was cancelled")
    }
    on("/app/Order/confirmReceipt") { r ->
        val os = ordersBy(customerOr(r.s("customer_id")).id, r.s("order_number"))
        if (os.any { it.status != 600 && it.status != 700 }) fail("This order has not been shipped yet")
        for (o in os) {
            o.status = 900; o.branch = 0
            points.add(Point(o.customer, "Order ${o.number} completed", (o.total / o.cur.rate).toInt(), now()))
            notify(o.customer, o, "Order completed", "Thank you for confirming order ${o.number}.")
        }
        Env("", "Receipt confirmed")
    }
    on("/orderfrontend/MyOrder/delOrder") { r ->
        val os = ordersBy(customerOr(r.s("customer_id")).id, r.s("order_number"))
        if (os.any { it.status !in listOf(900, 1400, 1900) }) fail("This order cannot be deleted")
        os.forEach { it.deleted = true }
        Env("", "Deleted")
    }
    on("/reviews/Reviews/addReviewsV2") { r ->
        val cust = customerOr(r.s("customer_id"))
        val o = ordersBy(cust.id, r.s("order_number")).firstOrNull { o -> o.items.any { "${it.sku_id}" == r.s("sku_id") } } ?: fail("Item not found in this order")
        val item = o.items.first { "${it.sku_id}" == r.s("sku_id") }
        if (o.status != 900) fail("Only completed orders can be reviewed")
        if (item.reviewed) fail("You have already reviewed this item")
        if (r.s("content").isEmpty()) fail("Please write your review")
        item.reviewed = true
        reviews.add(Review(item.product_id, r.s("overall_rating").toDoubleOrNull() ?: 5.0, "${cust.first} ${cust.last}".trim(),
            r.s("content"), now(), r.list("reviews_images")))
        if (o.items.all { it.reviewed }) o.branch = 2
        Env("", "Thank you for your review")
    }

    // ---- addresses, regions, settings
    on("/app/Address/getAddress") { r -> addresses.filter { "${it.CustomerID}" == r.s("CustomerID") }.sortedByDescending { it.IsDefault } }
    on("/app/Address/saveAddress") { r ->
        val a = Gson().fromJson(r.json, Addr::class.java) ?: fail("No address received")
        val cust = customerOr("${a.CustomerID}").id
        val mine = addresses.filter { it.CustomerID == cust }
        val old = mine.firstOrNull { it.AddressID == a.AddressID && a.AddressID != 0 }
        if (old == null && mine.size >= 5) fail("You can save up to 5 addresses")
        if (a.CountryCode.isEmpty() || a.FirstName.isEmpty() || a.Street1.isEmpty()) fail("Please complete the address")
        if (a.Country.isEmpty()) a.Country = country(a.CountryCode)?.name ?: a.CountryCode
        if (old != null) addresses[addresses.indexOf(old)] = a else a.AddressID = next().also { addresses.add(a) }
        if (mine.isEmpty() || old?.IsDefault == 1) a.IsDefault = 1
        if (a.IsDefault == 1) addresses.filter { it.CustomerID == cust && it !== a }.forEach { it.IsDefault = 0 }
        a
    }
    on("/app/Address/delAddress") { r ->
        val cust = customerOr(r.s("CustomerID")).id
        val ids = r.obj?.get("AddressID")?.let { e -> if (e.isJsonArray) e.asJsonArray.map { it.asInt } else listOf(e.asInt) } ?: listOf()
        if (!addresses.removeAll { it.CustomerID == cust && it.AddressID in ids }) fail("Address not found")
        val rest = addresses.filter { it.CustomerID == cust }
        if (rest.isNotEmpty() && rest.none { it.IsDefault == 1 }) rest[0].IsDefault = 1
        Env("", "Deleted")
    }
    on("/app/Address/setDefault") { r ->
        val mine = addresses.filter { "${it.CustomerID}" == r.s("CustomerID") }
        val a = mine.firstOrNull { it.AddressID == r.i("AddressID") } ?: fail("Address not found")
        mine.forEach { it.IsDefault = if (it === a) 1 else 0 }
        Env("", "Saved")
    }
    on("/share/Region/getRegionListV2") { r ->
        val cc = r.s("CountryCode")
        val code = r.s("Code")
        when {
            cc.isEmpty() && code.isEmpty() -> seed.countries.map { mapOf("Text" to it.name, "Value" to it.code, "img" to abs("/img/flag-${it.code.lowercase()}.png"), "NeedChildren" to it.states.isNotEmpty()) }
            cc.isEmpty() -> (country(code)?.states ?: listOf()).map { mapOf("Text" to it.name, "Value" to it.code, "img" to "", "NeedChildren" to it.cities.isNotEmpty()) }
            else -> (country(cc)?.states?.firstOrNull { it.code == code }?.cities ?: listOf()).map { mapOf("Text" to it, "Value" to it, "img" to "", "NeedChildren" to false) }
        }
    }
    on("/app/region/getCountry") {
        seed.countries.map { mapOf("_id" to it.id, "Name" to it.name, "Code" to it.code, "img" to abs("/img/flag-${it.code.lowercase()}.png"), "CanPay" to 1, "CanShow" to 1) }
    }
    on("/app/commonality/getCurrency") {
        seed.currencies.map { mapOf("_id" to it.id, "Name" to it.code, "Code" to it.symbol, "img" to abs("/img/cur-${it.code.lowercase()}.png"), "CanPay" to it.pay, "CanShow" to 1 - it.pay) }
    }
    on("/app/commonality/getLangs") { seed.languages }
    on("/app/Img/upload") { r ->
        if (r.files.isEmpty()) fail("No file received")
        r.files.map { (name, bytes) ->
            val key = "${next()}-" + name.substringAfterLast('/').replace(Regex("[^A-Za-z0-9._-]"), "_")
            files[key] = bytes
            abs("/files/$key")
        }
    }

    // ---- coupons, points
    on("/app/productActivity/addCoupon") { r ->
        val cust = customerOr(r.s("customer_id")).id
        val cp = coupon(r.i("coupon_id")) ?: fail("Coupon not found")
        if (expired(cp)) fail("This coupon has expired")
        if (claims.any { it.customer == cust && it.coupon === cp }) fail("You have already received this coupon", 500)
        claims.add(Claim(cust, cp, false))
        Env("", "Received successfully")
    }
    on("/app/Coupon/index") { r ->
        val cust = customerOr(r.s("customer_id")).id
        claims.filter { it.customer == cust }.filter {
            when (r.s("is_used")) { "2" -> it.used; "3" -> !it.used && expired(it.coupon); else -> !it.used && !expired(it.coupon) }
        }.page(r.i("page"), 20).map {
            mapOf("title" to it.coupon.title, "is_used" to r.i("is_used").coerceIn(1, 3), "end_time" to t0 + it.coupon.days * DAY,
                "DescriptionBrief" to it.coupon.brief, "DescriptionDetails" to it.coupon.description, "SellerName" to storeName(it.coupon.store))
        }
    }
    on("/app/Points/MyPointsV2") { r ->
        val cust = customerOr(r.s("CustomerID")).id
        val mine = points.filter { it.customer == cust }.sortedByDescending { it.time }
        mapOf("PointsBasicInfo" to mapOf("NewTotalCount" to "${mine.sumOf { it.count }}", "NewInactiveCount" to "${pendingPoints(cust)}"),
            "data" to mine.page(r.i("page"), 20).map { mapOf("ReasonDetail" to it.reason, "CreateTime" to it.time, "PointsCount" to "${it.count}") })
    }

    // ---- after-sales, complaints, order messages
    on("/app/OrderAfterSaleApply/afterSaleApply") { r ->
        val os = ordersBy(customerOr(r.s("customer_id")).id, r.s("o_number"))
        if (os.any { it.status != 900 }) fail("After-sales service is available for completed orders")
        seed.afterSaleTypes
    }
    on("/app/OrderAfterSaleApply/async_submitApply") { r ->
        val cust = customerOr(r.s("customer_id")).id
        val o = ordersBy(cust, r.s("order_number")).first()
        if (o.status != 900) fail("After-sales service is available for completed orders")
        val type = seed.afterSaleTypes.firstOrNull { Shop.num(it["code"]) == r.i("type") } ?: fail("Please choose a service type")
        val reasons = type["reason"] as? List<*> ?: listOf<Any>()
        val reason = reasons.map { it as Map<*, *> }.firstOrNull { Shop.num(it["code"]) == r.i("after_sale_reason") }?.get("en_name")?.toString()
            ?: fail("Please choose a reason")
        val sent = try { Gson().fromJson<List<Item>>(r.s("item"), object : TypeToken<List<Item>>() {}.type) } catch (e: Exception) { null } ?: listOf()
        val items = o.items.filter { i -> sent.any { it.sku_id == i.sku_id } }.ifEmpty { o.items }
        val a = AfterSale(next(), cust, o, r.i("type"), "${type["en_name"]}", 1, "Pending review", reason, r.s("remarks"),
            r.list("imgs"), now(), items, mutableListOf(Triple(now(), "/img/progress-1.png", "Application submitted: $reason")))
        afterSales.add(a)
        Env("", "Your application was submitted")
    }
    on("/app/OrderAfterSaleApply/index") { r ->
        val cust = customerOr(r.s("customer_id")).id
        mapOf("data" to afterSales.filter { it.customer == cust && it.order.number.contains(r.s("order_number"), true) && inPeriod(it.time, r) }
            .sortedByDescending { it.time }.page(r.i("page"), 20).map { afterSaleJson(it) })
    }
    on("/app/OrderAfterSaleApply/afterSaleApplyDetails") { r ->
        val cust = customerOr(r.s("customer_id")).id
        val o = ordersOf(cust).firstOrNull { "${it.id}" == r.s("order_id") || it.number == r.s("order_id") } ?: fail("Order not found")
        mapOf("order_id" to o.id, "item" to (afterSales.lastOrNull { it.order === o }?.items ?: o.items), "shipping_address" to o.address)
    }
    on("/app/OrderAfterSaleApply/afterSaleApplyLog") { r ->
        val a = afterSales.firstOrNull { it.id == r.i("after_sale_id") && "${it.customer}" == r.s("customer_id") } ?: fail("After-sale record not found")
        a.log.reversed().map { mapOf("time" to it.first, "img" to it.second, "title" to it.third) }
    }
    on("/app/OrderAccuse/index") { r ->
        val cust = customerOr(r.s("customer_id")).id
        val ri = r.i("accuse_reason")
        val si = r.i("accuse_status")
        mapOf("list" to complaints.filter {
            it.customer == cust && (ri <= 0 || it.reason == reasonName("accuse_reason", ri - 1)) && (si <= 0 || it.status == COMPLAINT_STATUS.getOrNull(si))
        }.sortedByDescending { it.time }.page(r.i("page"), 20).map {
            mapOf("accuse_number" to it.number, "order_number" to it.order.number, "store_name" to storeName(it.order.store),
                "accuse_reason" to it.reason, "accuse_status" to it.status, "remarks" to it.remarks, "imgs" to it.imgs, "add_time" to it.time)
        }, "accuse_reason" to reasons("accuse_reason"), "Status" to COMPLAINT_STATUS)
    }
    on("/app/OrderAccuse/OrderAccuse") { r ->
        val cust = customerOr(r.s("customer_id"))
        val o = ordersBy(cust.id, r.s("o_number")).first()
        if (o.status != 1900) fail("Complaints can be made about closed orders")
        mapOf("order_number" to o.number, "store_name" to storeName(o.store), "currency_value" to o.cur.symbol,
            "receivable_shipping_fee" to fmt(o.ship), "discount_total" to fmt(o.discount), "total_amount" to fmt(o.total),
            "create_on" to o.created, "customer_name" to "${cust.first} ${cust.last}".trim(), "accuse_reason" to reasons("accuse_reason"))
    }
    on("/app/OrderAccuse/OrderAccuseIng") { r ->
        val cust = customerOr(r.s("customer_id")).id
        val o = ordersBy(cust, r.s("o_number")).first()
        if (o.status != 1900) fail("Complaints can be made about closed orders")
        if (complaints.any { it.order === o && it.status == "Processing" }) fail("A complaint about this order is already being processed")
        val reason = reasons("accuse_reason").firstOrNull { Shop.num(it["code"]) == r.i("accuse_reason") } ?: fail("Please choose a reason")
        complaints.add(Complaint("AC${next()}", cust, o, "${reason["en_name"]}", "Processing",
            r.s("remarks"), r.list("imgs"), now()))
        Env("", "Your complaint was submitted")
    }
    on("/app/MyOrder/getMessageType") { seed.messageTypes }
    on("/app/MyOrder/addOrderMessage") { r ->
        val o = ordersBy(customerOr(r.s("customer_id")).id, r.s("o_number")).first()
        if (r.s("message").isEmpty()) fail("Please write your message")
        messages.add(OrderMsg(o.id, r.i("second_category").takeIf { it != 0 } ?: r.i("first_category"), r.s("message"), r.s("file_url"), now()))
        Env("", "Your message was sent")
    }
    on("/app/MyOrder/getOrderMessage") { r ->
        messages.filter { it.orderId == r.i("order_id") }.map { mapOf("message_type" to it.type, "message" to it.message, "file_url" to it.url, "create_on" to it.time) }
    }

    // ---- notifications
    on("/app/Msg/indexV2") { r ->
        val cust = customer(r.s("CustomerID"))?.id ?: 0
        val types = when (r.s("msg_type")) { "1" -> listOf(1, 2, 3); "2" -> listOf(4); "3" -> listOf(0); else -> listOf(0, 1, 2, 3, 4) }
        mapOf("data" to notes.filter { (it.customer == cust || it.customer == 0) && it.type in types }.sortedByDescending { it.time }
            .page(r.i("page"), 20).map { noteJson(it, cust) })
    }
    on("/app/Msg/edit") { r ->
        val cust = customer(r.s("CustomerID"))?.id ?: 0
        val n = notes.firstOrNull { it.id == r.i("id") && (it.customer == cust || it.customer == 0) } ?: fail("Message not found")
        read.add("$cust:${n.id}")
        Env("", "Read")
    }
}
