/*
 * Gson model of an image record, with each JSON key mapped to a field. Absent keys keep their
 * defaults of 0, null or an empty string. formatImageUrl derives a sized filename from filename
 * and an ImageSizeEnum suffix.
 */
package me.pridafen.objects.image

import com.google.gson.annotations.SerializedName
import me.pridafen.objects.pivot.Pivot

class Image {

    @SerializedName("id")
    var id : Int = 0
    @SerializedName("pivot")
    var pivot : Pivot? = null
    @SerializedName("alt")
    var alt : String = ""
    @SerializedName("extension")
    var extension : String = ""
    @SerializedName("original_filename")
    var original_filename : String = ""
    @SerializedName("filename")
    var filename : String = ""
    @SerializedName("feature")
    var feature : String = ""
    @SerializedName("i_1920x1200")
    var i_1920x1200 : String = ""
    @SerializedName("i_1600x686")
    var i_1600x686 : String = ""
    @SerializedName("i_1280x800")
    var i_1280x800 : String = ""
    @SerializedName("i_960x600")
    var i_960x600 : String = ""
    @SerializedName("i_600x450")
    var i_600x450 : String = ""
    @SerializedName("i_360x270")
    var i_360x270 : String = ""
    @SerializedName("i_160x120")
    var i_160x120 : String = ""
    @SerializedName("i_150x150")
    var i_150x150 : String = ""
    @SerializedName("thumbnail")
    var thumbnail : String = ""

    /**
     * For example, "photo.jpg" with TYPE_A gives "photo-i_758x506.jpg". Because lastIndexOf finds
     * the last dot, "a.b.png" splits into "a.b" and ".png".
     */
    fun formatImageUrl(size: ImageSizeEnum = ImageSizeEnum.TYPE_A): String {
        (filename.lastIndexOf(".")).also {
            if (it != -1) {
                val prefix = filename.substring(0, it)
                val suffix = filename.substring(it)
                return "$prefix${size.value}$suffix"
            }
        }
        // A filename with no dot, including an empty one, is returned unchanged with no size
        // added.
        return filename
    }

}
