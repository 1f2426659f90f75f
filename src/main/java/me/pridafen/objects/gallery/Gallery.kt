/*
 * Gson-mapped gallery payload whose JSON keys bind through @SerializedName. media wraps the image
 * list in ApiData and stays null unless the JSON has it; text fields default to empty strings.
 */
package me.pridafen.objects.gallery

import com.google.gson.annotations.SerializedName

import me.pridafen.models.ApiData
import me.pridafen.objects.image.Image

class Gallery {
    @SerializedName("media")
    var media: ApiData<List<Image>>? = null

    @SerializedName("media_count")
    var media_count: Int = 0

    @SerializedName("title")
    var title: String = ""

    @SerializedName("description")
    var description: String = ""

    @SerializedName("cover")
    var cover: String = ""

    @SerializedName("cover_thumbnail")
    var cover_thumbnail: String = ""

}
