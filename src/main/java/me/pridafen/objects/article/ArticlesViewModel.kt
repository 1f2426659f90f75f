/*
 * Loads articles through ArticleRepository and publishes them in LiveData for the article screens,
 * flagging each article whose id is in MyApplication.instance.savedArticleIds as a favorite.
 * loadArticles fills one shared main list and picks its source by mode: user favorites, a search
 * built from the stored elastic body template, or the plain article query. searchArticles,
 * getSavedArticles, setParams and getNextBatch only set mode, slug, limit, offset and query params
 * before loading, so the last caller's settings carry into later batches. Category and related
 * lists are separate lazy LiveData, and the first read of each starts its first load.
 */
package me.pridafen.objects.article

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import me.pridafen.services.MyApplication
import me.pridafen.services.SharedPreferences
import me.pridafen.services.StringManager
import org.json.JSONObject

class ArticlesViewModel : ViewModel() {
    /**
     * Selects the source in loadArticles; it is changed by searchArticles, by getSavedArticles and
     * by the elastic error fallback.
     */
    private var mode: ArticlesViewModelMode = ArticlesViewModelMode.LIST
    private var extendedFields: String = "intro_image,category"

    // params regulating the article search
    private var offset: Int = 0
    private var limit = 10
    private var queryParams: HashMap<String, String> = HashMap()

    // live data objects that hold the articles currently being processed
    private val articles: MutableLiveData<List<Article>> = MutableLiveData()
    /**
     * The first access to this property, even just reading value, creates it and starts
     * loadCategoryArticles with whatever categoryId, params and fields are set at that moment.
     */
    private val categoryArticles: MutableLiveData<List<Article>> by lazy {
        MutableLiveData<List<Article>>().also {
            loadCategoryArticles()
        }
    }
    private var categoryId: Int = 0
    private var categoryParams: HashMap<String, String>? = null
    private var categoryExtendedFields: String = ""

    private var selectedArticleId: Int = 0

    /**
     * Uses the same lazy pattern: first access loads related articles for selectedArticleId, which
     * loadRelatedArticles skips while the id is still 0.
     */
    val relatedArticles: MutableLiveData<List<Article>> by lazy {
        MutableLiveData<List<Article>>().also {
            loadRelatedArticles(selectedArticleId)
        }
    }

    private var slug: String = ""

    // context for the current article slug
    var articleSlug: String = ""

    // current selected single article
    val article: MutableLiveData<Article> = MutableLiveData()

    // current selected article from the live data of articles
    val selected = MutableLiveData<Article>()

    /**
     * Read once when the ViewModel is created; updateQueryBody builds every elastic search body
     * from this template.
     */
    private var elasticBody: String? = SharedPreferences.elasticBody

    fun setParams(limit: Int = 10, offset: Int = 0,
            queryParams: HashMap<String, String> = HashMap()) {
        this.limit = limit
        this.offset = offset
        this.queryParams = queryParams
    }

    fun getArticles(): LiveData<List<Article>> {
        loadArticles()
        return this.articles
    }

    fun loadArticles() {
        // These keys are written into the map passed to setParams itself, not a copy, and they
        // overwrite any limit, offset or order the caller put there.
        queryParams["limit"] = this.limit.toString()
        queryParams["offset"] = this.offset.toString()
        queryParams["order"] = "DESC"
        queryParams["additional_fields"] = "count"

        if (slug.isNotBlank()) {
            queryParams["q"] = this.slug
        }

        // Results from the favorites call are all flagged as favorites without consulting
        // savedArticleIds, and an error posts an empty list.
        if (this.mode == ArticlesViewModelMode.SAVED) {
            ArticleRepository().getUserFavorites(extendedFields, queryParams) {
                val result = it.first
                if (it.second != null) {
                    articles.postValue(emptyList())
                } else {
                    for (article in result!!) {
                        article.is_favorite = true
                    }
                    articles.postValue(result)
                }
            }
        } else if (this.mode == ArticlesViewModelMode.ELASTIC) {
            ArticleRepository().searchArticles(this.updateQueryBody(this.slug)) {
                val result = it.first
                val error = it.second
                // Any search error switches mode to LIST and restarts from offset 0, so later
                // batches use the plain query until a caller sets another mode.
                if (error != null) {
                    // fall back to regular query
                    this.mode = ArticlesViewModelMode.LIST
                    this.offset = 0
                    this.loadArticles()
                } else if (result != null) {
                    val articles: MutableList<Article> = mutableListOf()
                    for (hit in result.hits.hits) {
                        articles.add(hit.source.toArticle())
                    }

                    if (articles.isNotEmpty()) {
                        val ids = MyApplication.instance.savedArticleIds
                        for (article in articles) {
                            if (ids.indexOf(article.id) >= 0) {
                                article.is_favorite = true
                            }
                        }
                    }

                    this.articles.postValue(articles.toList())
                }
            }
        } else {
            ArticleRepository().getArticles(extendedFields, queryParams) {
                val result = it.first
                if (it.second != null) {
                    articles.postValue(emptyList())
                } else {
                    val ids = MyApplication.instance.savedArticleIds
                    for (article in result!!) {
                        if (ids.indexOf(article.id) >= 0) {
                            article.is_favorite = true
                        }
                    }

                    articles.postValue(result)
                }
            }
        }
    }

