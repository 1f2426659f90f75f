// Stand-in for the search server's _search endpoint: takes the posted query body, matches its
// text against the news API stand-in's articles and answers Elasticsearch-style, paged by from/size.
package me.pridafen.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class SearchStub(private val api: NewsApiStub) {

    /** Set by a test to have the next search answer with a server error. */
    var failNext = false

    fun handle(r: StubRequest): StubResponse {
        // Unlike Elasticsearch, which also accepts GET on _search, this stub answers 404.
        if (r.method != "POST" || !r.path.endsWith("/_search")) return StubResponse(404, error("NotFound", "Not found.", 404))
        if (failNext) {
            failNext = false
            return StubResponse(503, error("Unavailable", "The search server is unavailable.", 503))
        }
        val body = JsonParser.parseString(r.body).asJsonObject
        val text = queryText(body) ?: ""
        val from = body.int("from")
        val size = body.get("size")?.asInt ?: 10
        // Hits come newest first with a fixed _score of 1, whereas Elasticsearch ranks them by
        // relevance score.
        val found = api.articles.filter { api.matches(it, text) }.sortedBy { it.int("age_hours") }
        val hits = JsonArray()
        for (a in found.drop(from).take(size)) hits.add(JsonObject().apply {
            addProperty("_index", "articles_production"); addProperty("_type", "_doc"); addProperty("_id", a.int("id").toString()); addProperty("_score", 1)
            // Search documents carry the tags as a plain list.
            add("_source", api.article(a, null).apply { add("tags", getAsJsonObject("tags").get("data")) })
        })
        return StubResponse(200, JsonObject().apply {
            addProperty("took", 1); addProperty("timed_out", false)
            add("_shards", JsonObject().apply { addProperty("total", 1); addProperty("successful", 1); addProperty("skipped", 0); addProperty("failed", 0) })
            add("hits", JsonObject().apply {
                add("total", JsonObject().apply { addProperty("value", found.size); addProperty("relation", "eq") })
                add("hits", hits)
            })
        })
    }

    /** The first "query" string anywhere in the body. */
    private fun queryText(o: JsonObject): String? {
        for ((key, value) in o.entrySet()) {
            if (key == "query" && value.isJsonPrimitive) return value.asString
            if (value.isJsonObject) queryText(value.asJsonObject)?.let { return it }
        }
        return null
    }
}
