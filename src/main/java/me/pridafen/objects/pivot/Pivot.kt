/*
 * Holds one pivot record that Gson fills from the JSON keys position, name, caption and layout.
 */
package me.pridafen.objects.pivot

import com.google.gson.annotations.SerializedName

class Pivot {
    @SerializedName("position")
    var position: Int = 0

    @SerializedName("name")
    var name: String = ""

    @SerializedName("caption")
    var caption: String = ""

    @SerializedName("layout")
    var layout: String = ""
}
