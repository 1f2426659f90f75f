/*
 * Gson wrapper for a list of categories read from "data".
 */
package me.pridafen.objects.category

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Categories {
    @SerializedName("data")
    @Expose
    var data: List<Category>? = null
}
