/*
 * Stand-in for the company's HTTP API and sign-on servers (BuildConfig.API_ROOT_URL and
 * SSO_ROOT_URL), which cannot be reached here. It answers every endpoint of the app's ApiService
 * and SsoService on 127.0.0.1, with the JSON shapes of the app's models, from the seed data file
 * stubs/api-seed.json (users, goods and their types and groups, customers and their levels, the
 * order lines to sort, the label style and items, the time range, the warning limits and an
 * upgrade). It does the work for real: it checks passwords (code 168 when wrong), issues and
 * checks tokens (HTTP 401 for a bad one), filters and sorts the lists by the parameters sent,
 * records sorted counts, locks (code 525 when another token holds one), stock-outs, label saves,
 * guide states and password-reset codes (the code is printed on its log, as an SMS would carry it).
 *
 * Start it by itself: mvn -q exec:java -Dexec.mainClass=apistub.ApiServer [-Dexec.args="SEED PORT"]
 */
package apistub

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.Executors

class ApiServer(seed: File, port: Int = 0) {

    private val mapper = ObjectMapper()
    val data = mapper.readTree(seed) as ObjectNode
    private val tokens = HashMap<String, ObjectNode>()
    private val locks = HashMap<String, String>()
    private val resetCodes = HashMap<String, String>()
    private val resetUuids = HashMap<String, String>()
    private val guideRead = HashSet<String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The root URL the app is pointed at (ApiManager.SERVER_URL). */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    /** The reset codes sent, by phone or e-mail (what an SMS or mail would carry). */
    fun sentCode(phoneOrEmail: String): String? = synchronized(this) { resetCodes[phoneOrEmail] }

    /** The seed data as it is now, changed by the calls (and by a test, under this lock). */
    fun <T> edit(change: (ObjectNode) -> T): T = synchronized(this) { change(data) }

