// Stand-in for the portal's news API (the paths of services.APIService): in-memory data seeded
// from stubs/data/news.json, doing the paging, filtering, accounts, comments, reactions, reports,
// saved articles and subscriptions for real. A user is known by the fl-access-token header.
package me.pridafen.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

class NewsApiStub(private val seed: JsonObject) {

    val articles: List<JsonObject> = seed.getAsJsonArray("articles").map { it.asJsonObject }
    private val categories = seed.getAsJsonArray("categories").map { it.asJsonObject }
    private val tags = seed.getAsJsonArray("tags").map { it.asJsonObject }
    private val topics = seed.getAsJsonArray("topics").map { it.asJsonObject }
    private val pages = seed.getAsJsonArray("pages").map { it.asJsonObject }
    private val authors = seed.getAsJsonArray("authors").map { it.asJsonObject }
    private val landingPages = seed.getAsJsonObject("landing_pages")
    val users: MutableList<JsonObject> = seed.getAsJsonArray("users").map { it.asJsonObject }.toMutableList()
    val comments: MutableList<JsonObject> = seed.getAsJsonArray("comments").map { it.asJsonObject }.toMutableList()
    /** comment id -> user id -> "like" or "dislike" */
    val reactions = mutableMapOf<Int, MutableMap<Int, String>>()
    val reportedComments = mutableSetOf<Int>()
    /** user id -> saved article ids */
    val favorites: MutableMap<Int, MutableList<Int>> = seed.getAsJsonObject("favorites").entrySet()
        .associate { it.key.toInt() to it.value.asJsonArray.map { id -> id.asInt }.toMutableList() }.toMutableMap()
    /** user id -> category id -> subscription */
    val subscriptions: MutableMap<Int, MutableMap<Int, JsonObject>> = seed.getAsJsonObject("subscriptions").entrySet()
        .associate { e -> e.key.toInt() to e.value.asJsonArray.associate { s -> s.asJsonObject.int("category_id") to s.asJsonObject }.toMutableMap() }.toMutableMap()
    /** access token -> user id */
    val tokens = mutableMapOf<String, Int>()
    /** The push ids that logged in, and logged out. */
    val playerIds = mutableListOf<String>()

    private val loadedAt = System.currentTimeMillis()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    /** Set by a test to have every answer be this status with a body that is no JSON object, until reset to 0. */
    var failStatus = 0

    fun handle(r: StubRequest): StubResponse {
        if (failStatus != 0) return StubResponse(failStatus, JsonPrimitive("Server error"))
        val s = r.segments
        val user = r.headers["fl-access-token"]?.let { tokens[it] }?.let { id -> users.first { it.int("id") == id } }
        return when {
            r.method == "GET" && s == listOf("articles") -> list(filterArticles(r.query), r.query) { article(it, user) }
            r.method == "GET" && s.size == 2 && s[0] == "articles" ->
                articles.firstOrNull { it.str("slug") == s[1] }?.let { ok(data(article(it, user))) } ?: notFound()
            r.method == "GET" && s.size == 3 && s[0] == "articles" && s[2] == "related" ->
                ok(data(data(JsonArray().apply { byId(s[1].toInt())?.ids("related_ids")?.mapNotNull { byId(it) }?.forEach { add(article(it, user)) } })))
            s.size == 3 && s[0] == "articles" && s[2] == "comments" -> articleComments(r, s[1].toInt(), user)
            s.size == 3 && s[0] == "comments" -> comment(r, s[1].toInt(), s[2], user)
            s.size >= 3 && s[0] == "users" && s[2] == "favorites" -> saved(r, s, user)
            s.size == 3 && s[0] == "users" && s[2] == "subscriptions" -> subscribe(r, user)
            s.isNotEmpty() && s[0] == "auth" -> auth(r, s.drop(1).joinToString("/"), user)
            r.method == "GET" && s == listOf("categories") -> ok(data(data(JsonArray().apply { categories.filter { it.int("parent_category_id") == 0 }.forEach { add(category(it)) } })))
            r.method == "GET" && s == listOf("subscriptions", "categories") ->
                ok(data(data(JsonArray().apply { seed.getAsJsonArray("subscription_categories").forEach { id -> add(category(categories.first { it.int("id") == id.asInt })) } })))
            r.method == "GET" && s.size == 2 && s[0] == "categories" -> categories.firstOrNull { it.str("slug") == s[1] }?.let { ok(data(category(it))) } ?: notFound()
            r.method == "GET" && s == listOf("landing-pages", "slim") ->
                ok(data(JsonObject().apply { addProperty("id", 0); addProperty("title", "Početna"); addProperty("slug", "pocetna"); add("landing_page", landing("slim", user)) }))
            r.method == "GET" && s.size == 2 && s[0] == "menus" -> ok(data(menu()))
            r.method == "GET" && s.size == 2 && s[0] in listOf("pages", "tags", "topics") ->
                (when (s[0]) { "pages" -> pages; "tags" -> tags; else -> topics }).firstOrNull { it.str("slug") == s[1] }
                    ?.let { ok(data(withLanding(it, user))) } ?: notFound()
            else -> notFound()
        }
    }

