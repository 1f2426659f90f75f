/*
 * Exposes a category's data to the UI as LiveData streams: the category itself, the subscription
 * categories, a flat article list and article layout rows. Each stream is created lazily and
 * starts its own load the first time it is read, so the getters store slug, mode, limit and offset
 * before returning the stream, and later getter calls only update those fields. Article and row
 * loads fetch the category with its landing page expanded. They then take content from the visible
 * landing page modules or fall back to a paged article query by category id. When a category load
 * fails, the app navigates home if a navigator was set.
 */
package me.pridafen.objects.category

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

class CategoryViewModel : ViewModel() {
    /**
     * Null until setNavigator is called, so failures before then navigate nowhere.
     */
    private var mNavigator: HelperNavigator? = null
    /**
     * The paging window used only by the paged article queries; getArticles, getModuleRows and
     * getNextBatch overwrite it.
     */
    private var offset: Int = 0
    private val landingPageExtendedFields =
        "modules.articles.intro_image,modules.articles.category,modules.articles.topics"
    /**
     * Expansion string passed to every getCategory call, so the landing page modules and their
     * articles arrive in one response.
     */
    private val landingPageExtend = "landing_page.modules.articles,landing_page.modules.articles.intro_image,landing_page.modules.articles.category"
    private val articleExtendedFields =
        "intro_image,category"
    var preferredType: ArticlesViewModelMode = ArticlesViewModelMode.LIST
    private var slug: String = ""
    private var limit: Int = 10
    /**
     * The first read runs loadItem once; getCategory sets slug just before returning this, so the
     * load uses that slug.
     */
    private val item: MutableLiveData<Category> by lazy {
        MutableLiveData<Category>().also {
            loadItem()
        }
    }

    private val articles: MutableLiveData<List<Article>> by lazy {
        MutableLiveData<List<Article>>().also {
            loadArticles()
        }
    }

    private val categoriesData: MutableLiveData<List<Category>> by lazy {
        MutableLiveData<List<Category>>().also {
            loadCategories()
        }
    }



    fun getCategory(slug: String): LiveData<Category> {
        this.slug = slug
        return item
    }

    fun getCategories(): LiveData<List<Category>> {
        return categoriesData
    }

    /**
     * A failure or a null result sends the app home instead of posting; being public, it can be
     * called again to refresh the list.
     */
    fun loadCategories() {
        CategoryRepository().getSubscriptionCategories { (data, error) ->
            if (error == null && data != null)
                categoriesData.postValue(data)
            else mNavigator?.goToHome()
        }
    }


    fun getArticles(
        slug: String,
        preferredType: ArticlesViewModelMode,
        limit: Int = 10,
        offset: Int = 0
    ): LiveData<List<Article>> {
        this.preferredType = preferredType
        this.slug = slug
        this.limit = limit
        this.offset = offset
        return articles
    }

    /**
     * Reloads only the module rows, and each post replaces the previous list rather than
     * appending. In landing page mode limit and offset are ignored, so the same rows are posted
     * again.
     */
    fun getNextBatch(limit: Int, offset: Int) {
        this.limit = limit
        this.offset = offset
        loadModuleRows()
    }

    private fun loadItem() {
        CategoryRepository().getCategory(slug, landingPageExtend) { (data, error) ->
            if (error != null)
                mNavigator?.goToHome()
            else
                item.postValue(data)
        }
    }

    private fun loadArticles() {
        CategoryRepository().getCategory(slug, landingPageExtend) { (category, error) ->
            if (error == null && category != null) {
                when (preferredType) {
                    ArticlesViewModelMode.LANDING_PAGE -> {
                        // Hidden-on-mobile modules are removed from the category object in place
                        // before articles are extracted.
                        if (category.landing_page != null) {
                            category.landing_page!!.modules?.data =
                                category.landing_page!!.modules?.data?.filter { it.isHiddenOnMobile() == false }
                            // When no visible modules remain, nothing is posted and observers keep
                            // waiting.
                            if(category.landing_page!!.modules?.data?.isNotEmpty() == true) {
                                articles.postValue(ModuleHelper().extractArticles(category.landing_page!!))
                            }
                        }
                        else {
                            // The switch to LIST persists, so later loads in this view model go
                            // straight to the paged query.
                            preferredType = ArticlesViewModelMode.LIST
                            loadArticlesFromItem(category)
                        }
                    }
                    ArticlesViewModelMode.LIST -> {
                        loadArticlesFromItem(category)
                    }
                    else -> {
                        //do nothing
                    }
                }
            } else {
                mNavigator?.goToHome()
            }
        }
    }

