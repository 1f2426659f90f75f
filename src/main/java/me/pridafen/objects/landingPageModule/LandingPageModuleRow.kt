/*
 * Bundles what one list row needs: a layout resource id, its articles, a card layout resource, a
 * background colour, and optionally the source module and page. The SerializedName keys let Gson
 * read and write a row under these names.
 */
package me.pridafen.objects.landingPageModule

import com.google.gson.annotations.SerializedName
import me.pridafen.R
import me.pridafen.objects.article.Article
import me.pridafen.objects.landingPage.LandingPage

class LandingPageModuleRow(
    layout: Int,
    articles: List<Article>,
    cardLayout: Int = R.layout.article_list_item_type_a_layout,
    backgroundColor: String = "#FFFFFF",
    module: LandingPageModule? = null,
    landingPage: LandingPage? = null) {

    /**
     * Set only after construction, since the constructor does not take it.
     */
    @SerializedName("currentPage")
    var currentPage = 0

    @SerializedName("backgroundColor")
    var backgroundColor: String = backgroundColor

    @SerializedName("layout")
    var layout: Int = layout

    @SerializedName("articles")
    var articles: List<Article> = articles

    @SerializedName("cardLayout")
    var cardLayout: Int = cardLayout

    @SerializedName("module")
    var module = module

    @SerializedName("landingPage")
    var landingPage = landingPage

}
