/*
 * Gson model of a menu, holding a title and its menu items wrapped in ApiData, read from the
 * "menuitems" and "title" JSON keys.
 */
package me.pridafen.objects.menu

import com.google.gson.annotations.SerializedName
import me.pridafen.models.ApiData
import me.pridafen.objects.menuitem.ApiMenuItem

class ApiMenu {
    @SerializedName("menuitems")
    var menuitems: ApiData<List<ApiMenuItem>>? = null

    @SerializedName("title")
    var title: String = ""
}
