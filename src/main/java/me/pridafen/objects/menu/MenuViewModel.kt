/*
 * Loads the menu once and exposes it as LiveData, rebuilding the flat list of items into a tree
 * first. The first call to getMenu reads the lazy menu property, which creates the MutableLiveData
 * and starts loadMenu. The repository callback then nests each item under its parent and posts the
 * menu with postValue. If the repository reports an error, nothing is posted, so observers never
 * receive a value.
 */
package me.pridafen.objects.menu

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import me.pridafen.models.ApiData
import me.pridafen.objects.error.AppError
import me.pridafen.objects.menuitem.ApiMenuItem

class MenuViewModel : ViewModel() {

    /**
     * Because the property is lazy, loading starts only on first access and only once for each
     * view model.
     */
    private val menu: MutableLiveData<ApiMenu> by lazy {
        MutableLiveData<ApiMenu>().also {
            loadMenu()
        }
    }

    fun getMenu(): LiveData<ApiMenu> {
        return menu
    }

    private fun loadMenu() {
        MenuRepository().getMenu("mobile", "menuitems") { result: Pair<ApiMenu?, AppError?> ->
            val (menu: ApiMenu?, error: AppError?) = result
            if (error == null) {
                //чтобы собрать древовидную структуру уровней меню
                try {
                    val apiData = ApiData<List<ApiMenuItem>>()
                    // Items with menu_item_id 0 become the roots. Missing menu items give an empty
                    // menu; only a missing menu throws and is swallowed, with nothing to post.
                    apiData.data = getNestedChildren(menu!!.menuitems?.data ?: listOf(), 0)
                    menu.menuitems = apiData
                    this.menu.postValue(menu)
                } catch (ex: Exception) {
                }
            }
        }
    }

    /**
     * Scans the whole list for items whose menu_item_id equals parent, then recurses with each
     * match's id. For example, A(id 1, parent 0) and B(id 2, parent 1) give [A], with A.items.data
     * = [B]. The items are changed in place. Because the color getter is never blank, every
     * descendant takes its root's resolved color.
     */
    private fun getNestedChildren(
        items: List<ApiMenuItem>,
        parent: Int,
        color: String? = null
    ): List<ApiMenuItem> {
        val res: MutableList<ApiMenuItem> = ArrayList()
        for (i in items.indices) {
            val item: ApiMenuItem = items[i]
            if (item.menu_item_id == parent) {
                if (color != null && !color.isNullOrBlank()) item.color = color
                val children = getNestedChildren(items, item.id, item.color)
                // A leaf's items field is left as it was, not reset to null.
                if (children.size > 0) {
                    val data = ApiData<List<ApiMenuItem>>()
                    data.data = children
                    item.items = data
                }
                res.add(item)
            }
        }
        return res
    }
}
