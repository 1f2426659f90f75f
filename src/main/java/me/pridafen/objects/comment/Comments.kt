/*
 * Gson model for a response whose "data" field holds the comment list.
 */
package me.pridafen.objects.comment

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Comments {
    @Expose
    @SerializedName("data")
    var data: List<Comment>? = null
}
