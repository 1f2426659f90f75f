/*
 * Holds a landing page as Gson reads it from JSON, with its modules wrapped in ApiData and its SEO
 * targeting options kept as a raw JSON string. getTargetingOptions parses that string again on
 * each call and groups the option values by key.
 */
package me.pridafen.objects.landingPage

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import me.pridafen.models.ApiData
import me.pridafen.objects.landingPageModule.LandingPageModule
import me.pridafen.objects.seoTargetingOption.SeoTargetingOption

class LandingPage {

    @SerializedName("id")
    var id: Int = 0

    @SerializedName("landable_id")
    var landable_id: Int = 0

    @SerializedName("landable_type")
    var landable_type: String? = null

    @SerializedName("modules")
    var modules: ApiData<List<LandingPageModule>>? = null

    @SerializedName("show_articles")
    var show_articles: Int = 0

    @SerializedName("title")
    var title: String? = null

    @SerializedName("seo_targeting_options")
    var seo_targeting_options: String = ""

    /**
     * The reified type goes into a TypeToken, so Gson keeps the list's element type instead of
     * erasing it.
     */
    inline fun <reified T> Gson.fromJson(json: String): T = fromJson(json, object : TypeToken<T>() {}.type)

    fun getTargetingOptions(): Map<String, List<String>> {
        // A blank string makes Gson return null here, which gives an empty map.
        val seoTargetingOptionsList = Gson().fromJson<ArrayList<SeoTargetingOption>?>(seo_targeting_options)
        val map = mutableMapOf<String, MutableList<String>>()
        // Options (a,x), (a,y), (b,z) give {a=[x, y], b=[z]}; values keep their JSON order, and
        // keys keep their order of first appearance.
        seoTargetingOptionsList?.forEach { option ->
            if (map.containsKey(option.key)){
                map[option.key]!!.add(option.value)
            } else {
                map[option.key] = mutableListOf(option.value)
            }
        }
        return map
    }

}
