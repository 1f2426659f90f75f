/*
 * Holds one article element as Gson fills it from JSON, with each property bound to the key named
 * in its annotation; any key missing from the JSON keeps its initial value.
 */
package me.pridafen.objects.articleElement

import com.google.gson.annotations.SerializedName

class ArticleElement () {
    @SerializedName("article_id")
    var article_id: Int = 0

    @SerializedName("highlighted")
    var highlighted: Int = 0

    @SerializedName("id")
    var id: Int = 0

    @SerializedName("position")
    var position: Int = 0

    @SerializedName("title")
    var title: String = ""

    @SerializedName("list_title")
    var list_title: String= ""

    @SerializedName("date_time")
    var date_time: String= ""

    @SerializedName("content")
    var content: String= ""
}
