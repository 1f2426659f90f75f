/*
 * Holds one topic as Gson decodes it from the JSON keys name, id, slug and landing_page,
 * defaulting to empty or zero.
 */
package me.pridafen.objects.topic

import com.google.gson.annotations.SerializedName
import me.pridafen.objects.landingPage.LandingPage

class Topic {

    @SerializedName("name")
    var name = ""

    @SerializedName("id")
    var id = 0

    @SerializedName("slug")
    var slug = ""

    @SerializedName("landing_page")
    var landing_page: LandingPage? = null
}
