/*
 * Wraps the application's Retrofit API service in callback-style calls that load, search and
 * change articles and a user's saved favourites. Each public method enqueues one asynchronous
 * request and reports through a completion lambda taking a Pair, with the result first and an
 * AppError second. On failure the first slot is null; on success the second slot is null. Several
 * successful responses also write a positive item count into the shared
 * MyApplication.instance.totalCount, so the most recent such response sets the value that other
 * code reads.
 */
package me.pridafen.objects.article

import me.pridafen.models.ApiData
import me.pridafen.objects.error.AppError
import me.pridafen.objects.helpers.ElasticResponse
import me.pridafen.services.APIService
import me.pridafen.services.MyApplication
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ArticleRemote {

    /**
     * Taken from the application singleton when an ArticleRemote is constructed, so
     * MyApplication.instance must already be set by then.
     */
    private val apiService: APIService = MyApplication.instance.apiService

    /**
     * Only HTTP 200 counts as success; any other status, including other 2xx codes, and any
     * transport failure both map to AppError.GENERAL.
     */
    fun getArticles(extendedFields: String = "", params: HashMap<String, String>? = null,
                    completion: (Pair<List<Article>?, AppError?>) -> Unit) {

        var requestParams: HashMap<String, String>? = params
        // When the caller gives no params, a new map holding one entry is sent instead, so
        // allArticles never receives null. A caller's own map is passed through unchanged.
        if (params == null) {
            requestParams = HashMap()
            requestParams.put("", "")
        }
        apiService.allArticles(extendedFields, requestParams)
            .enqueue(object :
                Callback<ApiData<Articles>> {
                override fun onFailure(call: Call<ApiData<Articles>>, t: Throwable) { completion(Pair(null, AppError.GENERAL)) }
                override fun onResponse(call: Call<ApiData<Articles>>,
                                        response: Response<ApiData<Articles>>) {
                    if (response.code() == 200) {

                        // On 200 the body and its inner data are asserted non-null with !!, so a
                        // 200 without them throws inside this callback and completion is not
                        // called.
                        val articles = response.body()!!.data!!.data
                        val totalCount = response.body()!!.totalCount
                        // A count of zero or less leaves the shared total untouched. For example,
                        // if the total is 42 and this response reports 0, it stays 42.
                        if (totalCount > 0)
                            MyApplication.instance.totalCount = totalCount

                        completion(Pair(articles, null))

                    } else
                        completion(Pair(null, AppError.GENERAL))
                }
            })
    }

    /**
     * Posts a raw request body to the given url and hands back the whole ElasticResponse rather
     * than a list, so callers read the hits themselves.
     */
    fun searchArticles(body: String, url: String,
                       completion: (Pair<ElasticResponse<ElasticArticle>?, AppError?>) -> Unit) {

        apiService.getElasticSearchData(url, body)
            .enqueue(object :
                Callback<ElasticResponse<ElasticArticle>> {
                override fun onResponse(
                    call: Call<ElasticResponse<ElasticArticle>>,
                    response: Response<ElasticResponse<ElasticArticle>>) {

                    // Unlike the other methods, any 2xx status is accepted here, and a successful
                    // response with no body still completes with a null result and no error.
                    if (response.isSuccessful) {
                        val elasticResponse = response.body()

                        // Reads the nested hit total through safe calls, so a missing hits or
                        // total object leaves the shared count unchanged instead of throwing.
                        val availableHits = response.body()?.hits?.total?.value

                        if (availableHits != null && availableHits > 0)
                            MyApplication.instance.totalCount = availableHits

                        completion(Pair(elasticResponse, null))

                    } else {
                        completion(Pair(null, AppError.GENERAL))
                    }
                }

                override fun onFailure(call: Call<ElasticResponse<ElasticArticle>>, t: Throwable) {
                    completion(Pair(null, AppError.GENERAL))
                }
            })
    }

    /**
     * This is the only method that separates a missing article from other failures.
     */
    fun getArticle(articleSlug: String, extendedFields: String = "",
                   completion: (Pair<Article?, AppError?>) -> Unit) {

        apiService.getArticle(articleSlug, extendedFields)
            .enqueue(object : Callback<ApiData<Article>> {
                override fun onResponse(call: Call<ApiData<Article>>,
                                        response: Response<ApiData<Article>>) {

                    // A 200 returns the article, a 404 returns NOT_FOUND, and every other status
                    // returns GENERAL. For example, a 500 completes with (null, GENERAL).
                    when (response.code()) {
                        200 -> {
                            val article = response.body()!!.data
                            completion(Pair(article, null))
                        }
                        404 -> { completion(Pair(null, AppError.NOT_FOUND)) }
                        else -> { completion(Pair(null, AppError.GENERAL)) }
                    }
                }
                override fun onFailure(call: Call<ApiData<Article>>, t: Throwable) { completion(Pair(null, AppError.GENERAL)) }
            })
    }

    /**
     * Unlike the list and favourites calls, this never updates the shared total count, so loading
     * related articles leaves the main list's count intact.
     */
    fun getRelatedArticles(articleId: Int, extendedFields: String = "",
                           completion: (Pair<List<Article>?, AppError?>) -> Unit) {

        apiService.getRelatedArticles(articleId, extendedFields)
            .enqueue(object : Callback<ApiData<Articles>> {
                override fun onResponse(call: Call<ApiData<Articles>>,
                                        response: Response<ApiData<Articles>>) {

                    if (response.code() == 200) {
                        completion(Pair(response.body()!!.data!!.data, null))
                    } else {
                        completion(Pair(null, AppError.GENERAL))
                    }
                }
                override fun onFailure(call: Call<ApiData<Articles>>, t: Throwable) {
                    completion(Pair(null, AppError.GENERAL))
                }
            })
    }

    /**
     * Follows the same flow as getArticles, but the request is scoped to the current user's id and
     * hits the favourites endpoint.
     */
    fun getUserFavorites(extendedFields: String = "", params: HashMap<String, String>? = null,
                         completion: (Pair<List<Article>?, AppError?>) -> Unit) {

        // Applies the same null-params substitution as getArticles, so the service always receives
        // a map.
        var requestParams: HashMap<String, String>? = params
        if (params == null) {
            requestParams = HashMap()
            requestParams.put("", "")
        }

        // This throws before any request is sent if no user is set. The same holds for the add,
        // remove and bulk-remove calls below.
        apiService.getUserFavorites(MyApplication.instance.user!!.id,
            extendedFields, requestParams).enqueue(object :
            Callback<ApiData<Articles>> {
            override fun onFailure(call: Call<ApiData<Articles>>, t: Throwable) {
                completion(Pair(null, AppError.GENERAL))
            }
            override fun onResponse(call: Call<ApiData<Articles>>, response: Response<ApiData<Articles>>) {
                if (response.code() == 200) {

                    val articles = response.body()!!.data!!.data
                    val totalCount = response.body()!!.totalCount
                    if (totalCount > 0)
                        MyApplication.instance.totalCount = totalCount

                    completion(Pair(articles, null))

                } else {
                    completion(Pair(null, AppError.GENERAL))
                }
            }
        })
    }

    /**
     * The server answers with an article list, which is passed straight to the caller together
     * with any positive total count.
     */
    fun addToFavorites(articleId: Int, completion: (Pair<List<Article>?, AppError?>) -> Unit) {

        apiService.addToFavorites(MyApplication.instance.user!!.id,
            articleId).enqueue(object :
            Callback<ApiData<Articles>> {
            override fun onFailure(call: Call<ApiData<Articles>>, t: Throwable) {
                completion(Pair(null, AppError.GENERAL))
            }
            override fun onResponse(call: Call<ApiData<Articles>>, response: Response<ApiData<Articles>>) {
                // Only a 200 is treated as success; the !! assertions on the body and its data
                // behave as in getArticles.
                if (response.code() == 200) {

                    val articles = response.body()!!.data!!.data

                    val totalCount = response.body()!!.totalCount
                    if (totalCount > 0)
                        MyApplication.instance.totalCount = totalCount

                    completion(Pair(articles, null))

                } else {
                    completion(Pair(null, AppError.GENERAL))
                }
            }
        })
    }

    /**
     * Mirrors addToFavorites for removal. The response list and total count are handled the same
     * way, so the caller gets the list the server returns after the change.
     */
    fun removeFromFavorites(articleId: Int, completion: (Pair<List<Article>?, AppError?>) -> Unit) {

        apiService.removeFromFavorites(MyApplication.instance.user!!.id,
            articleId).enqueue(object :
            Callback<ApiData<Articles>> {
            override fun onFailure(call: Call<ApiData<Articles>>, t: Throwable) {
                completion(Pair(null, AppError.GENERAL))
            }
            override fun onResponse(call: Call<ApiData<Articles>>, response: Response<ApiData<Articles>>) {
                if (response.code() == 200) {

                    val articles = response.body()!!.data!!.data

                    val totalCount = response.body()!!.totalCount
                    if (totalCount > 0)
                        MyApplication.instance.totalCount = totalCount

                    completion(Pair(articles, null))

                } else {
                    completion(Pair(null, AppError.GENERAL))
                }
            }
        })
    }

    /**
     * Reads the ids from the shared MyApplication.instance.selectedArticleIds when the call is
     * made, so the selection must be filled in before calling. For example, ids 3, 7 and 12 are
     * sent as "3,7,12".
     */
    fun bulkRemoveSavedArticles(completion: (Pair<List<Article>?, AppError?>) -> Unit) {

        // comma-separated list of the selected article ids
        val articleIds = MyApplication.instance.selectedArticleIds.joinToString(",")

        apiService.bulkRemoveSavedArticles(MyApplication.instance.user!!.id,
            articleIds).enqueue(object :
            Callback<ApiData<Articles>> {
            override fun onFailure(call: Call<ApiData<Articles>>, t: Throwable) {
                completion(Pair(null, AppError.GENERAL))
            }
            override fun onResponse(call: Call<ApiData<Articles>>, response: Response<ApiData<Articles>>) {
                // On success the shared total is refreshed only when the returned count is
                // positive, as in the single-item calls.
                if (response.code() == 200) {

                    val articles = response.body()!!.data!!.data

                    val totalCount = response.body()!!.totalCount
                    if (totalCount > 0)
                        MyApplication.instance.totalCount = totalCount

                    completion(Pair(articles, null))

                } else {
                    completion(Pair(null, AppError.GENERAL))
                }
            }
        })
    }
}
