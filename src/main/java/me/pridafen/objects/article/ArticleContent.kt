/*
 * Holds one article content record whose three fields Gson fills from the JSON names given.
 */
package me.pridafen.objects.article

import com.google.gson.annotations.SerializedName

class ArticleContent(title: String = "", id: Int = 0)  {
    @SerializedName("article_id")
    var article_id: Int = 0
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("data")
    var data: String = ""

}
