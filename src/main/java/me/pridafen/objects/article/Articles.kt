/*
 * Gson model whose "data" field holds the list of articles.
 */
package me.pridafen.objects.article

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Articles {

    @SerializedName("data")
    @Expose
    var data: List<Article>? = null

}
