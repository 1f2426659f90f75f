/*
 * Describes a menu item as read by Gson. The constructor arguments seed id, title and isActive
 * through init, and Gson or setters fill the rest. The items field holds child items wrapped in
 * ApiData, which MenuViewModel fills when it builds the tree.
 */
package me.pridafen.objects.menuitem

import com.google.gson.annotations.SerializedName

import me.pridafen.models.ApiData

class ApiMenuItem(id: Int, title: String, isActive:Boolean = false) {
    @SerializedName("id")
    var id = 0
    @SerializedName("menu_item_id")
    var menu_item_id:Int = 0
    @SerializedName("title")
    var title = ""

    @SerializedName("isActive")
    var isActive = false
    /**
     * The JSON key is "ifFirst", which is not the property name, so incoming data must use that
     * key.
     */
    @SerializedName("ifFirst")
    var isFirst = false
    @SerializedName("isLast")
    var isLast = false
    @SerializedName("isPlaceholder")
    var isPlaceholder: Boolean = false

    @SerializedName("isVisited")
    var isVisited: Boolean = false

    @SerializedName("state")
    var state = ""

    @SerializedName("color")
    var color = ""
        get() = if (!field.isNullOrBlank() && !field.equals("##")) field else "#ad181f"

    @SerializedName("slug")
    var slug = ""

    @SerializedName("path")
    var path = ""

    @SerializedName("menuable_type")
    var menuable_type = ""

    @SerializedName("position")
    var position = 0

    @SerializedName("level")
    var level = 0

    @SerializedName("items")
    var items: ApiData<List<ApiMenuItem>>? = null //внутреннее меню подразделов

    init {
        this.id = id
        this.title = title
        this.isActive = isActive
    }

    /**
     * The copy shares the same items object as the source rather than copying it. isFirst is
     * always true in the copy. menu_item_id and state are left at their defaults. Color is copied
     * through the getter, so a blank source color becomes the default color.
     */
    fun copy(): ApiMenuItem {
        val item: ApiMenuItem = ApiMenuItem(id = this.id, title = this.title, isActive = false)
        item.color = this.color
        item.slug = this.slug
        item.path = this.path
        item.items = this.items
        item.menuable_type = this.menuable_type
        item.level = this.level
        item.position = this.position
        item.isVisited = this.isVisited
        item.isActive = this.isActive
        item.isFirst = true
        item.isLast = this.isLast
        item.isPlaceholder = this.isPlaceholder
        return item
    }


    /**
     * Returns true whenever menuable_type holds any non-blank text.
     */
    fun hasAllNewsLink(): Boolean {
        return !menuable_type.isNullOrBlank()
    }


}
