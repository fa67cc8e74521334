/*
 * STAND-IN for the operator's backend server, used by the tests and by the start (README).
 * It is not the real server: a small HTTP server on 127.0.0.1 that keeps accounts, tokens,
 * funds, bids, payout details, deposit and withdraw requests and statement rows in memory, and
 * serves seeded markets, starline games, results, rates, a banner, contact config and winnings.
 * It does not settle results or decide winnings. install() also sends every
 * https://<anything>.example/<path> URL of the app to it, so the app's own URLs stay unchanged.
 */
package com.tormeno.starkalyanonline.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLDecoder
import java.net.URLStreamHandler
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID

object StubBackend {
    class Account(val phone: String, var password: String, var name: String, var funds: Int, var status: Boolean) {
        var email = ""
        val payment = JSONObject()
        val bids = mutableListOf<JSONObject>()
        val starlineBids = mutableListOf<JSONObject>()
        val transactions = mutableListOf<JSONObject>()
        val deposits = mutableListOf<JSONObject>()
        val withdraws = mutableListOf<JSONObject>()
        val winnings = mutableListOf<JSONObject>()
        val starlineWinnings = mutableListOf<JSONObject>()
    }

    const val ACTIVE_PHONE = "9876543210"
    const val ACTIVE_PASSWORD = "play1234"
    const val INACTIVE_PHONE = "9123456780"
    const val INACTIVE_PASSWORD = "quiz1234"

    val accounts = LinkedHashMap<String, Account>()
    val tokens = HashMap<String, String>()
    /** The config reply; tests may change it. */
    val config = JSONObject()
    /** Every request seen, as "METHOD /path", newest last. */
    val requests = mutableListOf<String>()
    /**
     * Paths whose next request gets this HTTP code and an HTML error page instead of JSON, as a
     * proxy in front of the server would answer; tests may fill it.
     */
    val outages = mutableMapOf<String, Int>()

    private var server: HttpServer? = null
    private val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private var nextId = 1