    fun start(): ApiServer {
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private class Reply(val status: Int, val body: ByteArray, val type: String = "application/json;charset=UTF-8")

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val body = exchange.requestBody.readBytes()
            val params = parse(exchange.requestURI.rawQuery).toMutableMap()
            if (exchange.requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) {
                params.putAll(parse(String(body, Charsets.UTF_8)))
            }
            synchronized(this) { route(exchange.requestMethod, exchange.requestURI.path.trimStart('/'), params, body) }
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, ByteArray(0))
        }
        println("[api-stub] ${exchange.requestMethod} ${exchange.requestURI.path} -> ${reply.status}")
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) exchange.responseBody.use { it.write(reply.body) }
        exchange.close()
    }

    private fun parse(query: String?): Map<String, String> =
            query.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val parts = it.split('=', limit = 2)
                URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
            }

    private fun ok(data: Any?, message: String = "成功") = result(200, data, message)

    private fun result(code: Int, data: Any?, message: String?): Reply {
        val node = mapper.createObjectNode().put("code", code).put("message", message)
        node.set<JsonNode>("data", mapper.valueToTree(data))
        return Reply(200, mapper.writeValueAsBytes(node))
    }

    private fun route(method: String, path: String, p: Map<String, String>, body: ByteArray): Reply {
        when (path) {
            "oauth/login" -> return login(p.getValue("username"), p.getValue("password"))
            "app/upgrade" -> return upgrade(p.getValue("versionCode").toInt())
            "password/code" -> return sendCode(p.getValue("phoneOrEmail"))
            "password/check" -> return checkCode(p.getValue("phoneOrEmail"), p.getValue("code"))
            "password/reset" -> return resetPassword(p)
        }
        if (path.startsWith("files/")) {
            val size = data.path("upgrade").path("fileSize").asInt()
            return Reply(200, ByteArray(size) { (it % 251).toByte() }, "application/vnd.android.package-archive")
        }
        val token = p["access_token"]
        val user = tokens[token] ?: return Reply(401, ByteArray(0))
        return when (path) {
            "user/detail" -> ok(user.deepCopy().apply { remove(listOf("password", "hasMoreAccount", "hasOrderSearchRight")) })
            "sorting/time-range" -> ok((data.get("timeRange") as ObjectNode).deepCopy()
                    .put("hasOrderSearchRight", if (user.path("hasOrderSearchRight").asBoolean()) "1" else "0"))
            "sorting/products" -> ok(summaries(p, "productId"))
            "sorting/customers" -> ok(summaries(p, "customerId"))
            "sorting/details" -> ok(details(p))
            "sorting/status" -> lockedBy(p.getValue("detailId"), token!!)
                    ?: ok(mapOf("sortingStatus" to (line(p.getValue("detailId")).path("updateStatus").asInt() == 1)))
            "sorting/save" -> saveCounts(p, token!!)
            "sorting/lock" -> lockedBy(p.getValue("detailId"), token!!)
                    ?: ok(null, "锁定成功").also { locks[p.getValue("detailId")] = token }
            "sorting/unlock" -> lockedBy(p.getValue("detailId"), token!!)
                    ?: ok(null, "解锁成功").also { locks.remove(p.getValue("detailId")) }
            "sorting/stock-out" -> stockOut(p.getValue("stockOutStatus"), mapper.readTree(body))
            "sorting/warning" -> ok(data.get("warning"))
            "label/style" -> ok(mapOf("id" to 1, "version" to 1,
                    "style" to URLEncoder.encode(mapper.writeValueAsString(data.get("labelStyle")), "UTF-8")))
            "label/items" -> ok(data.get("labelItems"))
            "label/save" -> {
                data.set<JsonNode>("labelItems", mapper.readTree(p.getValue("list")))
                data.set<JsonNode>("labelStyle", mapper.readTree(URLDecoder.decode(p.getValue("style"), "UTF-8")))
                ok(null, "保存成功")
            }
            "group/list" -> ok(groups(p.getValue("groupType").toInt()))
            "goods-type/list" -> goodsTypes().let { ok(mapOf("offset" to 0, "size" to it.size, "data" to it)) }
            "customer-type/list" -> ok(mapOf("offset" to 0, "size" to data.get("customerTypes").size(), "data" to data.get("customerTypes")))
            "customer-type/levels" -> if (user.path("hasOrderSearchRight").asBoolean())
                ok(mapOf("items" to data.get("customerTypes").map { mapOf("id" to it.get("id"), "name" to it.get("name")) }))
            else Reply(403, ByteArray(0))
            "guide/status" -> {
                val key = user.get("id").asText() + "/" + p.getValue("page")
                if (method == "POST") ok(null).also { guideRead.add(key) } else ok(mapOf("readStatus" to (key in guideRead)))
            }
            else -> Reply(404, ByteArray(0))
        }
    }

    private fun users() = data.get("users").map { it as ObjectNode }

    private fun login(username: String, password: String): Reply {
        val user = users().firstOrNull { it.path("userName").asText() == username }
                ?: return result(168, null, "用户不存在")
        if (user.path("password").asText() != password) return result(168, null, "密码错误")
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        return ok(mapOf("access_token" to token, "refresh_token" to UUID.randomUUID().toString(),
                "create_time" to System.currentTimeMillis(), "expires_in" to 7200, "scope" to "all",
                "extra" to mapOf("userId" to user.get("id"), "userName" to username,
                        "hasMoreAccount" to user.path("hasMoreAccount").asBoolean(), "userType" to 1)))
    }

    private fun upgrade(versionCode: Int): Reply {
        val upgrade = (data.get("upgrade") as ObjectNode).deepCopy()
        upgrade.put("isAllowUpdate", upgrade.path("isAllowUpdate").asBoolean() && upgrade.path("versionCode").asInt() > versionCode)
        upgrade.put("apkUrl", url + upgrade.path("apkUrl").asText())
        return ok(upgrade)
    }

    private fun userByContact(phoneOrEmail: String) =
            users().firstOrNull { it.path("mobile").asText() == phoneOrEmail || it.path("email").asText() == phoneOrEmail }

    private fun sendCode(phoneOrEmail: String): Reply {
        userByContact(phoneOrEmail) ?: return result(400, null, "该手机或邮箱未注册")
        val code = (100000 + Math.floorMod(UUID.randomUUID().hashCode(), 900000)).toString()
        resetCodes[phoneOrEmail] = code
        println("[api-stub] reset code for $phoneOrEmail: $code")
        return ok(null, "验证码已发送至$phoneOrEmail")
    }

    private fun checkCode(phoneOrEmail: String, code: String): Reply {
        if (resetCodes[phoneOrEmail] != code) return result(400, null, "验证码错误")
        val uuid = UUID.randomUUID().toString()
        resetUuids[uuid] = phoneOrEmail
        resetCodes.remove(phoneOrEmail)
        return ok(mapOf("uuid" to uuid))
    }

    private fun resetPassword(p: Map<String, String>): Reply {
        val phoneOrEmail = p.getValue("phoneOrEmail")
        if (resetUuids[p.getValue("uuid")] != phoneOrEmail) return result(400, null, "重置凭证无效，请重新获取验证码")
        if (p["password"] != p["confirmPassword"]) return result(400, null, "两次输入的密码不一致")
        userByContact(phoneOrEmail)!!.put("password", p.getValue("password"))
        resetUuids.remove(p.getValue("uuid"))
        return ok(null, "密码重置成功")
    }

    private fun byId(list: String, key: String, id: String?) =
            data.get(list).firstOrNull { it.path(key).asText() == id } as ObjectNode?

    private fun line(detailId: String) = byId("orders", "id", detailId)!!

    private fun lockedBy(detailId: String?, token: String): Reply? {
        val holder = locks[detailId] ?: return null
        if (holder == token) return null
        val name = tokens[holder]?.path("displayName")?.asText()
        return result(525, null, "该商品正在被${name}分拣")
    }

    /** The goods type and all its subtypes, or null for no type. */
    private fun typeIds(typeId: String?): Set<Int>? {
        typeId ?: return null
        val ids = HashSet<Int>()
        fun walk(node: JsonNode, inside: Boolean) {
            val hit = inside || node.path("id").asText() == typeId
            if (hit) ids.add(node.path("id").asInt())
            node.path("subTypeList").forEach { walk(it, hit) }
        }
        data.get("goodsTypes").forEach { walk(it, false) }
        return ids
    }

    /** The order lines in the time range that pass the filters every list shares. */
    private fun lines(p: Map<String, String>): List<ObjectNode> {
        val timeField = p["searchTimeType"] ?: "deliveryTime"
        val payStatus = p["payStatus"]?.takeIf { it != "0" }?.split(',')
        val customerTypes = p["customerType"]?.takeIf { it != "0" }?.split(',')
        return data.get("orders").map { it as ObjectNode }.filter { line ->
            val time = line.path(timeField).asText()
            time >= p.getValue("beginTime") && time <= p.getValue("endTime") &&
                    (payStatus == null || line.path("payStatus").asText() in payStatus) &&
                    (customerTypes == null || byId("customers", "customerId", line.path("customerId").asText())!!
                            .path("customerType").asText() in customerTypes) &&
                    (p["stockOut"] != "1" || line.path("stockOutStatus").asText() == "1")
        }
    }

    /** A line as SortingCommodityCustomerList: the line with its product and customer. */
    private fun detail(line: ObjectNode): ObjectNode {
        val product = byId("products", "productId", line.path("productId").asText())!!
        val customer = byId("customers", "customerId", line.path("customerId").asText())!!
        val detail = mapper.createObjectNode()
        detail.setAll<JsonNode>(product)
        detail.setAll<JsonNode>(customer)
        detail.setAll<JsonNode>(line)
        detail.put("lastProductId", line.path("productId").asText())
        detail.put("productRemark", line.path("productRemark").asText())
        listOf("groupId", "customerType", "productTypeId", "payStatus", "deliveryTime", "createTime").forEach { detail.remove(it) }
        return detail
    }

    /** The left list: goods (key productId) or customers (key customerId) with sorting progress. */
    private fun summaries(p: Map<String, String>, key: String): List<Map<String, Any?>> {
        val isProduct = key == "productId"
        val types = typeIds(p["goodsTypeId"])
        val search = p["search"].orEmpty()
        val rows = lines(p).groupBy { it.path(key).asText() }.mapNotNull { (id, group) ->
            val owner = if (isProduct) byId("products", key, id)!! else byId("customers", key, id)!!
            val name = owner.path(if (isProduct) "productName" else "customerName").asText()
            val code = owner.path(if (isProduct) "productCode" else "customerCode").asText()
            val sorted = group.count { it.path("updateStatus").asInt() == 1 }
            val status = if (sorted == group.size) 1 else 0
            if ((p["groupId"] != null && owner.path("groupId").asText() != p["groupId"]) ||
                    (types != null && owner.path("productTypeId").asInt() !in types) ||
                    (search.isNotEmpty() && !name.contains(search) && !code.contains(search)) ||
                    (p["updateStatus"] != null && p["updateStatus"] != status.toString())) return@mapNotNull null
            val row = mutableMapOf<String, Any?>(key to id, "updateStatus" to status, "totalCount" to group.size,
                    "updatedCount" to sorted, "code" to code, "line" to owner.path("customerLogisticsCode").asText(),
                    "delivery" to group.minOf { it.path("deliveryTime").asText() })
            if (isProduct) row += mapOf("productName" to name, "productTypeId" to owner.path("productTypeId").asInt(),
                    "mulspec" to owner.path("mulspec").textValue())
            else row += mapOf("customerName" to name, "customerCode" to code)
            row["name"] = name
            row
        }
        val sortedRows = when (p["sortType"]) {
            "1" -> rows.sortedBy { it["name"] as String }
            "2" -> rows.sortedByDescending { it["name"] as String }
            "3" -> rows.sortedBy { (it["updatedCount"] as Int) * 1.0 / (it["totalCount"] as Int) }
            "4" -> rows.sortedByDescending { (it["updatedCount"] as Int) * 1.0 / (it["totalCount"] as Int) }
            "7" -> rows.sortedBy { it["delivery"] as String }
            "8" -> rows.sortedByDescending { it["delivery"] as String }
            "9" -> rows.sortedBy { it["line"] as String }
            "10" -> rows.sortedByDescending { it["line"] as String }
            else -> rows.sortedBy { it["code"] as String }
        }
        return sortedRows.map { it - listOf("name", "code", "line", "delivery") }
    }

    /** The right list: the lines of one product (type 1) or of one customer (type 2). */
    private fun details(p: Map<String, String>): List<ObjectNode> {
        val byProduct = p["type"] == "1"
        val types = typeIds(p["goodsTypeId"])
        val rows = lines(p).filter { line ->
            val product = byId("products", "productId", line.path("productId").asText())!!
            val customer = byId("customers", "customerId", line.path("customerId").asText())!!
            (if (byProduct) line.path("productId").asText() == p["productId"] else line.path("customerId").asText() == p["customerId"]) &&
                    (p["groupId"] == null || (if (byProduct) customer else product).path("groupId").asText() == p["groupId"]) &&
                    (types == null || product.path("productTypeId").asInt() in types)
        }.map { detail(it) }
        val name = if (byProduct) "customerName" else "productName"
        val code = if (byProduct) "customerCode" else "productCode"
        return when (p["sortType"]) {
            "1" -> rows.sortedBy { it.path(name).asText() }
            "2" -> rows.sortedByDescending { it.path(name).asText() }
            "5" -> rows.sortedBy { it.path("updateStatus").asInt() }
            "6" -> rows.sortedByDescending { it.path("updateStatus").asInt() }
            "11" -> rows.sortedByDescending { it.path("stockOutStatus").asText() }
            else -> rows.sortedBy { it.path(code).asText() }
        }
    }

    /** The goods types as one flat list, every level, each with its typeLevel and parentTypeId. */
    private fun goodsTypes(): List<JsonNode> {
        val all = ArrayList<JsonNode>()
        fun walk(node: JsonNode) {
            all.add((node as ObjectNode).deepCopy().apply { remove("subTypeList") })
            node.path("subTypeList").forEach { walk(it) }
        }
        data.get("goodsTypes").forEach { walk(it) }
        return all
    }

    private fun saveCounts(p: Map<String, String>, token: String): Reply {
        val items = mapper.readTree(p.getValue("items"))
        items.forEach { item -> lockedBy(item.path("id").asText(), token)?.let { return it } }
        items.forEach { item ->
            val line = line(item.path("id").asText())
            line.set<JsonNode>("count", item.get("count"))
            line.set<JsonNode>("auxCount", item.get("auxCount"))
            line.put("updateStatus", 1)
            line.put("version", (line.path("version").asInt() + 1).toString())
        }
        return ok(null, "分拣成功")
    }

    private fun stockOut(state: String, filters: JsonNode): Reply {
        (filters as ArrayNode).forEach { line(it.path("detailId").asText()).put("stockOutStatus", state) }
        return ok(null, if (state == "1") "已标记缺货" else "已取消缺货")
    }

    private fun groups(groupType: Int): List<ObjectNode> {
        val members = if (groupType == 1) "products" else "customers"
        return data.get("groups").filter { it.path("groupType").asInt() == groupType }.map { group ->
            (group as ObjectNode).deepCopy().put("count", data.get(members).count { it.path("groupId") == group.get("id") })
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = ApiServer(File(args.getOrElse(0) { "stubs/api-seed.json" }), args.getOrElse(1) { "8090" }.toInt()).start()
            println("[api-stub] listening on ${server.url} (run the app with -D${"yfj.server.url"}=${server.url})")
        }
    }
}
