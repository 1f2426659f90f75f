/*
 * Gson model of one category, with its subcategories nested under an ApiData wrapper. The color
 * getter returns "#ad181f" whenever the stored value is blank.
 */
package me.pridafen.objects.category

import com.google.gson.annotations.SerializedName
import me.pridafen.models.ApiData
import me.pridafen.objects.landingPage.LandingPage

class Category {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("name")
    var name: String = ""

    @SerializedName("children")
    var children: ApiData<List<Category>>? = null

    @SerializedName("color")
    var color: String = ""
        get() = if (field.isNullOrBlank()) "#ad181f" else field

    @SerializedName("slug")
    var slug: String = ""

    @SerializedName("email_digest")
    var email_digest: Int = 0

    @SerializedName("landing_page")
    var landing_page: LandingPage? = null

    @SerializedName("parent_category_id")
    var parent_category_id: Int = 0

    @SerializedName("push_notification")
    var push_notification: Int = 0

    @SerializedName("status")
    var status: String = ""    

    /**
     * Gives a display line of child names; the adapter later cuts this text at its commas.
     */
    fun getSubcategoriesAsString(): String {
        // A children object with null data counts as no subcategories.
        if(children != null && (children!!.data?.size ?: 0) > 0) {
            // joinToString uses ", " by default, so children named A and B give "A, B".
            return children!!.data!!.joinToString { it.name }
        }
        return ""
    }
}
