/*
 * Gson model of a slot, with snake_case JSON keys mapped by @SerializedName; keys missing from the
 * JSON keep these defaults.
 */
package me.pridafen.objects.slot

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class Slot {
    @SerializedName("id")
    public var id = 0

    @SerializedName("name")
    public var name = ""

    @SerializedName("type")
    public var type = "article"

    @SerializedName("position")
    public var position = 0

    @SerializedName("layout")
    public var layout = "article-a"

    @SerializedName("slotable_id")
    public var slotable_id = 0

    @SerializedName("slotable_type")
    public var slotable_type = ""

    @SerializedName("article")
    public var article: JsonObject? = null
}