    /** Starts the server once per class loader, points the *.example redirect at it, and seeds it. */
    @Synchronized
    fun start(): Int {
        val running = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).also {
            it.createContext("/") { ex -> synchronized(this) { handle(ex) } }
            it.start()
            server = it
        }
        System.setProperty("stub.backend.port", running.address.port.toString())
        installRedirect()
        reset()
        return running.address.port
    }

    private fun installRedirect() {
        if (System.getProperty("stub.backend.redirect") != null) return
        System.setProperty("stub.backend.redirect", "on")
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "https") null else object : URLStreamHandler() {
                override fun openConnection(u: URL): URLConnection {
                    if (!u.host.endsWith(".example")) return URL("https", u.host, u.port, u.file).openConnection()
                    val port = System.getProperty("stub.backend.port").toInt()
                    return URL("http", "127.0.0.1", port, u.file).openConnection()
                }
            }
        }
    }

    @Synchronized
    fun reset() {
        accounts.clear(); tokens.clear(); requests.clear(); outages.clear(); nextId = 1
        listOf("whatsapp" to "910000000000", "phone" to "+91 00000 00000", "email" to "support@starkalyan.example",
            "withdraw_minimum" to 500, "withdraw_open_time" to "12:00 AM", "withdraw_close_time" to "11:59 PM",
            "min_bid" to 10).forEach { (k, v) -> config.put(k, v) }
        val active = Account(ACTIVE_PHONE, ACTIVE_PASSWORD, "Asha Verma", 5000, true).apply { email = "asha@mail.example" }
        val inactive = Account(INACTIVE_PHONE, INACTIVE_PASSWORD, "Ravi Kumar", 0, false)
        gameRates.clear()
        gameRates += listOf("SINGLE_DIGIT" to "95", "JODI_DIGIT" to "950", "SINGLE_PANA" to "1400", "DOUBLE_PANA" to "2800",
            "TRIPLE_PANA" to "7000", "HALF_SANGAM" to "10000", "FULL_SANGAM" to "100000")
        accounts[active.phone] = active
        accounts[inactive.phone] = inactive
        val today = LocalDate.now()
        active.winnings += JSONObject().put("win_date", "${today.minusDays(2)} 13:05:00").put("game_name", "KALYAN MORNING")
            .put("game_type", "SINGLE DIGIT").put("points", "20").put("win_points", "190").put("session", "Open").put("digit", "4")
        active.winnings += JSONObject().put("win_date", "${today.minusDays(20)} 18:40:00").put("game_name", "MILAN DAY")
            .put("game_type", "SINGLE PANA").put("points", "10").put("win_points", "1400").put("session", "Close").put("pana", "128")
        active.starlineWinnings += JSONObject().put("win_date", "${today.minusDays(1)} 11:02:00").put("game_name", "STAR 11 AM")
            .put("game_type", "SINGLE DIGIT").put("points", "10").put("win_points", "95").put("digit", "7")
    }

    /** Markets: one open all day with its open result only, one closed with a full result. */
    private fun markets() = JSONArray()
        .put(JSONObject().put("id", 1).put("game_name_hindi", "KALYAN MORNING").put("open_time", "23:58").put("close_time", "23:59")
            .put("schedule_status", "Active").put("result", JSONObject().put("open_pana", "128").put("open_digit", "1")))
        .put(JSONObject().put("id", 2).put("game_name_hindi", "MILAN DAY").put("open_time", "00:00").put("close_time", "00:01")
            .put("schedule_status", "Active").put("result", JSONObject().put("open_pana", "237").put("open_digit", "2")
                .put("close_digit", "5").put("close_pana", "555")))

    /** Starline: one game still to come today, one already declared. */
    private fun starlineGames() = JSONArray()
        .put(JSONObject().put("id", 11).put("name", "STAR 11:59 PM").put("time", "11:59 PM").put("schedule_status", "Active")
            .put("result", JSONObject()))
        .put(JSONObject().put("id", 12).put("name", "STAR 12:01 AM").put("time", "12:01 AM").put("schedule_status", "Active")
            .put("result", JSONObject().put("pana", "370").put("digit", "0")))

    private fun results(gameId: Int): JSONArray {
        val day = LocalDate.now()
        // MILAN DAY's rows hold both sessions in the open_/close_ fields of the app's ResultDto.
        if (gameId == 2) return JSONArray().put(JSONObject().put("result_date", day.toString())
            .put("open_pana", "237").put("open_digit", "2").put("close_digit", "5").put("close_pana", "555"))
        val rows = when (gameId) {
            1 -> listOf(Triple(1L, "Open", "128" to "1"), Triple(1L, "Close", "460" to "0"), Triple(2L, "Open", "349" to "6"))
            11, 12 -> listOf(Triple(0L, "", "370" to "0"), Triple(1L, "", "145" to "0"))
            else -> emptyList()
        }
        return JSONArray(rows.map { (ago, session, r) ->
            JSONObject().put("result_date", day.minusDays(ago).toString()).put("session", session)
                .put("pana", r.first).put("digit", r.second)
        })
    }

    /** Game rates per 10 points; tests may change them. */
    val gameRates = mutableListOf<Pair<String, String>>()

    private fun rates(withIds: Boolean) = JSONArray(gameRates.filter { !withIds || !it.first.contains("JODI") && !it.first.contains("SANGAM") }
        .mapIndexed { i, (name, rate) ->
            JSONObject().put("name", name).put("base", "10").put("rate", rate).apply { if (withIds) put("id", i + 1) }
        })

    // A small red PNG as image data.
    private const val BANNER = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAgAAAAECAIAAAA8r+mnAAAAEUlEQVR42mM4pqGBFTFQTwIA3f4iwczTVHUAAAAASUVORK5CYII="

    private val PUBLIC = setOf("config", "login", "register", "games", "banner", "getrates", "starline-games", "starline-rates")

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/api/")
        requests += "${ex.requestMethod} /api/$path"
        val raw = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val contentType = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val body: JSONObject = when {
            contentType.startsWith("application/json") && raw.isNotBlank() -> JSONObject(raw)
            raw.isNotBlank() -> JSONObject().apply {
                raw.split("&").map { it.split("=", limit = 2) }.filter { it.size == 2 }
                    .forEach { (k, v) -> put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8")) }
            }
            else -> JSONObject()
        }
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val user = tokens[token]?.let { accounts[it] }
        val outage = outages.remove(path)
        val (code, reply) = if (outage != null) {
            outage to null
        } else if (path !in PUBLIC && user == null) {
            refuse(401, "Unauthenticated.")
        } else {
            route(if (ex.requestMethod == "GET" && path == "bid") "getbid" else path, body, user)
        }
        val bytes = (reply ?: "<html><body>Service unavailable</body></html>").toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", if (reply == null) "text/html" else "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun ok(json: JSONObject) = 200 to json
    private fun refuse(code: Int, message: String) = code to JSONObject().put("status", false).put("message", message)
    // Server timestamps are UTC, as the app reads them.
    private fun now() = LocalDateTime.now(ZoneOffset.UTC).format(stamp)

    private fun addTransaction(a: Account, description: String, amount: Int, type: String) {
        a.transactions += JSONObject().put("created_at", now()).put("description", description)
            .put("amount", amount.toString()).put("type", type)
    }

    fun newToken(phone: String) = UUID.randomUUID().toString().also { tokens[it] = phone }

    private fun route(path: String, body: JSONObject, u: Account?): Pair<Int, JSONObject> = when (path) {
        "config" -> ok(JSONObject(config.toString()))
        "login" -> accounts[body.optString("phone")]?.takeIf { it.password == body.optString("password") }
            ?.let { ok(JSONObject().put("token", newToken(it.phone))) }
            ?: refuse(200, "Invalid credentials")
        "register" -> {
            val phone = body.optString("phone")
            if (accounts.containsKey(phone)) refuse(409, "This phone number is already registered.")
            else {
                accounts[phone] = Account(phone, body.optString("password"), body.optString("name"), 0, false)
                ok(JSONObject().put("status", true).put("token", newToken(phone)))
            }
        }
        "checksession" -> ok(JSONObject().put("status", true))
        "user" -> ok(JSONObject().put("user", JSONObject().put("name", u!!.name).put("phone", u.phone)
            .put("email", u.email).put("funds", u.funds).put("status", u.status)))
        "update-user" -> {
            u!!.name = body.optString("name", u.name); u.email = body.optString("email", u.email)
            ok(JSONObject().put("status", true).put("message", "Profile updated successfully"))
        }
        "moreoptions" -> ok(JSONObject().put("sharemessage", "Play with me on Star Kalyan Online. Download the app and sign up with your phone.")
            .put("howtoplay", "https://app.example/how-to-play"))
        "games" -> ok(JSONObject().put("games", markets()))
        "banner" -> ok(JSONObject().put("banners", JSONArray().put(JSONObject().put("image", BANNER))))
        "getrates" -> ok(JSONObject().put("success", true).put("data", rates(false)))
        "starline-rates" -> ok(JSONObject().put("data", rates(true)))
        "starline-games" -> ok(JSONObject().put("games", starlineGames()))
        "getGameResults", "starline-getGameResults" -> ok(JSONObject().put("data", results(body.optInt("game_id"))))
        "bid", "starline-bid" -> placeBid(path == "starline-bid", body, u!!)
        "getbid" -> ok(JSONObject().put("status", true).put("biddings", JSONArray(u!!.bids)))
        "starline-getbid" -> ok(JSONObject().put("status", true).put("biddings", JSONArray(u!!.starlineBids)))
        "get-paymentdetails" -> ok(JSONObject().put("status", true).put("payment_details", JSONObject().apply {
            PAYMENT_KEYS.forEach { put(it, u!!.payment.opt(it) ?: JSONObject.NULL) }
        }))
        "update-paymentdetails" -> {
            PAYMENT_KEYS.forEach { k -> u!!.payment.put(k, body.optString(k).ifBlank { null }) }
            ok(JSONObject().put("status", true).put("message", "Payment details updated"))
        }
        "transactions" -> ok(JSONObject().put("status", true).put("transactions", JSONArray(u!!.transactions.reversed())))
        "transfer-funds" -> transfer(body, u!!)
        "deposit-request" -> {
            u!!.deposits += JSONObject().put("id", nextId++).put("amount", body.optInt("amount")).put("status", "pending")
                .put("app_name", body.optString("app_name")).put("created_at", now())
            ok(JSONObject().put("status", true).put("message", "Deposit request sent. It will be added once confirmed."))
        }
        "fundhistory" -> ok(JSONObject().put("status", true).put("data", JSONArray(u!!.deposits.reversed())))
        "withdraw-request" -> {
            val amount = body.optInt("amount")
            if (amount > u!!.funds) refuse(200, "Insufficient balance")
            else {
                u.withdraws += JSONObject().put("id", nextId++).put("amount", amount).put("status", "pending")
                    .put("transfer_to", body.optString("transfer_to")).put("created_at", now())
                ok(JSONObject().put("status", true).put("message", "Withdraw request submitted"))
            }
        }
        "withdrawhistory" -> ok(JSONObject().put("status", true).put("data", JSONArray(u!!.withdraws.reversed())))
        "winninghistory", "starline-winninghistory" -> {
            val rows = if (path == "winninghistory") u!!.winnings else u!!.starlineWinnings
            if (rows.isEmpty()) refuse(404, "No winning history found.")
            else ok(JSONObject().put("status", true).put("winning_history", JSONArray(rows)))
        }
        else -> refuse(404, "Not found")
    }

    private val PAYMENT_KEYS = listOf("phone_pay", "google_pay", "paytm", "account_holder", "acccount_number", "ifsc", "bank_name")

    private fun placeBid(starline: Boolean, body: JSONObject, u: Account): Pair<Int, JSONObject> {
        val games = if (starline) starlineGames() else markets()
        val game = (0 until games.length()).map { games.getJSONObject(it) }.firstOrNull { it.optInt("id") == body.optInt("game_id") }
            ?: return refuse(422, "Unknown game.")
        val points = body.optInt("points")
        if (points <= 0) return refuse(422, "Invalid points.")
        if (points > u.funds) return refuse(400, "Insufficient balance.")
        u.funds -= points
        val name = if (starline) game.getString("name") else game.getString("game_name_hindi")
        val bid = JSONObject().put("created_at", now()).put(if (starline) "name" else "game_name", name)
            .put("game_type", body.optString("game_type")).put("points", points)
            .put("session", body.opt("session") ?: JSONObject.NULL).put("digit", body.opt("digit") ?: JSONObject.NULL)
            .put("pana", body.opt("pana") ?: JSONObject.NULL).put("bid_date", body.optString("bid_date"))
        if (starline) u.starlineBids += bid else u.bids += bid
        addTransaction(u, "Bid on $name (${body.optString("game_type")})", points, "bid")
        return ok(JSONObject().put("status", true).put("message", "Bid placed successfully"))
    }

    private fun transfer(body: JSONObject, u: Account): Pair<Int, JSONObject> {
        val amount = body.optInt("amount")
        // The app reads a refusal as a normal reply with a message and no user.
        val to = accounts[body.optString("phone")] ?: return refuse(200, "No account with this phone number.")
        if (to === u) return refuse(200, "Cannot transfer to yourself.")
        if (amount <= 0 || amount > u.funds) return refuse(200, "Insufficient balance.")
        u.funds -= amount; to.funds += amount
        addTransaction(u, "Transfer to ${to.phone}", amount, "transfer")
        addTransaction(to, "Transfer from ${u.phone}", amount, "add")
        return ok(JSONObject().put("status", true).put("message", "Points transferred").put("user", JSONObject().put("funds", u.funds)))
    }
}