    // ---- articles

    private fun filterArticles(q: Map<String, String>): List<JsonObject> {
        var list = articles.asSequence()
        q["q"]?.takeIf { it.isNotBlank() }?.let { text -> list = list.filter { matches(it, text) } }
        q["category_id"]?.let { id -> list = list.filter { it.int("category_id") == id.toInt() } }
        q["categories"]?.let { ids -> val set = ids.split(',').map { it.toInt() }; list = list.filter { it.int("category_id") in set } }
        q["tags"]?.let { ids -> val set = ids.split(',').map { it.toInt() }; list = list.filter { a -> a.ids("tag_ids").any { it in set } } }
        q["topics"]?.let { ids -> val set = ids.split(',').map { it.toInt() }; list = list.filter { a -> a.ids("topic_ids").any { it in set } } }
        q["exclude_ids"]?.let { ids -> val set = ids.split(',').mapNotNull { it.toIntOrNull() }; list = list.filter { it.int("id") !in set } }
        q["published_at_from"]?.let { from -> list = list.filter { published(it) >= from } }
        val sorted = if (q["orderby"] == "hits") list.sortedBy { it.int("hits") } else list.sortedBy { published(it) }
        return if (q["order"].equals("asc", true)) sorted.toList() else sorted.toList().reversed()
    }

    fun matches(a: JsonObject, text: String) = listOf(a.str("title"), a.str("intro_content"), a.getAsJsonObject("content").str("data"))
        .any { it.contains(text, ignoreCase = true) }

    fun byId(id: Int) = articles.firstOrNull { it.int("id") == id }

    private fun time(ageHours: Int): String = dateFormat.format(loadedAt - ageHours * 3_600_000L)

    private fun published(a: JsonObject) = time(a.int("age_hours"))

    /** An article as the app reads it, with its related objects embedded. */
    fun article(a: JsonObject, user: JsonObject?): JsonObject {
        val out = JsonObject()
        for ((key, value) in a.entrySet()) if (key !in listOf("age_hours", "tag_ids", "topic_ids", "related_ids", "hits", "elements", "featured_gallery")) out.add(key, value)
        out.addProperty("published_at", published(a))
        out.addProperty("updated_at", time(a.int("age_hours") - 1))
        out.addProperty("comments_count", comments.count { it.int("article_id") == a.int("id") && it.int("parent_id") == 0 && it.str("status") != "DRAFT" })
        out.addProperty("is_favorite", user != null && favorites[user.int("id")].orEmpty().contains(a.int("id")))
        categories.firstOrNull { it.int("id") == a.int("category_id") }?.let { out.add("category", plain(it)) }
        authors.firstOrNull { it.int("id") == a.int("author_id") }?.let { out.add("author", it) }
        out.add("tags", data(JsonArray().apply { a.ids("tag_ids").forEach { id -> add(plain(tags.first { it.int("id") == id })) } }))
        out.add("topics", data(JsonArray().apply { a.ids("topic_ids").forEach { id -> add(plain(topics.first { it.int("id") == id })) } }))
        a.getAsJsonArray("elements")?.let { elements ->
            out.add("elements", data(JsonArray().apply { elements.forEach { e -> add(e.asJsonObject.deepCopy().apply { addProperty("date_time", time(remove("age_hours").asInt)) }) } }))
        }
        a.getAsJsonObject("featured_gallery")?.let { g ->
            val gallery = g.deepCopy()
            gallery.add("media", data(gallery.remove("media")))
            out.add("featured_gallery", gallery)
            out.add("gallery", gallery)
        }
        return out
    }

