/*
 * Serves a topic, its articles and its module rows as LiveData, and each one starts its fetch the
 * first time its lazy property is read. Callers set slug, mode and paging through getTopic,
 * getArticles or getModuleRows before that first read. In LANDING_PAGE mode the topic's visible
 * landing page modules drive the result. Without a landing page the mode falls back to LIST, and
 * articles are paged by topic id. Topic errors send the navigator home in loadData and loadRows,
 * while article errors are dropped.
 */
package me.pridafen.objects.topic

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import me.pridafen.R
import me.pridafen.helpers.HelperNavigator
import me.pridafen.objects.article.Article
import me.pridafen.objects.article.ArticleRepository
import me.pridafen.objects.article.ArticlesViewModelMode
import me.pridafen.objects.landingPageModule.LandingPageModuleRow
import me.pridafen.objects.modules.ModuleHelper

class TopicViewModel: ViewModel() {

    //** PROPERTIES *******************

    private var mNavigator: HelperNavigator? = null


    /**
     * The getters and getNextBatch overwrite these shared fields. Slug is read when a request
     * starts, while mode, limit and offset are read when the topic callback runs.
     */
    private var slug = ""
    var preferredType = ArticlesViewModelMode.LIST
    private var limit = 10
    private var offset = 0

    /**
     * Asks the topic endpoint to embed the landing page modules with their articles, intro images
     * and categories.
     */
    private val landingPageExtend = "landing_page.modules.articles,landing_page.modules.articles.intro_image,landing_page.modules.articles.category"
    private val articleExtendedFields = "image,source,author.image,featured_gallery.media,category,tags"


    //** LIVE DATA *******************

    private val item: MutableLiveData<Topic> by lazy {
        // The lazy block runs once, so this load starts only on the first read. Results use
        // postValue, which works from any thread.
        MutableLiveData<Topic>().also {
            loadData()
        }
    }

    private val articles: MutableLiveData<List<Article>> by lazy {
        MutableLiveData<List<Article>>().also {
            loadArticles()
        }
    }

    private val moduleRows: MutableLiveData<List<LandingPageModuleRow>> by lazy {
        MutableLiveData<List<LandingPageModuleRow>>().also {
            loadRows()
        }
    }



    //** METHODS *******************

    fun getTopic(slug: String): LiveData<Topic> {

        this.slug = slug

        // Only the first call loads. A later call with another slug updates the field but returns
        // the cached LiveData without a refetch.
        return item
    }

    fun getArticles(slug: String, preferredType: ArticlesViewModelMode, limit: Int = 10, offset: Int = 0): LiveData<List<Article>> {

        this.preferredType = preferredType
        this.slug = slug
        this.limit = limit
        this.offset = offset

        return articles
    }

    /**
     * Fetches the topic again, then the rows for the new limit and offset. Each batch replaces the
     * posted list rather than appending to it.
     */
    fun getNextBatch(limit: Int, offset: Int) {

        this.limit = limit
        this.offset = offset

        loadRows()
    }

    fun getModuleRows(slug: String, preferredType: ArticlesViewModelMode, limit: Int = 10, offset: Int = 0): LiveData<List<LandingPageModuleRow>> {

        this.preferredType = preferredType
        this.slug = slug
        this.limit = limit
        this.offset = offset

        return moduleRows
    }

    private fun loadData() {

        val repository = TopicRepository()

        // Any error, including INTERNET or NOT_FOUND, goes home. A null topic with no error is
        // still posted.
        repository.getTopic(slug, landingPageExtend) {

            val topic = it.first

            if (it.second != null) {

                mNavigator?.goToHome()
                return@getTopic
            }

            item.postValue(topic)
        }
    }

