package com.dorderio.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLEncoder
import java.util.Base64
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Stand-in for the app's REST server, which can't be had: a small HTTP server on the loopback address
 * (an ephemeral port unless one is given) that keeps users, designs (projects) with their permissions,
 * team and company memberships, brand-kit assets and campaigns with their layout formats in memory, so every answer comes from what was sent.
 * It serves the endpoints the network layer calls, in the JSON shapes the app reads, including
 * `business/batch`, which runs each call of the array against the same state and answers 207.
 * The app reaches it through AppConfig's environment override set to [environmentOverride].
 */
class AppServer(port: Int = 0) : AutoCloseable {
    private class User(val id: Int, val email: String, val password: String) {
        val userToken = UUID.randomUUID().toString()
        val userHash = UUID.randomUUID().toString()
        val accessToken = UUID.randomUUID().toString()
        val emailToken = UUID.randomUUID().toString()
        val details = JSONObject()
        var banned = false
        var validated = false
        fun json(): JSONObject = JSONObject(details.toString()).put("id", id).put("email", email).put("validated", validated)
            .put("user_token", userToken).put("user_hash", userHash).put("access_token", accessToken)
    }

    private class Answer(val status: Int, val body: Any? = null, val location: String? = null)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val users = mutableListOf<User>()
    private val designs = mutableMapOf<String, JSONObject>()          // "company/id" -> design
    private val memberships = mutableMapOf<String, MutableList<JSONObject>>() // "team/<user>" or "company/<id>"
    private val campaigns = mutableMapOf<String, MutableList<JSONObject>>()   // company -> campaigns with formats
    private val assets = mutableMapOf<String, MutableList<JSONObject>>()      // "company/type" or "user<id>/type" -> assets
    /** The placeholder keys of each company (by id), which its brand colours fill. */
    val placeholders = mutableMapOf<String, MutableList<String>>()
    private var nextId = 1
    private val credits = mutableMapOf<Int, Int>()
    private val redeemed = mutableSetOf<String>()
    private val setupIntents = mutableMapOf<String, JSONObject>()
    private val files = mutableMapOf<String, String>()                  // exported files, by token
    private val licences = mutableMapOf<Int, MutableMap<String, JSONObject>>() // user -> licence id -> asset
    private val uploads = mutableMapOf<String, ByteArray>()               // uploaded files, by address

    /** The font families the editor offers. */
    val fonts = mutableListOf("Roboto", "Lato", "Open Sans")
    /** The print sizes in millimetres (A4, A5) that `formats/sizes` offers. */
    private val printSizes = listOf(JSONObject().put("width", 210).put("height", 297), JSONObject().put("width", 148).put("height", 210))

    /** The app's remote configuration (`app/config`). */
    val config = JSONObject()
    /** The confirmation link the server would mail to each e-mail registered with a password. */
    val mailedLinks = mutableMapOf<String, String>()