    // ---- categories, landing pages, menu

    private fun plain(o: JsonObject) = o.deepCopy().apply { remove("landing_page") }

    fun category(c: JsonObject): JsonObject = withLanding(c, null).apply {
        add("children", data(JsonArray().apply { categories.filter { it.int("parent_category_id") == c.int("id") }.forEach { add(plain(it)) } }))
    }

    private fun withLanding(o: JsonObject, user: JsonObject?) = plain(o).apply {
        add("landing_page", o.get("landing_page")?.takeIf { !it.isJsonNull }?.let { landing(it.asString, user) } ?: JsonNull.INSTANCE)
    }

    private fun landing(key: String, user: JsonObject?): JsonObject {
        val page = landingPages.getAsJsonObject(key).deepCopy()
        val modules = JsonArray()
        for (m in page.remove("modules").asJsonArray.map { it.asJsonObject }) {
            val slots = m.remove("article_ids").asJsonArray
            m.add("articles", data(JsonArray().apply {
                slots.forEach { slot -> byId(slot.asJsonObject.int("id"))?.let { add(article(it, user).apply { add("pivot", JsonObject().apply { addProperty("layout", slot.asJsonObject.str("layout")) }) }) } }
            }))
            modules.add(m)
        }
        page.add("modules", data(modules))
        return page
    }

    /** The menu's items as one flat list; the app builds the tree from each item's menu_item_id. */
    private fun menu(): JsonObject {
        val flat = JsonArray()
        fun addAll(list: JsonArray): Unit = list.forEach { i -> flat.add(i.asJsonObject.deepCopy().apply { addAll(remove("items").asJsonArray) }) }
        val menu = seed.getAsJsonObject("menu")
        addAll(menu.getAsJsonArray("menuitems"))
        return JsonObject().apply { addProperty("title", menu.str("title")); add("menuitems", data(flat)) }
    }

    // ---- saved articles

    private fun saved(r: StubRequest, s: List<String>, user: JsonObject?): StubResponse {
        if (user == null || user.int("id") != s[1].toInt()) return StubResponse(401, error("Unauthenticated", "Unauthenticated.", 401))
        val ids = favorites.getOrPut(user.int("id")) { mutableListOf() }
        when {
            r.method == "POST" && s.size == 4 -> if (s[3].toInt() !in ids) ids.add(s[3].toInt())
            r.method == "DELETE" && s.size == 4 -> ids.remove(s[3].toInt())
            r.method == "DELETE" -> ids.removeAll(r.query["ids"].orEmpty().split(',').mapNotNull { it.toIntOrNull() })
        }
        return list(ids.reversed().mapNotNull { byId(it) }, r.query) { article(it, user) }
    }

    // ---- comments

    private fun articleComments(r: StubRequest, articleId: Int, user: JsonObject?): StubResponse {
        if (r.method == "POST") {
            val content = r.form["content"].orEmpty()
            val name = user?.str("username") ?: r.form["username"].orEmpty()
            if (content.isBlank() || name.isBlank()) return StubResponse(422, error("ValidationFailed", "The content and username are required.", 422))
            val created = JsonObject().apply {
                addProperty("id", (comments.maxOfOrNull { it.int("id") } ?: 0) + 1)
                addProperty("article_id", articleId)
                addProperty("parent_id", r.form["parent_id"]?.toIntOrNull() ?: 0)
                addProperty("creator_id", user?.int("id") ?: 0)
                addProperty("user_name", name)
                addProperty("content", content)
                addProperty("age_hours", 0)
                addProperty("likes", 0)
                addProperty("dislikes", 0)
                // new comments wait for moderation
                addProperty("status", "DRAFT")
            }
            comments.add(created)
            return ok(data(comment(created, user)))
        }
        // Asked for by id ("1|2"): those comments whatever their state (the writer's drafts); else the published ones.
        val ids = r.query["id"]?.split('|')?.mapNotNull { it.toIntOrNull() }
        val found = comments.filter { it.int("article_id") == articleId && if (ids != null) it.int("id") in ids else it.int("parent_id") == 0 && it.str("status") != "DRAFT" }
        val newest = found.sortedBy { it.int("age_hours") }
        return list(if (r.query["order"].equals("asc", true)) newest.reversed() else newest, r.query) { c ->
            comment(c, user).apply { if (r.query["extended_fields"].orEmpty().contains("replies")) add("replies", data(replies(c, user))) }
        }
    }

