/*
 * Wraps the remote calls for article lists, search, single articles, related articles, user
 * favorites and bulk removal of saved articles, and hands each result to a completion as a Pair of
 * value and AppError. Every method except bulkRemoveSavedArticles first asks NetManager for
 * connectivity and, when offline, completes with AppError.INTERNET without calling the remote.
 * getArticles, searchArticles, getUserFavorites and bulkRemoveSavedArticles turn any remote error
 * into AppError.GENERAL. getCategoryArticles, getArticle and getRelatedArticles pass the caller's
 * completion straight to the remote, so their errors are whatever the remote reports.
 */
package me.pridafen.objects.article

import me.pridafen.objects.error.AppError
import me.pridafen.objects.helpers.ElasticResponse
import me.pridafen.services.MyApplication
import me.pridafen.services.NetManager

class ArticleRepository {
    /**
     * One ArticleRemote instance is shared by every call on this repository.
     */
    private val remote = ArticleRemote()

    /**
     * Differs from getCategoryArticles in that each returned article gets is_favorite set from the
     * app's saved article ids.
     */
    fun getArticles (extendedFields: String = "", params: HashMap<String, String>? = null, completion: ((Pair<List<Article>?, AppError?>) -> Unit)) {
        if (!NetManager.instance.isConnectedToInternet()){
            completion(Pair(null, AppError.INTERNET))
            return
        }

        remote.getArticles(extendedFields, params) {
            val (articles, error) = it
            if (error != null) {
                completion(Pair(null, AppError.GENERAL))
                return@getArticles
            }

            val savedArticleIds = MyApplication.instance.savedArticleIds
            // When error is null, the remote is expected to supply a non-null list here.
            for (article in articles!!){
                // For saved ids [4, 9], article 9 gives indexOf 1, so true, and article 5 gives
                // -1, so false.
                article.is_favorite = (savedArticleIds.indexOf(article.id)) >= 0
            }

            completion(Pair(articles, null))
        }

    }

    /**
     * The body goes to the remote unchanged together with url, which defaults to a fixed search
     * endpoint; the response is returned as is on success.
     */
    fun searchArticles (body: String, url: String = "https://search.example:9243/articles_production/_search", completion: ((Pair<ElasticResponse<ElasticArticle>?, AppError?>) -> Unit)) {
        if (!NetManager.instance.isConnectedToInternet()){
            completion(Pair(null, AppError.INTERNET))
            return
        }

        remote.searchArticles(body, url) {
            val (response, error) = it
            if (error != null) {
                completion(Pair(null, AppError.GENERAL))
                return@searchArticles
            }

            completion(Pair(response, null))

        }

    }

    /**
     * Uses the same remote.getArticles as getArticles but hands over the caller's completion, so
     * no is_favorite marking and no mapping to GENERAL happens.
     */
    fun getCategoryArticles (extendedFields: String = "", params: HashMap<String, String>? = null, completion: ((Pair<List<Article>?, AppError?>) -> Unit)) {
        if (!NetManager.instance.isConnectedToInternet()){
            completion(Pair(null, AppError.INTERNET))
            return
        }

        remote.getArticles(extendedFields, params, completion)

    }
    /**
     * The default extendedFields names the related data the remote is asked to include with the
     * article.
     */
    fun getArticle (articleSlug: String, extendedFields: String = "image,author.image,video_cover_image,source,category,tags,gallery.media,featured_gallery.media.pivot,elements,content", completion: ((Pair<Article?, AppError?>) -> Unit)) {
        if (!NetManager.instance.isConnectedToInternet()){
            completion(Pair(null, AppError.INTERNET))
            return
        }

        remote.getArticle(articleSlug, extendedFields, completion)
    }

    fun getRelatedArticles (articleId: Int, extendedFields: String = "", completion: ((Pair<List<Article>?, AppError?>) -> Unit)) {
        if (!NetManager.instance.isConnectedToInternet()){
            completion(Pair(null, AppError.INTERNET))
            return
        }

        remote.getRelatedArticles(articleId, extendedFields, completion)

    }

    /**
     * Every article returned from this call is marked favorite without consulting the saved id
     * list.
     */
    fun getUserFavorites (extendedFields: String = "", params: HashMap<String, String>? = null, completion: ((Pair<List<Article>?, AppError?>) -> Unit)) {
        if (!NetManager.instance.isConnectedToInternet()){
            completion(Pair(null, AppError.INTERNET))
            return
        }

        remote.getUserFavorites(extendedFields, params) {
            val (articles, error) = it
            if (error != null) {
                completion(Pair(null, AppError.GENERAL))
                return@getUserFavorites
            }

            for (article in articles!!){
                article.is_favorite = true
            }

            completion(Pair(articles, null))
        }
    }

    /**
     * No internet check here. An error reaches the completion as AppError.GENERAL.
     */
    fun bulkRemoveSavedArticles (completion: ((Pair<List<Article>?, AppError?>) -> Unit)) {
        remote.bulkRemoveSavedArticles {
            val (articles, error) = it
            if (error != null) {
                completion(Pair(null, AppError.GENERAL))
                return@bulkRemoveSavedArticles
            }

            // On success the remote's list is forwarded unchanged.
            completion(Pair(articles, null))
        }
    }

}