    /**
     * Limit and offset are sent as strings; for example, limit 10 and offset 20 become "10" and
     * "20".
     */
    private fun loadArticlesFromItem(item: Category) {
        val params =
            hashMapOf<String, String>(
                "category_id" to item.id.toString(),
                "limit" to limit.toString(),
                "offset" to offset.toString()
            )
        ArticleRepository().getArticles(articleExtendedFields, params) { (data, error) ->
            if (error == null)
                articles.postValue(data)
        }
    }


    private val moduleRows: MutableLiveData<List<LandingPageModuleRow>> by lazy {
        MutableLiveData<List<LandingPageModuleRow>>().also {
            loadModuleRows()
        }
    }

    fun getModuleRows(
        slug: String,
        preferredType: ArticlesViewModelMode,
        limit: Int = 10,
        offset: Int = 0
    ): LiveData<List<LandingPageModuleRow>> {
        this.preferredType = preferredType
        this.slug = slug
        this.limit = limit
        this.offset = offset
        return moduleRows
    }

    private fun loadModuleRows() {
        CategoryRepository().getCategory(slug, landingPageExtend) { (category, error) ->
            if (error == null && category != null) {
                when (preferredType) {
                    ArticlesViewModelMode.LANDING_PAGE -> {
                        if (category.landing_page != null) {
                            category.landing_page!!.modules?.data =
                                category.landing_page!!.modules?.data?.filter { it.isHiddenOnMobile() == false }

                            // Unlike loadArticles, this path posts an empty list when no visible
                            // modules remain, so observers still get a value.
                            var moduleRows: MutableList<LandingPageModuleRow> = mutableListOf()
                            if(category.landing_page!!.modules?.data?.isNotEmpty() == true) {
                                moduleRows.addAll(
                                    ModuleHelper().extractModuleRows(category.landing_page!!)
                                )
                            }
                            this.moduleRows.postValue(moduleRows)
                        } else {
                            preferredType = ArticlesViewModelMode.LIST
                            loadModuleRowsFromItem(category)
                        }
                    }
                    ArticlesViewModelMode.LIST -> {
                        loadModuleRowsFromItem(category)
                    }
                    else -> {
                        //do nothing
                    }
                }
            } else {
                mNavigator?.goToHome()
            }
        }
    }

    /**
     * Uses the "categories" key rather than "category_id" and asks for the extra "count" field.
     */
    private fun loadModuleRowsFromItem(item: Category) {
        val params =
            hashMapOf<String, String>(
                "categories" to item.id.toString(),
                "limit" to limit.toString(),
                "offset" to offset.toString(),
                "additional_fields" to "count"
            )
        ArticleRepository().getArticles(articleExtendedFields, params) { (data, error) ->
            if (error == null) {
                val moduleRows: MutableList<LandingPageModuleRow> = mutableListOf()
                // Each article becomes its own row holding a single item, so a page of 10 articles
                // yields 10 rows.
                data!!.forEach { article ->
                    moduleRows.add(
                        LandingPageModuleRow(
                            R.layout.article_list_item_type_d_layout,
                            listOf(
                                article
                            )
                        )
                    )
                }
                this.moduleRows.postValue(moduleRows)
            }
        }
    }





    /**
     * Must be called before any load fails for the go-home fallback to take effect.
     */
    fun setNavigator(navigator: HelperNavigator) {
        mNavigator = navigator
    }
}