    private fun comment(r: StubRequest, id: Int, action: String, user: JsonObject?): StubResponse {
        val c = comments.firstOrNull { it.int("id") == id } ?: return notFound()
        when (action) {
            "replies" -> return ok(data(data(replies(c, user))))
            "report" -> reportedComments.add(id)
            "reactions" -> {
                user ?: return StubResponse(401, error("Unauthenticated", "Unauthenticated.", 401))
                val byUser = reactions.getOrPut(id) { mutableMapOf() }
                if (r.method == "DELETE") byUser.remove(user.int("id")) else byUser[user.int("id")] = r.form["type"].orEmpty()
            }
            else -> return notFound()
        }
        return ok(data(comment(c, user)))
    }

    private fun replies(c: JsonObject, user: JsonObject?) = JsonArray().apply {
        comments.filter { it.int("parent_id") == c.int("id") && it.str("status") != "DRAFT" }.sortedByDescending { it.int("age_hours") }.forEach { add(comment(it, user)) }
    }

    fun comment(c: JsonObject, user: JsonObject?): JsonObject {
        val out = c.deepCopy()
        out.addProperty("created_at", time(out.remove("age_hours").asInt))
        val byUser = reactions[c.int("id")].orEmpty()
        out.addProperty("likes", c.int("likes") + byUser.values.count { it == "like" })
        out.addProperty("dislikes", c.int("dislikes") + byUser.values.count { it == "dislike" })
        out.addProperty("replies_count", comments.count { it.int("parent_id") == c.int("id") && it.str("status") != "DRAFT" })
        out.addProperty("level", if (c.int("parent_id") == 0) 0 else 1)
        users.firstOrNull { it.int("id") == c.int("creator_id") }?.let { out.add("creator", publicUser(it)) }
        if (user != null) byUser[user.int("id")]?.let { type ->
            out.add("user_reaction", JsonObject().apply {
                addProperty("comment_id", c.int("id")); addProperty("user_id", user.int("id"))
                addProperty("like", if (type == "like") 1 else 0); addProperty("dislike", if (type == "dislike") 1 else 0)
            })
        }
        return out
    }

    // ---- accounts

    private fun auth(r: StubRequest, path: String, user: JsonObject?): StubResponse {
        val f = r.form
        return when (path) {
            "login" -> {
                val found = users.firstOrNull { it.str("email").equals(f["email"], true) && it.str("password") == f["password"] }
                when {
                    found == null -> StubResponse(401, error("InvalidCredentials", "Wrong e-mail or password.", 401))
                    found.str("status") == "banned" -> StubResponse(403, error("UserBanned", "The user is banned.", 403))
                    found.str("status") == "inactive" -> StubResponse(403, error("UserNotActivated", "The user is not activated.", 403))
                    else -> { f["player_id"]?.let { playerIds.add(it) }; signedIn(found) }
                }
            }
            "logout" -> {
                r.headers["fl-access-token"]?.let { tokens.remove(it) }
                f["player_id"]?.let { playerIds.remove(it) }
                ok(JsonObject().apply { addProperty("status_code", 200); addProperty("message", "Logged out.") })
            }
            "register" -> register(f)
            "activate" -> {
                val found = users.firstOrNull { it.str("status") == "inactive" && it.str("activation_code") == f["code"] }
                    ?: return StubResponse(422, error("ActivationCodeInvalid", "The activation code is not valid.", 422))
                found.addProperty("status", "active")
                found.addProperty("activation_code", "")
                signedIn(found)
            }
            "password/reset" -> if (users.any { it.str("email").equals(f["email"], true) }) ok(JsonObject())
                else StubResponse(404, error("ItemNotFound", "No user with this e-mail.", 404))
            "password" -> when {
                user == null -> StubResponse(401, error("Unauthenticated", "Unauthenticated.", 401))
                user.str("password") != f["old_password"] -> StubResponse(404, error("UserNotFound", "The current password is wrong.", 404))
                else -> { user.addProperty("password", f["password"]); signedIn(user, r.headers["fl-access-token"]) }
            }
            "user" -> if (user != null) signedIn(user, r.headers["fl-access-token"]) else StubResponse(401, error("Unauthenticated", "Unauthenticated.", 401))
            else -> notFound()
        }
    }

