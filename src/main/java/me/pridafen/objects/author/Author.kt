package me.pridafen.objects.author

import com.google.gson.annotations.SerializedName
import me.pridafen.objects.image.Image

class Author {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("image")
    var image: Image? = null

    @SerializedName("image_id")
    var image_id: Int = 0

    @SerializedName("full_name")
    var full_name: String = ""

    /** Falls back to the first letters of the first two words of the full name. */
    @SerializedName("initials")
    var initials: String = ""
        get() {
            return if (field.isNullOrBlank())
                if(!full_name.isNullOrBlank()) {
                    // Only spaces split words, so "Ana Marija Petrovic" gives "A.M." and a single
                    // name "Ana" gives "A."; extra spaces leave no empty word.
                    return full_name.split(" ").filter { it.isNotEmpty() }.let {
                        var abbreviation = "${it[0][0]}."
                        if(it.count() > 1) abbreviation = "$abbreviation${it[1][0]}."
                        return@let abbreviation
                    }
                } else ""
            else field
        }


    /**
     * Defaults to "m" when the payload has no gender.
     */
    @SerializedName("gender")
    var gender: String = "m"

    @SerializedName("twitter_handle")
    var twitter_handle: String = ""
}
