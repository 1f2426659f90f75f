/*
 * Gson-mapped tag record with an id, name, slug and an optional landing page that stays null
 * unless the payload carries one.
 */
package me.pridafen.objects.tag

import com.google.gson.annotations.SerializedName
import me.pridafen.objects.landingPage.LandingPage

class Tag {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("landing_page")
    var landing_page: LandingPage? = null

    @SerializedName("name")
    var name: String = ""

    @SerializedName("slug")
    var slug: String = ""
}