    fun getCategoryArticles(categoryId: Int, extendedFields: String = "",
            params: HashMap<String, String>? = null):
            LiveData<List<Article>> {
        // These fields must be set before the property is touched below, because that first touch
        // runs the initial load with them.
        this.categoryId = categoryId
        this.categoryParams = params
        this.categoryExtendedFields = extendedFields
        val categoryArticles = this.categoryArticles.value
        // Only an earlier non-empty result triggers a reload; if the first load posted nothing or
        // failed, later calls just return the existing LiveData.
        if (categoryArticles?.isNotEmpty() == true) {
            this.loadCategoryArticles()
        }

        return this.categoryArticles
    }

    private fun loadCategoryArticles() {
        // Copies the caller's params so that adding category_id leaves their map unchanged; with
        // null params the query carries only category_id.
        val params = HashMap(this.categoryParams ?: HashMap())
        params["category_id"] = this.categoryId.toString()
        ArticleRepository().getCategoryArticles(this.categoryExtendedFields, params) {
            val result = it.first
            // Errors are ignored here, so the LiveData keeps its previous value.
            if (it.second == null) {
                val ids = MyApplication.instance.savedArticleIds
                for (article in result!!) {
                    if (ids.indexOf(article.id) >= 0) {
                        article.is_favorite = true
                    }
                }

                categoryArticles.postValue(result)
            }
        }
    }

    fun getRelatedArticles(articleId: Int, extendedFields: String = ""):
            LiveData<List<Article>> {
        this.selectedArticleId = articleId
        // This also replaces the fields used by loadArticles, so a later list load requests these
        // fields instead of the default intro_image,category.
        this.extendedFields = extendedFields
        val relatedArticles = this.relatedArticles.value
        if (relatedArticles?.isNotEmpty() == true) {
            this.loadRelatedArticles(articleId)
        }

        return this.relatedArticles
    }

    private fun loadRelatedArticles(articleId: Int) {
        if (articleId > 0) {
            ArticleRepository().getRelatedArticles(articleId, this.extendedFields) {
                val result = it.first
                if (it.second == null) {
                    val ids = MyApplication.instance.savedArticleIds
                    for (article in result!!) {
                        if (ids.indexOf(article.id) >= 0) {
                            article.is_favorite = true
                        }
                    }

                    relatedArticles.postValue(result)
                }
            }
        }
    }

    fun selectArticle(article: Article) {
        selected.value = article
    }

    fun getArticle(articleSlug: String): LiveData<Article> {
        this.articleSlug = articleSlug
        loadArticle(articleSlug)
        return article
    }

    private fun loadArticle(articleSlug: String) {
        if (articleSlug.isNotBlank()) {
            ArticleRepository().getArticle(articleSlug) {
                val result = it.first
                val error = it.second
                if (error != null) {
                    // A failed load posts a placeholder Article with id -1000 rather than leaving
                    // the LiveData unchanged.
                    article.postValue(Article().apply {
                        this.id = -1000
                    })
                } else {
                    val ids = MyApplication.instance.savedArticleIds
                    // Unlike the list loads, this sets is_favorite to false as well as to true.
                    result?.let { res ->
                        res.is_favorite = ids.indexOf(res.id) >= 0
                    }
                    article.postValue(result)
                }
            }
        }
    }

    fun reloadArticle(articleSlug: String) {
        this.loadArticle(articleSlug)
    }

    fun searchArticles(slug: String, limit: Int = 10, offset: Int = 0,
            mode: ArticlesViewModelMode = ArticlesViewModelMode.LIST): LiveData<List<Article>> {
        this.mode = mode
        this.slug = slug
        this.limit = limit
        this.offset = offset
        loadArticles()
        return articles
    }

    fun getSavedArticles(limit: Int = 10, offset: Int = 0): LiveData<List<Article>> {
        this.mode = ArticlesViewModelMode.SAVED
        this.limit = limit
        this.offset = offset
        loadArticles()
        return articles
    }

    /**
     * Keeps mode, slug and query params from the previous call, so it continues whichever search
     * or list was last started.
     */
    fun getNextBatch(limit: Int, offset: Int) {
        this.limit = limit
        this.offset = offset
        loadArticles()
    }

    private fun updateQueryBody(slug: String): String {
        // Quoting and then dropping the outer quotes leaves the slug escaped for use inside a JSON
        // string; for example a"b becomes a\"b before it replaces SEARCH_QUERY in the template.
        val quotedSlug = JSONObject.quote(slug)
        val escapedSlug = quotedSlug.substring(1, quotedSlug.length - 1)
        var query = this.elasticBody!!.replace(StringManager.SEARCH_QUERY, escapedSlug)
        val json = JSONObject(query)
        // The filled template is parsed so the current offset can be set as the from field for
        // paging.
        json.put("from", this.offset)
        query = json.toString()
        return query
    }
}