    private fun loadArticles() {

        val repository = TopicRepository()

        repository.getTopic(slug, landingPageExtend) {

            val topic = it.first

            // Failed or empty topic fetches post nothing, so observers keep their previous value.
            if (it.second == null && topic != null) {

                // Modes other than LANDING_PAGE and LIST post nothing.
                when (preferredType) {
                    ArticlesViewModelMode.LANDING_PAGE -> {

                        if (topic.landing_page != null) {

                            // Modules hidden on mobile are removed from the topic object itself
                            // before extraction.
                            topic.landing_page?.modules?.data = topic.landing_page?.modules?.data?.filter { module -> !module.isHiddenOnMobile() }

                            // Modules without a data list count as empty, so nothing is posted.
                            if (topic.landing_page?.modules?.data?.isNotEmpty() == true) {

                                val articlesToReturn = ModuleHelper().extractArticles(topic.landing_page!!)

                                articles.postValue(articlesToReturn)
                            }
                        }
                        else {

                            // The switch to LIST persists until a getter sets the mode again, so
                            // getNextBatch then pages plain articles.
                            preferredType = ArticlesViewModelMode.LIST

                            loadArticlesImpl(topic)
                        }
                    }
                    ArticlesViewModelMode.LIST -> {

                        loadArticlesImpl(topic)
                    }
                    else -> { }
                }
            }
        }
    }

    private fun loadArticlesImpl(topic: Topic) {

        val repository = ArticleRepository()

        val parameters = hashMapOf<String, String>()
        // Articles are filtered by the numeric topic id, not the slug. For example, limit 10 and
        // offset 20 are sent as "10" and "20".
        parameters["topics"] = topic.id.toString()
        parameters["limit"] = limit.toString()
        parameters["offset"] = offset.toString()

        repository.getArticles(articleExtendedFields, parameters) {

            val articlesToReturn = it.first

            // Article errors are ignored here, leaving the last posted list in place.
            if (it.second != null) {

                return@getArticles
            }

            articles.postValue(articlesToReturn)
        }
    }

    private fun loadRows() {

        val repository = TopicRepository()

        repository.getTopic(slug, landingPageExtend) {

            val topic = it.first

            // Unlike loadArticles, a null topic is treated as an error here and also goes home.
            if (it.second != null || topic == null) {

                mNavigator?.goToHome()
                return@getTopic
            }

            when (preferredType) {
                ArticlesViewModelMode.LANDING_PAGE -> {

                    if (topic.landing_page != null) {

                        topic.landing_page?.modules?.data = topic.landing_page?.modules?.data?.filter { module -> !module.isHiddenOnMobile() }

                        val modulesToReturn = arrayListOf<LandingPageModuleRow>()

                        if (topic.landing_page?.modules?.data?.isNotEmpty() == true) {

                            modulesToReturn.addAll(ModuleHelper().extractModuleRows(topic.landing_page!!))
                        }

                        // An empty list is posted when no visible modules remain, whereas
                        // loadArticles posts nothing in that case.
                        moduleRows.postValue(modulesToReturn)
                    }
                    else {

                        preferredType = ArticlesViewModelMode.LIST

                        loadRowsImpl(topic)
                    }
                }
                ArticlesViewModelMode.LIST -> {

                    loadRowsImpl(topic)
                }
                else -> { }
            }
        }
    }

    private fun loadRowsImpl(topic: Topic) {

        val repository = ArticleRepository()

        val parameters = hashMapOf<String, String>()
        parameters["topics"] = topic.id.toString()
        parameters["limit"] = limit.toString()
        parameters["offset"] = offset.toString()

        repository.getArticles(articleExtendedFields, parameters) {

            val articlesToReturn = it.first

            if (it.second != null) {

                return@getArticles
            }

            var modulesToReturn = arrayListOf<LandingPageModuleRow>()

            // When no error is reported the article list must be non-null. Each article becomes
            // its own single-item row using the type D layout, so 3 articles give 3 rows.
            articlesToReturn!!.count().let { count ->

                0.until(count).forEach { index ->

                    modulesToReturn.add(
                        LandingPageModuleRow(
                            R.layout.article_list_item_type_d_layout,
                            listOf(articlesToReturn[index])
                        )
                    )
                }
            }

            moduleRows.postValue(modulesToReturn)
        }
    }

    fun setNavigator(navigator: HelperNavigator) {

        // Until a navigator is set, failed loads return without navigating.
        mNavigator = navigator
    }
}
