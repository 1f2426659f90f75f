/*
 * Gson maps the JSON name and status keys onto these two string fields.
 */
package me.pridafen.objects.source

import com.google.gson.annotations.SerializedName

class Source {

    @SerializedName("name")
    var name = ""

    @SerializedName("status")
    var status = ""
}
