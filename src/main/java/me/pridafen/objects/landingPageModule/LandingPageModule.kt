/*
 * Describes one landing page module as Gson maps it: counts, integer flags, link and content
 * strings, and articles wrapped in ApiData. isHiddenOnMobile decides from the layout name alone.
 */
package me.pridafen.objects.landingPageModule

import com.google.gson.annotations.SerializedName
import me.pridafen.models.ApiData
import me.pridafen.objects.article.Article

/**
 * Every property has a default, so the class has a no-argument constructor; fields missing from
 * the JSON keep these defaults.
 */
class LandingPageModule {

    @SerializedName("article_count")
    var article_count: Int = 0

    @SerializedName("articles")
    var articles: ApiData<List<Article>>? = null

    @SerializedName("id")
    var id: Int = 0

    @SerializedName("mobile_hidden")
    var mobile_hidden: Int = 0

    @SerializedName("name_hidden")
    var name_hidden: Int = 0

    @SerializedName("slot_count")
    var slot_count: Int = 0

    @SerializedName("title_linkable")
    var title_linkable: Int = 0

    @SerializedName("name")
    var name: String = ""

    @SerializedName("layout")
    var layout: String = ""

    @SerializedName("color")
    var color: String = ""

    @SerializedName("link_data_source")
    var link_data_source: String = ""

    @SerializedName("link_params")
    var link_params: String = ""

    @SerializedName("link_slugs")
    var link_slugs: String = ""

    @SerializedName("data_source")
    var data_source: String = ""

    @SerializedName("custom_content")
    var customContent: String = ""

    @SerializedName("custom_content_2")
    var customContent2: String = ""

    @SerializedName("custom_content_3")
    var customContent3: String = ""

    /**
     * The match is exact and case-sensitive, so only these four layout names return true.
     */
    fun isHiddenOnMobile(): Boolean {
        return layout == "moduleX1" || layout == "moduleX2" || layout == "moduleX3" || layout == "moduleX4"
    }

}
