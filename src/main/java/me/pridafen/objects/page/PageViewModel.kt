/*
 * Exposes one page, and the articles or list rows derived from it, as LiveData for a screen. Each
 * public getter stores slug, mode and paging values into shared fields and returns a lazily
 * created LiveData whose first read starts a load, so those fields must be set before that first
 * read; later getter calls only update the fields and return the same object. Loads fetch the page
 * with its landing-page modules expanded, then either flatten the modules or fall back to querying
 * articles by the page id. Results arrive via postValue from repository callbacks.
 */
package me.pridafen.objects.page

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

class PageViewModel: ViewModel() {
    private var slug: String = ""
    private var limit: Int = 10
    /**
     * Paging window read only by the LIST paths, where it is sent as the limit and offset query
     * params.
     */
    private var offset: Int = 0
    /**
     * Expansion list passed to ArticleRepository on every article query made here.
     */
    private val articleExtendedFields = "image,source,author.image,featured_gallery.media,category,tags"
    private var mNavigator: HelperNavigator? = null
    /**
     * Sent as extendedFields on every page fetch here, naming the landing-page modules and their
     * article fields.
     */
    private val landingPageExtend = "landing_page.modules.articles,landing_page.modules.articles.intro_image,landing_page.modules.articles.category"
    /**
     * Chooses module extraction or the id-based article query; LANDING_PAGE downgrades itself to
     * LIST when a page has no landing page, and that change persists for later loads.
     */
    var preferredType = ArticlesViewModelMode.LIST

    /**
     * The also block runs loadItem with whatever slug is stored at first read; later getPage calls
     * with another slug get this same LiveData and trigger no refetch.
     */
    private val item: MutableLiveData<Page> by lazy {
        MutableLiveData<Page>().also {
            loadItem()
        }
    }

    /**
     * Loaded once on first read of getArticles; nothing else here reloads it.
     */
    private val articles: MutableLiveData<List<Article>> by lazy {
        MutableLiveData<List<Article>>().also {
            loadArticles()
        }
    }

    /**
     * Loaded on first read of getModuleRows and reloaded by getNextBatch.
     */
    private val moduleRows: MutableLiveData<List<LandingPageModuleRow>> by lazy {
        MutableLiveData<List<LandingPageModuleRow>>().also {
            loadModuleRows()
        }
    }

    fun getPage(slug: String): LiveData<Page> {
        this.slug = slug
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
     * Refetches the page with the stored slug and mode and posts a fresh row list that replaces
     * the previous one. In LIST mode getNextBatch(10, 10) asks for articles from offset 10; in
     * LANDING_PAGE mode limit and offset are unused, so the same module rows are posted again.
     */
    fun getNextBatch(limit: Int, offset: Int) {
        this.limit = limit
        this.offset = offset
        loadModuleRows()
    }

    private fun loadItem() {
        PageRepository().getPage(this.slug, landingPageExtend) { (item, error) ->
            if (error != null) {
                // On failure nothing is posted; the redirect happens only if setNavigator was
                // called beforehand.
                mNavigator?.goToHome()
                return@getPage
            }
            this.item.postValue(item)
        }
    }

    private fun loadArticles() {
        PageRepository().getPage(this.slug, landingPageExtend) { (page, error) ->
            if (error != null || page == null) {
                return@getPage
            }
            when(preferredType) {
                ArticlesViewModelMode.LANDING_PAGE -> {
                    if (page.landing_page != null) {
                        // exclude hidden modules on the mobile app
                        page.landing_page?.modules?.data = page.landing_page?.modules?.data?.filter { !it.isHiddenOnMobile()}
                        // If every module was hidden, nothing is posted, so observers see no
                        // update.
                        if (page.landing_page?.modules?.data?.isNotEmpty() == true) {
                            articles.postValue(ModuleHelper().extractArticles(page.landing_page!!))
                        }
                    } else {
                        // The switch sticks, so later loads on this ViewModel go straight to the
                        // id-based query.
                        preferredType = ArticlesViewModelMode.LIST
                        loadArticlesFromItem(page)
                    }
                }
                ArticlesViewModelMode.LIST -> {
                    loadArticlesFromItem(page)
                }
                else -> {}
            }
        }
    }

    private fun loadArticlesFromItem(page: Page) {
        // The page id is sent as the topics filter, together with the current paging window.
        val params = hashMapOf(
            "topics" to page.id.toString(),
            "limit" to limit.toString(),
            "offset" to offset.toString()
        )
        ArticleRepository().getArticles(articleExtendedFields,  params) { (data, error) ->
            if (error != null) {
                return@getArticles
            }
            articles.postValue(data)
        }
    }

    fun getModuleRows(slug: String, preferredType: ArticlesViewModelMode, limit: Int = 10, offset: Int = 0): LiveData<List<LandingPageModuleRow>> {
        this.preferredType = preferredType
        this.slug = slug
        this.limit = limit
        this.offset = offset
        return moduleRows
    }

    private fun loadModuleRows() {
        PageRepository().getPage(this.slug, landingPageExtend) { (page, error) ->
            if (error != null || page == null) {
                mNavigator?.goToHome()
                return@getPage
            }
            when(preferredType) {
                ArticlesViewModelMode.LANDING_PAGE -> {
                    if (page.landing_page != null) {
                        // exclude hidden modules on the mobile app
                        page.landing_page?.modules?.data = page.landing_page?.modules?.data?.filter { !it.isHiddenOnMobile()}
                        // Unlike the article path, rows are posted even when empty, so observers
                        // learn that every module was hidden.
                        val rows = mutableListOf<LandingPageModuleRow>()
                        if (page.landing_page?.modules?.data?.isNotEmpty() == true) {
                            rows.addAll(ModuleHelper().extractModuleRows(page.landing_page!!))
                        }
                        moduleRows.postValue(rows)
                    } else {
                        preferredType = ArticlesViewModelMode.LIST
                        loadModuleRowsFromItem(page)
                    }
                }
                ArticlesViewModelMode.LIST -> {
                    loadModuleRowsFromItem(page)
                }
                else -> {}
            }
        }
    }

    private fun loadModuleRowsFromItem(page: Page?) {
        val params = hashMapOf(
            "topics" to page!!.id.toString(),
            "limit" to limit.toString(),
            "offset" to offset.toString()
        )
        ArticleRepository().getArticles(articleExtendedFields,  params) { (data, error) ->
            if (error != null) {
                return@getArticles
            }
            val rows = mutableListOf<LandingPageModuleRow>()
            // Each article becomes its own row with the type-d list item layout, so N articles
            // give N single-article rows.
            for (i in 0 until data!!.size) {
                rows.add(LandingPageModuleRow(R.layout.article_list_item_type_d_layout, listOf(data[i])))
            }
            moduleRows.postValue(rows)
        }
    }

    /**
     * Redirects use whichever navigator is stored when a callback runs; without one, load errors
     * only stop the post.
     */
    fun setNavigator(navigator: HelperNavigator) {
        mNavigator = navigator
    }
}
