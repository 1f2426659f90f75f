/*
 * Backs a tag screen with LiveData that is built on first read. getTag or getModuleRows store the
 * slug, and reading the lazy property starts the fetch through TagRepository. For module rows the
 * tag is fetched with its landing page expanded. In LANDING_PAGE mode the visible modules of that
 * page become rows. Otherwise, or when the tag has no landing page, the tag's articles are paged
 * through ArticleRepository by limit and offset, one row per article. A failed tag fetch sends the
 * user home if a navigator was set, while failed article fetches are dropped.
 */
package me.pridafen.objects.tag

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

class TagViewModel: ViewModel() {
    /**
     * Stays null until setNavigator is called, and every goToHome call is null-safe, so without a
     * navigator a failure simply posts nothing.
     */
    private var mNavigator: HelperNavigator? = null

    /**
     * Page size and start index for the article query, which getModuleRows and getNextBatch
     * overwrite before loading.
     */
    private var limit: Int = 10
    private var offset: Int = 0
    private val articleExtendedFields = "image,source,author.image,featured_gallery.media,category,tags"
    private val landingPageExtend = "landing_page.modules.articles,landing_page.modules.articles.intro_image,landing_page.modules.articles.category"
    /**
     * A load demotes LANDING_PAGE to LIST when the tag has no landing page, and that change
     * persists for later batches.
     */
    var preferredType = ArticlesViewModelMode.LIST
    private var slug = ""

    /**
     * The load starts only on first access, so the slug must be set first. A later getTag with
     * another slug changes the slug but returns this same LiveData without refetching.
     */
    private val item: MutableLiveData<Tag> by lazy {
        MutableLiveData<Tag>().also {
            loadItem()
        }
    }

    private val articles: MutableLiveData<List<Article>> by lazy {
        MutableLiveData<List<Article>>().also {
            loadArticles()
        }
    }

    private val moduleRows: MutableLiveData<List<LandingPageModuleRow>> by lazy {
        MutableLiveData<List<LandingPageModuleRow>>().also {
            loadModuleRows()
        }
    }

    fun getTag(slug: String): LiveData<Tag>{
        this.slug = slug
        return this.item
    }

    private fun loadItem(){
        val tagRepository = TagRepository()
        tagRepository.getTag(slug, landingPageExtend) { result ->
            val item = result.first
            val error = result.second

            if (error != null) {
                mNavigator?.goToHome()
                return@getTag
            }
            this.item.postValue(item)
        }
    }


    /**
     * Reloads module rows for a new window, for example limit 10 and offset 20 asks for the third
     * page of ten. The tag itself is fetched again on every call.
     */
    fun getNextBatch(limit: Int, offset: Int){
        this.limit = limit
        this.offset = offset
        this.loadModuleRows()
    }


    /**
     * Uses the same tag fetch and mode switch as loadModuleRows but produces a flat article list.
     * Any error or missing tag is ignored without navigating home.
     */
    private fun loadArticles() {
        val tagRepository = TagRepository()
        tagRepository.getTag(slug, landingPageExtend) { result ->
            val item = result.first
            val error = result.second

            if (error != null || item == null) {
                return@getTag
            }

            when(preferredType) {
                ArticlesViewModelMode.LANDING_PAGE -> {
                    if (item.landing_page != null) {

                        val landingPage = item.landing_page
                        // Modules hidden on mobile are not shown
                        landingPage?.modules?.data = landingPage?.modules?.data?.filter { !it.isHiddenOnMobile() }

                        if (landingPage?.modules?.data?.isNotEmpty() == true) {
                            this.articles.postValue(ModuleHelper().extractArticles(landingPage))
                        }
                    }
                    else
                    {
                        preferredType = ArticlesViewModelMode.LIST
                        loadArticlesFromItem(item)
                    }
                }

                ArticlesViewModelMode.LIST -> {
                    loadArticlesFromItem(item)
                }

                else -> {}
            }
        }
    }

    private fun loadArticlesFromItem(item: Tag) {

        val params = hashMapOf(
            "tags" to item.id.toString(),
            "limit" to limit.toString(),
            "offset" to offset.toString()
        )

        val articleRepository = ArticleRepository()

        articleRepository.getArticles(articleExtendedFields, params) { result ->
            val list = result.first
            val error = result.second

            if (error != null) {
                return@getArticles
            }

            this.articles.postValue(list)
        }
    }

    /**
     * Stores mode, slug and window before moduleRows is read for the first time, and that first
     * read triggers loadModuleRows. Once the LiveData exists, later calls only update these
     * fields.
     */
    fun getModuleRows(slug: String, preferredType: ArticlesViewModelMode, limit: Int = 10, offset: Int = 0): LiveData<List<LandingPageModuleRow>> {
        this.preferredType = preferredType
        this.slug = slug

        this.limit = limit
        this.offset = offset

        return this.moduleRows
    }

    private fun loadModuleRows() {
        val tagRepository = TagRepository()

        tagRepository.getTag(slug, landingPageExtend) { result ->
            val item = result.first
            val error = result.second

            if (error != null || item == null) {
                mNavigator?.goToHome()
                return@getTag
            }

            when(preferredType) {
                ArticlesViewModelMode.LANDING_PAGE -> {
                    if (item.landing_page != null) {
                        val landingPage = item.landing_page

                        // Modules hidden on mobile are not shown
                        landingPage?.modules?.data = landingPage?.modules?.data?.filter { !it.isHiddenOnMobile() }

                        val moduleRows: ArrayList<LandingPageModuleRow> = ArrayList()

                        if (landingPage?.modules?.data?.isNotEmpty() == true) {
                           moduleRows.addAll(ModuleHelper().extractModuleRows(landingPage))
                        }

                        // This is posted even when the list is empty, unlike the article path, so
                        // observers learn that no visible modules remain.
                        this.moduleRows.postValue(moduleRows)
                    }
                    else
                    {
                        preferredType = ArticlesViewModelMode.LIST
                        loadModuleRowsFromItem(item)
                    }
                }

                ArticlesViewModelMode.LIST -> {
                    loadModuleRowsFromItem(item)
                }

                else -> {}
            }
        }
    }

    /**
     * Queries articles carrying this tag's id within the current window and wraps each article in
     * its own type-d list row, so a page of 10 articles posts 10 rows.
     */
    private fun loadModuleRowsFromItem(item: Tag) {

        val params = hashMapOf(
            "tags" to item.id.toString(),
            "limit" to limit.toString(),
            "offset" to offset.toString()
        )

        val articleRepository = ArticleRepository()

        articleRepository.getArticles(articleExtendedFields, params) { result ->
            val list = result.first
            val error = result.second

            // On an article error the previous rows stay in place.
            if (error != null) {
                return@getArticles
            }

            val rows = ArrayList<LandingPageModuleRow>()

            for (i in 0 until list!!.count()) {
                val row = LandingPageModuleRow(R.layout.article_list_item_type_d_layout, listOf(list[i]))
                rows.add(row)
            }

            this.moduleRows.postValue(rows)
        }
    }

    /**
     * Only after this call can a failed tag load send the user home.
     */
    fun setNavigator(navigator: HelperNavigator){
        this.mNavigator = navigator
    }
}