    /** The feedback the app sent to the support desk, in order. */
    val feedback = mutableListOf<JSONObject>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    /**
     * The site URL to store as the app's environment override: AppConfig.apiBaseUrl inserts "api." after its
     * "//", which here lands in the user-info part, so the calls still come to this server.
     */
    val environmentOverride: String get() = "http://env@127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> respond(exchange) }
        server.createContext("/uploads") { exchange -> upload(exchange) }
        server.start()
    }

    override fun close() = server.stop(0)

    /** Bars a user: each later request with the user's credentials is answered 403. */
    /** Gives the account [credits] (as a purchase would). */
    fun setCredits(email: String, credits: Int) = synchronized(this) { this.credits[users.first { it.email == email }.id] = credits }

    fun ban(email: String) = synchronized(this) { users.first { it.email == email }.banned = true }

    /** What the server holds for [email], with the e-mail token of the confirmation link it would mail; null for no such user. */
    fun user(email: String): JSONObject? = synchronized(this) { users.firstOrNull { it.email == email }?.let { it.json().put("email_token", it.emailToken) } }

    private fun respond(exchange: HttpExchange) {
        val answer = try {
            val body = exchange.requestBody.readBytes().decodeToString()
            val headers = exchange.requestHeaders.entries.associate { (k, v) -> k.lowercase() to v.first() }
            synchronized(this) { route(exchange.requestMethod, exchange.requestURI, headers, body) }
        } catch (e: Exception) {
            Answer(400, JSONObject().put("message", e.toString()))
        }
        answer.location?.let { exchange.responseHeaders.add("Location", it) }
        val bytes = answer.body?.toString()?.toByteArray() ?: ByteArray(0)
        if (answer.body is JSONObject || answer.body is JSONArray)
            exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(answer.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The file uploaded to [url], as the app sent it; null for none. */
    fun uploaded(url: String): ByteArray? = synchronized(this) { uploads[url] }

    /** A file the signed-in user uploads (`POST uploads?name=`, the file as body), kept as sent; the answer names its address. */
    private fun upload(exchange: HttpExchange) {
        // A kept file (an upload or a converter's result) is fetched by its address alone, as an exported file is.
        if (exchange.requestMethod == "GET") {
            val file = synchronized(this) { uploads[baseUrl + exchange.requestURI.path.drop(1)] }
            exchange.sendResponseHeaders(if (file == null) 404 else 200, file?.size?.toLong() ?: -1)
            return exchange.responseBody.use { out -> file?.let { out.write(it) } }
        }
        val bytes = exchange.requestBody.readBytes()
        val headers = exchange.requestHeaders.entries.associate { (k, v) -> k.lowercase() to v.first() }
        val name = exchange.requestURI.query.orEmpty().split('&').firstOrNull { it.startsWith("name=") }?.substringAfter('=')
        val answer = synchronized(this) {
            when {
                userFor(headers) == null -> JSONObject().put("message", "Not signed in")
                exchange.requestMethod != "POST" || name.isNullOrBlank() -> null
                else -> JSONObject().put("data", JSONObject().put("url", baseUrl + "uploads/" + UUID.randomUUID() + "/" + name)).also {
                    uploads[it.getJSONObject("data").getString("url")] = bytes
                }
            }
        }
        val body = answer?.toString()?.toByteArray() ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (answer == null) 400 else if (answer.has("data")) 201 else 401, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun userFor(headers: Map<String, String>): User? {
        val auth = headers["authorization"]?.substringAfter(' ')
        if (auth != null) {
            users.firstOrNull { it.accessToken == auth }?.let { return it }
            val pair = runCatching { String(Base64.getDecoder().decode(auth)) }.getOrNull()
            return users.firstOrNull { "${it.userToken}:${it.userHash}" == pair }
        }
        val cookies = headers["cookie"].orEmpty().split(';').associate { it.trim().substringBefore('=') to it.substringAfter('=') }
        return users.firstOrNull { it.userToken == cookies["user_token"] && it.userHash == cookies["user_hash"] }
    }

    private fun route(method: String, uri: URI, headers: Map<String, String>, body: String): Answer {
        val path = uri.path.trim('/').split('/')
        val json = body.takeIf { it.isNotBlank() }?.let { JSONTokener(it).nextValue() }
        if (path == listOf("business", "users") && method == "POST") return register(json as JSONObject)
        if (path == listOf("business", "users", "login") && method == "POST") return login(json as JSONObject)
        // An exported file is fetched by its address alone, as a shared link would be.
        if (path.size == 2 && path[0] == "files" && method == "GET") return files[path[1]]?.let { Answer(200, it) } ?: Answer(404)
        val user = userFor(headers) ?: return Answer(401, JSONObject().put("message", "Not signed in"))
        if (user.banned) return Answer(403, JSONObject().put("message", "Account suspended"))
        return when {
            path == listOf("business", "batch") && method == "POST" -> batch(json as JSONArray)
            path == listOf("account", "usage") && method == "GET" ->
                Answer(200, JSONObject().put("available_credits", credits[user.id] ?: 0))
            path == listOf("business", "users", "me") && method == "GET" -> Answer(200, JSONObject().put("data", user.json()))
            path == listOf("business", "users") && method in setOf("PUT", "PATCH") -> {
                json as JSONObject
                for (key in json.keys()) user.details.put(key, json.get(key))
                Answer(200, JSONObject().put("data", user.json()))
            }
            path.size >= 4 && path[0] == "brand" && path[1] == "companies" && path[3] == "designs" -> designs(method, path, json, user)
            path.size == 4 && path[0] == "brand" && path[1] == "companies" && path[3] == "campaigns" -> campaigns(method, path[2], json)
            path.size >= 4 && path[0] == "brand" && path[1] == "companies" && path[3] == "memberships" ->
                memberships(method, "company/${path[2]}", path.drop(4), json)
            path.size >= 4 && path[0] == "brand" && path[1] == "companies" && path[3] == "assets" && path.size >= 5 ->
                assets(method, "${path[2]}/${path[4]}", path.getOrNull(5), json)
            path.size == 5 && path[0] == "brand" && path[1] == "companies" && path[3] == "placeholders" && path[4] == "me" && method == "GET" ->
                Answer(200, JSONArray(placeholders[path[2]].orEmpty().map { JSONObject().put("key", it) }))
            path.size >= 4 && path[0] == "brand" && path[1] == "users" && path[2] == "assets" ->
                assets(method, "user${user.id}/${path[3]}", path.getOrNull(4), json)
            path == listOf("editor") && method == "GET" -> Answer(200, editorPage(user))
            path == listOf("formats", "sizes") && method == "GET" -> Answer(200, JSONObject().put("data", JSONObject().put("mm", JSONArray(printSizes))))
            path == listOf("business", "fonts") && method == "GET" -> Answer(200, JSONObject().put("data", JSONArray(fonts)))
            path == listOf("app", "config") && method == "GET" -> Answer(200, config)
            path == listOf("business", "feedback") && method == "POST" -> {
                feedback += (json as JSONObject).put("user_id", user.id)
                Answer(201, JSONObject().put("data", json))
            }
            path.size == 4 && path[0] == "brand" && path[1] == "designs" && path[3] == "restrictions" && method == "GET" -> {
                val design = designs.entries.firstOrNull { it.key.endsWith("/${path[2]}") }?.value ?: return Answer(404)
                design.optJSONArray("restrictions")?.let { Answer(200, it) } ?: Answer(204)
            }
            path.size == 4 && path[0] == "brand" && path[1] == "designs" && path[3] == "exports" && method == "POST" -> {
                // The export is the design's content with the format and pages asked for, kept as a file.
                val design = designs.entries.firstOrNull { it.key.endsWith("/${path[2]}") }?.value ?: return Answer(404)
                val token = UUID.randomUUID().toString()
                files[token] = JSONObject().put("design", design).put("export", json).toString()
                Answer(201, JSONObject().put("url", "${baseUrl}files/$token").put("size", files.getValue(token).toByteArray().size))
            }
            path.size >= 3 && path[0] == "brand" && path[1] == "designs" && method == "GET" ->
                designs.entries.firstOrNull { it.key.endsWith("/${path[2]}") }?.let { Answer(200, it.value) } ?: Answer(404)
            path.size >= 2 && path[0] == "team" && path[1] == "memberships" -> memberships(method, "team/${user.id}", path.drop(2), json)
            path == listOf("submitorder", "downloadfromeditor") -> {
                // The file of a design is handed out through a redirect to the design's own address.
                val id = (json as? JSONObject)?.optString("design_id") ?: query(uri)["design_id"]
                if (designs.keys.none { it.endsWith("/$id") }) Answer(404) else Answer(302, location = "${baseUrl}brand/designs/$id")
            }
            path == listOf("business", "companies") && method == "POST" -> {
                user.details.put("company", JSONObject().put("id", nextId++).put("is_business", (json as JSONObject).optBoolean("business"))
                    .put("plans", JSONArray()))
                Answer(201, JSONObject().put("data", user.json()))
            }
            path == listOf("pdf", "convert") && method == "POST" -> convert(json as JSONObject)
            path.getOrNull(0) == "payments" || path == listOf("business", "users", "me", "credits") -> payments(method, path, uri, json as? JSONObject, user)
            else -> Answer(404, JSONObject().put("message", "No route ${uri.path}"))
        }
    }

    /**
     * The PDF converter (`POST pdf/convert`: the upload's "url", "format", 0-based "pages", "shrink"), see [PdfConverter]:
     * its files are kept as uploads and the answer names their addresses ("urls"); a file it can't read is answered 400.
     */
    private fun convert(json: JSONObject): Answer {
        val url = json.getString("url")
        val pdf = uploads[url] ?: return Answer(404, JSONObject().put("message", "No upload $url"))
        val pages = json.optJSONArray("pages")?.let { a -> List(a.length()) { a.getInt(it) } }.orEmpty()
        val made = PdfConverter.convert(pdf, url.substringAfterLast('/'), json.getString("format"), pages, json.optBoolean("shrink"))
        return Answer(201, JSONObject().put("urls", JSONArray(made.map { (name, bytes) ->
            (baseUrl + "uploads/" + UUID.randomUUID() + "/" + name).also { uploads[it] = bytes }
        })))
    }

    /** The editor's web page for [user]: it keeps the app's bridge calls and tells the app when it is loaded. */
    private fun editorPage(user: User): String = """<!DOCTYPE html><html><head><meta charset="utf-8"><title>Editor</title>
        <script>window.EDITOR_USER = ${JSONObject().put("id", user.id).put("email", user.email)};
        window.calls = []; window.AppBridge = new Proxy({}, { get: (t, module) => ({ call: (method, args) => calls.push([module, method, args]) }) });
        window.addEventListener("load", () => AndroidBridge.postMessage("editor.loaded", JSON.stringify({ version: 0 })));</script>
        </head><body><div id="editor"></div></body></html>""".trimIndent()

    /**
     * Credits and payments: the balance rises only when a Google Play receipt of a credit pack that the
     * (in-process) Play store really sold is validated once, or a card payment is confirmed with the
     * payment method of a setup intent this server made.
     */
    private fun payments(method: String, path: List<String>, uri: URI, json: JSONObject?, user: User): Answer {
        fun balance() = Answer(200, JSONObject().put("credits", credits[user.id] ?: 0))
        return when {
            path.last() == "credits" && method == "GET" -> balance()
            path == listOf("payments", "prices") -> Answer(200, JSONObject()
                .put("products", JSONObject().put("credits.1", 5.0).put("credits.2", 8.0).put("credits.3", 20.0))
                .put("periods", JSONObject().put("month", if (query(uri)["model"] != null || query(uri)["plan"] != null) JSONObject(planPrices) else JSONObject().put("USD", 0.0))))
            path == listOf("payments", "google", "receipts") && method == "POST" -> {
                json!!
                val token = json.getString("purchase_token")
                val sold = com.android.billingclient.api.PlayStore.owned.any { it.purchaseToken == token && json.getString("product_id") in it.skus }
                when {
                    !sold -> Answer(400, JSONObject().put("message", "Unknown purchase"))
                    token in redeemed -> Answer(409, JSONObject().put("message", "Receipt already used"))
                    else -> {
                        redeemed += token
                        packCredits(json.getString("product_id"))?.let { credits[user.id] = (credits[user.id] ?: 0) + it }
                        balance()
                    }
                }
            }
            path == listOf("payments", "setup_intents") && method == "POST" -> {
                val id = "seti_${nextId++}"
                setupIntents[id] = json!!
                Answer(201, JSONObject().put("id", id).put("client_secret", "${id}_secret_${UUID.randomUUID()}"))
            }
            path == listOf("payments") && method == "POST" -> {
                json!!
                if (json.has("licenses") && !json.has("setup_intent_id")) return withCredits(json, user)
                val intent = setupIntents.remove(json.optString("setup_intent_id"))
                    ?: return Answer(400, JSONObject().put("message", "No such setup intent"))
                if (json.optString("payment_method").isEmpty()) return Answer(402, JSONObject().put("message", "No payment method"))
                val product = intent.getString("product")
                packCredits(product)?.let { credits[user.id] = (credits[user.id] ?: 0) + it }
                // Any other product than credit packs and licences is a plan of the user's workspace.
                if (packCredits(product) == null && product != "licenses") {
                    val company = user.details.optJSONObject("company") ?: JSONObject().put("id", nextId++).put("is_business", false)
                    user.details.put("company", company.put("plans", (company.optJSONArray("plans") ?: JSONArray()).put(product)))
                }
                val answer = JSONObject().put("status", "succeeded").put("product", product)
                if (json.has("licenses")) answer.put("licensed", license(json.getJSONArray("licenses"), user))
                Answer(201, answer)
            }
            else -> Answer(404)
        }
    }

    /** Licences paid with credits: at least one credit each, taken from a balance that covers them. */
    private fun withCredits(json: JSONObject, user: User): Answer {
        val ids = json.getJSONArray("licenses")
        val cost = json.optInt("credits")
        val balance = credits[user.id] ?: 0
        if (cost < ids.length() || balance < cost) return Answer(402, JSONObject().put("message", "Not enough credits"))
        credits[user.id] = balance - cost
        return Answer(201, JSONObject().put("status", "succeeded").put("product", "licenses").put("licensed", license(ids, user)))
    }

    /** The user's asset of each licence id, made on its first licensing. */
    private fun license(ids: JSONArray, user: User): JSONObject {
        val owned = licences.getOrPut(user.id) { mutableMapOf() }
        val licensed = JSONObject()
        for (i in 0 until ids.length()) {
            val id = ids.getString(i)
            val asset = owned.getOrPut(id) { JSONObject().put("id", "asset_${nextId++}").put("license", id) }
            licensed.put(id, JSONArray().put(asset))
        }
        return licensed
    }

    /** A plan's monthly card price in each currency it is sold in. */
    private val planPrices = mapOf("USD" to 9.99, "EUR" to 9.49, "GBP" to 8.49, "CHF" to 9.49, "CAD" to 13.49, "AUD" to 14.99)

    /** The credits of a pack ("credits.2.1" is the second pack), null for other products. */
    private fun packCredits(product: String): Int? =
        if (product.startsWith("credits.")) when (product.split('.')[1]) { "1" -> 5; "2" -> 10; "3" -> 30; else -> null } else null

    private fun query(uri: URI) = uri.query.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=') }

    private fun register(json: JSONObject): Answer {
        val email = json.optString("email")
        if (email.isEmpty() || users.any { it.email == email }) return Answer(409, JSONObject().put("message", "E-mail taken"))
        val user = User(nextId++, email, json.optString("password"))
        users += user
        mailedLinks[email] = "${baseUrl}confirm?email=${URLEncoder.encode(email, "UTF-8")}&email_token=${user.emailToken}"
        return Answer(201, JSONObject().put("data", user.json()))
    }

    /**
     * Logs in by e-mail and password, by the e-mail token of the confirmation link (which validates the e-mail),
     * or by a Google id_token / Facebook access_token: the user of that e-mail, made on first sign-in with the
     * names and settings sent (and no password). The session is the user's data plus the access `token`.
     */
    private fun login(json: JSONObject): Answer {
        val email = json.optString("email")
        val providerToken = json.optString("id_token").ifEmpty { json.optString("access_token") }
        val user = when {
            json.has("provider") -> if (email.isEmpty() || providerToken.isEmpty()) null
                else users.firstOrNull { it.email == email } ?: User(nextId++, email, UUID.randomUUID().toString()).also { created ->
                    for (key in listOf("provider", "first_name", "last_name", "language", "country", "email_notifications"))
                        created.details.put(key, json.opt(key))
                    users += created
                }
            json.has("email_token") -> users.firstOrNull { it.email == email && it.emailToken == json.optString("email_token") }?.apply { validated = true }
            else -> users.firstOrNull { it.email == email && it.password == json.optString("password") }
        } ?: return Answer(401, JSONObject().put("message", "Wrong e-mail or password"))
        return Answer(200, JSONObject().put("data", user.json()).put("token", user.accessToken))
    }

    private fun batch(calls: JSONArray): Answer {
        val results = JSONArray()
        for (i in 0 until calls.length()) {
            val call = calls.getJSONObject(i)
            val url = call.getString("url")
            val headers = call.optJSONObject("headers")?.let { h -> h.keys().asSequence().associate { it.lowercase() to h.getString(it) } }.orEmpty()
            // A base URL with user info (as AppConfig's environment override gives) still names this server.
            val answer = if (URI.create(url).let { it.host != "127.0.0.1" || it.port != server.address.port }) Answer(404)
            else route(call.optString("method", "GET"), URI.create(url), headers, call.optString("body"))
            results.put(JSONObject().put("id", call.opt("id")).put("status", answer.status).put("body", answer.body?.toString()))
        }
        return Answer(207, results)
    }

    private fun designs(method: String, path: List<String>, json: Any?, user: User): Answer {
        val company = path[2]
        val id = path.getOrNull(4)
        val design = id?.let { designs["$company/$it"] }
        return when {
            id == null && method == "POST" -> {
                val created = JSONObject(json.toString()).put("id", nextId++).put("owner_id", user.id)
                    .put("permissions", JSONArray()).put("updated_at", System.currentTimeMillis())
                designs["$company/${created.getInt("id")}"] = created
                Answer(201, created)
            }
            id == null && method == "GET" -> Answer(200, JSONArray(designs.filterKeys { it.startsWith("$company/") }.values))
            design == null -> Answer(404, JSONObject().put("message", "No design $id"))
            path.size == 5 -> when (method) {
                "GET" -> Answer(200, design)
                "PUT", "PATCH" -> {
                    json as JSONObject
                    for (key in json.keys()) if (key != "id") design.put(key, json.get(key))
                    design.put("updated_at", System.currentTimeMillis())
                    Answer(200, design)
                }
                "DELETE" -> { designs.remove("$company/$id"); Answer(204) }
                else -> Answer(405)
            }
            path[5] == "permissions" -> {
                val permissions = design.getJSONArray("permissions")
                val permissionId = path.getOrNull(6)
                when {
                    permissionId == null && method == "POST" -> {
                        json as JSONObject
                        val email = json.optString("email").ifEmpty { json.optString("user") }
                        val userId = json.opt("user_id")
                        val exists = (0 until permissions.length()).map { permissions.getJSONObject(it) }.any {
                            (userId != null && it.opt("user_id") == userId) || (email.isNotEmpty() && it.optString("email") == email)
                        }
                        if (exists) Answer(409, JSONObject().put("message", "Already shared"))
                        else {
                            val permission = JSONObject(json.toString()).put("id", nextId++).put("design_id", design.get("id"))
                            if (email.isNotEmpty()) permission.put("email", email)
                            permissions.put(permission)
                            Answer(201, permission)
                        }
                    }
                    permissionId == null && method == "GET" -> Answer(200, permissions)
                    permissionId != null && method == "DELETE" -> {
                        val index = (0 until permissions.length()).firstOrNull { permissions.getJSONObject(it).optString("id") == permissionId }
                        if (index == null) Answer(404) else { permissions.remove(index); Answer(204) }
                    }
                    else -> Answer(405)
                }
            }
            else -> Answer(404)
        }
    }

    /** A company's campaigns (groups of layout formats): listed, or one added with its formats. */
    private fun campaigns(method: String, company: String, json: Any?): Answer {
        val list = campaigns.getOrPut(company) { mutableListOf() }
        return when (method) {
            "GET" -> Answer(200, JSONObject().put("data", JSONArray(list)))
            "POST" -> {
                val created = JSONObject((json as JSONObject).toString()).put("id", nextId++).put("company_id", company.toLongOrNull())
                for (key in listOf("formats", "disabled_formats")) {
                    val formats = created.optJSONArray(key) ?: continue
                    for (i in 0 until formats.length()) formats.getJSONObject(i).put("campaign_id", created.get("id"))
                }
                list += created
                Answer(201, JSONObject().put("data", created))
            }
            else -> Answer(405)
        }
    }

    private fun emailOf(member: JSONObject): String = member.optString("email").ifEmpty {
        val details = member.optJSONArray("details") ?: return ""
        (0 until details.length()).map { details.getJSONObject(it) }.firstOrNull { it.optString("type") == "email" }?.optString("content").orEmpty()
    }

    private fun memberships(method: String, key: String, rest: List<String>, json: Any?): Answer {
        val list = memberships.getOrPut(key) { mutableListOf() }
        val member = rest.firstOrNull()?.let { id -> list.firstOrNull { it.optString("id") == id } }
        return when {
            rest.isEmpty() && method == "GET" -> Answer(200, JSONObject().put("data", JSONArray(list)))
            rest.isEmpty() && method == "POST" -> {
                json as JSONObject
                val email = emailOf(json)
                if (email.isEmpty()) return Answer(422, JSONObject().put("message", "E-mail missing"))
                list.firstOrNull { emailOf(it) == email }?.let { return Answer(226, JSONObject().put("data", it)) }
                val created = JSONObject(json.toString()).put("id", nextId++).put("email", email)
                    .put("created_at", System.currentTimeMillis())
                list += created
                Answer(201, JSONObject().put("data", created))
            }
            member == null -> Answer(404, JSONObject().put("message", "No membership ${rest.first()}"))
            rest.size == 1 && method in setOf("PUT", "PATCH") -> {
                json as JSONObject
                val ids = member.optJSONObject("extra_data")?.optJSONArray("project_id") ?: JSONArray()
                json.optJSONObject("extra_data")?.optJSONArray("project_id")?.let { added ->
                    for (i in 0 until added.length()) if ((0 until ids.length()).none { ids.get(it).toString() == added.get(i).toString() }) ids.put(added.get(i))
                }
                for (k in json.keys()) if (k != "extra_data" && k != "id") member.put(k, json.get(k))
                member.put("extra_data", (member.optJSONObject("extra_data") ?: JSONObject()).put("project_id", ids))
                Answer(200, JSONObject().put("data", member))
            }
            rest.size == 1 && method == "DELETE" -> { list.remove(member); Answer(204) }
            rest.getOrNull(1) == "collaboration" && method == "DELETE" -> {
                val ids = member.optJSONObject("extra_data")?.optJSONArray("project_id")
                val projectId = (json as? JSONObject)?.opt("project_id")?.toString()
                val index = ids?.let { a -> (0 until a.length()).firstOrNull { a.get(it).toString() == projectId } }
                if (index == null) Answer(404) else { ids.remove(index); Answer(200, JSONObject().put("data", member)) }
            }
            else -> Answer(405)
        }
    }

    private fun assets(method: String, key: String, id: String?, json: Any?): Answer {
        val list = assets.getOrPut(key) { mutableListOf() }
        val asset = id?.let { i -> list.firstOrNull { it.optString("id") == i } }
        return when {
            id == null && method == "GET" -> Answer(200, JSONArray(list))
            id == null && method == "POST" -> {
                val created = JSONObject(json.toString()).put("id", nextId++)
                list += created
                Answer(201, created)
            }
            asset == null -> Answer(404)
            method == "GET" -> Answer(200, asset)
            method == "PATCH" || method == "PUT" -> {
                json as JSONObject
                for (k in json.keys()) if (k != "id") asset.put(k, json.get(k))
                Answer(200, asset)
            }
            method == "DELETE" -> { list.remove(asset); Answer(204) }
            else -> Answer(405)
        }
    }
}