    private fun register(f: Map<String, String>): StubResponse {
        val username = f["username"].orEmpty()
        val email = f["email"].orEmpty()
        val errors = JsonObject()
        fun add(field: String, message: String) = (errors.getAsJsonArray(field) ?: JsonArray().also { errors.add(field, it) }).add(message)
        when {
            username.length < 3 -> add("username", "The username must be at least 3 characters.")
            username.length > 20 -> add("username", "The username may not be greater than 20 characters.")
            !username.matches(Regex("[A-Za-z0-9_.]+")) -> add("username", "The username format is invalid.")
            users.any { it.str("username").equals(username, true) } -> add("username", "The username has already been taken.")
        }
        if (!email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) add("email", "The email must be a valid email address.")
        else if (users.any { it.str("email").equals(email, true) }) add("email", "The email has already been taken.")
        if (f["password"].orEmpty().length < 6) add("password", "The password must be at least 6 characters.")
        if (errors.size() > 0) return StubResponse(422, error("ValidationFailed", "The given data was invalid.", 422, errors))
        val created = JsonObject().apply {
            addProperty("id", users.maxOf { it.int("id") } + 1)
            addProperty("username", username); addProperty("email", email); addProperty("password", f["password"])
            addProperty("color", "#607e8b"); addProperty("status", "inactive")
            addProperty("activation_code", (1000 + users.size * 7919 % 9000).toString())
        }
        users.add(created)
        return ok(JsonObject().apply { addProperty("status_code", 200); addProperty("message", "Activation code sent."); add("data", publicUser(created)) })
    }

    private fun signedIn(user: JsonObject, token: String? = null): StubResponse {
        val access = token ?: "token-" + UUID.randomUUID()
        tokens[access] = user.int("id")
        return ok(JsonObject().apply { addProperty("status_code", 200); addProperty("access_token", access); add("data", publicUser(user)) })
    }

    private fun publicUser(u: JsonObject) = JsonObject().apply { addProperty("id", u.int("id")); addProperty("username", u.str("username")); addProperty("color", u.str("color")) }

    // ---- subscriptions

    private fun subscribe(r: StubRequest, user: JsonObject?): StubResponse {
        user ?: return StubResponse(401, error("Unauthenticated", "Unauthenticated.", 401))
        val own = subscriptions.getOrPut(user.int("id")) { mutableMapOf() }
        if (r.method == "POST") {
            val sub = JsonObject().apply {
                addProperty("user_id", user.int("id")); addProperty("category_id", r.form["category_id"]!!.toInt())
                addProperty("push_notification", r.form["push_notification"]!!.toInt()); addProperty("email_digest", r.form["email_digest"]!!.toInt())
            }
            if (sub.int("push_notification") == 0 && sub.int("email_digest") == 0) own.remove(sub.int("category_id")) else own[sub.int("category_id")] = sub
            return ok(sub)
        }
        return ok(data(data(JsonArray().apply { own.values.forEach { add(it) } })))
    }

    // ---- answers

    private fun <T> list(all: List<T>, q: Map<String, String>, render: (T) -> JsonObject): StubResponse {
        val offset = q["offset"]?.toIntOrNull() ?: 0
        val limit = q["limit"]?.toIntOrNull() ?: 10
        val page = JsonArray().apply { all.drop(offset).take(limit).forEach { add(render(it)) } }
        return ok(data(data(page)).apply { addProperty("totalCount", all.size) })
    }

    private fun ok(body: JsonObject) = StubResponse(200, body)
    private fun notFound() = StubResponse(404, error("ItemNotFound", "Not found.", 404))
    private fun data(value: JsonElement) = JsonObject().apply { add("data", value) }
}

fun JsonObject.int(name: String): Int = get(name)?.takeIf { !it.isJsonNull }?.asInt ?: 0
fun JsonObject.str(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""
fun JsonObject.ids(name: String): List<Int> = getAsJsonArray(name)?.map { it.asInt } ?: emptyList()
