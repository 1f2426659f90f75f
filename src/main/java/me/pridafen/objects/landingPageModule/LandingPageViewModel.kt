/*
 * Exposes module rows as read-only LiveData. loadModuleRows fetches the landing page through a new
 * repository, turns it into rows with ModuleHelper, and posts them. postValue may be called from
 * any thread and delivers on the main thread. On an error nothing is posted, so observers keep the
 * previous rows.
 */
package me.pridafen.objects.landingPageModule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import me.pridafen.objects.landingPage.LandingPageRepository
import me.pridafen.objects.modules.ModuleHelper

class LandingPageViewModel() : ViewModel() {

    private var selectedArticleId: Int = 0
    private var categoryParams: HashMap<String, String>? = null
    private var categoryId: Int = 0
    /**
     * Names the related fields the server should embed, such as module articles and their images,
     * categories and pivot data.
     */
    private var extendedFields = "landing_page.modules.articles,seo_image,image,landing_page.modules.header_tags,landing_page.modules.articles.intro_image,landing_page.modules.articles.category,landing_page.modules.articles.pivot"
    private var slug: String = ""
    private var offset = 0
    private var limit = 10

    private val modules = MutableLiveData<List<LandingPageModuleRow>>()

    fun getModuleRows(): LiveData<List<LandingPageModuleRow>> = modules

    fun loadModuleRows() {
        val params = hashMapOf(
            "limit" to limit.toString(),
            "offset" to offset.toString()
        )
        if (slug.isNotBlank()) params["q"] = slug
        LandingPageRepository().getSlimLandingPage(extendedFields) { (landingPage, error) ->
            error?.let { return@getSlimLandingPage }
            // The repository passes a null error only together with a page, so this assertion
            // holds for its calls.
            modules.postValue(ModuleHelper().extractModuleRows(landingPage!!))
        }
    }

}
