/*
 * Shows a drawer menu as a flat list that expands one branch of a nested menu tree at a time.
 * onCreateView observes the menu from MenuViewModel, keeps the full tree in mApiMenuItems and
 * gives the top level to MenuItemRecyclerViewAdapter, whose taps come back through
 * onListFragmentInteraction. That method clears the flags across the tree, updates
 * selectedMenuItems (the ids on the open path) and rebuilds the visible rows with
 * addVisibleMenuItems. Taps on items, search and the logo go to the host activity when it
 * implements OnDrawerNavigationFragmentInteractionListener. Item taps need a menu to have arrived
 * first, since mAdapter and mApiMenuItems are lateinit.
 */
package me.pridafen.objects.menu

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import me.pridafen.R
import me.pridafen.objects.menuitem.ApiMenuItem
import me.pridafen.objects.menuitem.MenuItemRecyclerViewAdapter

/**
 * A fragment representing a list of Items.
 */
class DrawerNavigationFragment : Fragment(), MenuItemRecyclerViewAdapter.OnMenuItemListFragmentInteractionListener {
    /**
     * Interface that should be implemented by activity that attatches DrawerNavigationFragment
     */
    interface OnDrawerNavigationFragmentInteractionListener {
        /**
         * This fragment sets shouldClose for the logo tap and for taps on items with no children
         * other than id 0.
         */
        fun onDrawerNavigationFragmentInteraction(apiMenuItem: ApiMenuItem, shouldClose: Boolean = false)
        fun onSearchClicked()
        fun onProfileClicked()
    }

    /**
     * Set in onAttach only when the context implements the interface and cleared in onDetach, so
     * callbacks are dropped while no host listens.
     */
    private var listenerDrawerNavigation: OnDrawerNavigationFragmentInteractionListener? = null

    private lateinit var mAdapter: MenuItemRecyclerViewAdapter
    private lateinit var mApiMenuItems: List<ApiMenuItem>
    private lateinit var mView: View
    /**
     * Ids of the items on the open path, ordered from level 1 downwards; addVisibleMenuItems
     * expands only items whose id is in this list.
     */
    private var selectedMenuItems: MutableList<Int> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.drawer_navigation_fragment_layout, container, false)

        // Set the adapter
        val recyclerView = mView.findViewById(R.id.menu_items_recycler_view) as RecyclerView

        // Each emission that carries menu items builds a new adapter from the top level, which
        // drops any branch that was expanded before.
        val model = ViewModelProviders.of(this)[MenuViewModel::class.java]
        model.getMenu().observe(this) {
            if (it != null && it.menuitems != null) {
                mApiMenuItems = it.menuitems!!.data!!
                // A separate list holding the same item objects, so only the item flags are shared
                // with mApiMenuItems.
                val visibleMenuItems = mutableListOf<ApiMenuItem>()
                visibleMenuItems.addAll(it.menuitems!!.data!!)
                mAdapter = MenuItemRecyclerViewAdapter(visibleMenuItems, this)
                recyclerView.adapter = mAdapter
            }
        }

        // set onSearchClick
        mView.findViewById<TextView>(R.id.search_button).setOnClickListener {
            listenerDrawerNavigation?.onSearchClicked()
        }

        // set onLogoClick
        mView.findViewById<ImageView>(R.id.logoImage).setOnClickListener {
            // A synthetic item with id -2 and an empty title, sent with shouldClose true.
            listenerDrawerNavigation?.onDrawerNavigationFragmentInteraction(ApiMenuItem(-2, ""), true)
        }

        return mView
    }

    /**
     * Footer listeners are set here because requireView() needs the view that onCreateView has
     * already returned.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initializeClickView()
    }

    private fun initializeClickView() {
        requireView().findViewById<TextView>(R.id.menuFooterImprint).setOnClickListener { redirectToWebPage("https://www.dailynews.example/p/impresum") }

        requireView().findViewById<TextView>(R.id.menuFooterArchive).setOnClickListener { redirectToWebPage("https://www.dailynews.example/pretraga") }

        requireView().findViewById<TextView>(R.id.menuFooterContact).setOnClickListener { redirectToWebPage("https://www.dailynews.example/kontakt") }

        requireView().findViewById<TextView>(R.id.menuFooterMarketing).setOnClickListener { redirectToWebPage("https://www.dailynews.example/p/marketing") }

        requireView().findViewById<TextView>(R.id.menuFooterTermsAndConditions).setOnClickListener { redirectToWebPage("https://www.dailynews.example/p/politika-privatnosti-i-pravila-komentarisanja") }
    }

    /**
     * Any exception from starting the activity, such as no app being able to open the link, is
     * swallowed, so the tap does nothing.
     */
    private fun redirectToWebPage (url: String) {
        try {
            val webpage: Uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            startActivity(intent)
        } catch (e: Exception) {}
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is OnDrawerNavigationFragmentInteractionListener) {
            listenerDrawerNavigation = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listenerDrawerNavigation = null
    }

    /**
     * Example: with path [5, 12] and item 12 at level 2 with children, tapping 12 again removes
     * it, moves the selection to its parent 5 at level 1, cuts the path to [] and re-adds 5, so
     * the branch of 12 closes.
     */
    override fun onListFragmentInteraction(apiMenuItem: ApiMenuItem) {
        setAllMenuItemsInactive()

        val newVisibleMenuItems = mutableListOf<ApiMenuItem>()

        // if user clicked on MainMenu
        if (apiMenuItem.id == 0) {
            newVisibleMenuItems.addAll(mApiMenuItems)
        }

        var selectedItem: ApiMenuItem = apiMenuItem

        // if user already visited this item, go back
        if (selectedMenuItems.indexOf(selectedItem.id) >= 0 && selectedItem.items?.data != null) {
            // Item already saved on the saveItemPosition list
            selectedMenuItems.remove(selectedItem.id)
            // findMenuItemById returns a placeholder item with id 0 when the parent is not found,
            // and placeholders are not sent to the host.
            selectedItem = findMenuItemById(selectedItem.menu_item_id)
        }

        // Delete parents if necessary
        try {
            // Truncates the visited path to the levels above the clicked item (levels start at 1),
            // dropping its own level and deeper entries; if that is larger than the list size,
            // subList throws and the path is kept unchanged.
            selectedMenuItems = selectedMenuItems.subList(0, maxOf(selectedItem.level - 1, 0))
        } catch (e: Exception) {
        }

        // Adds the selected id as the deepest entry; for example, tapping item 30 at level 2 with
        // path [5, 12] cuts the path to [5] and gives [5, 30].
        if (selectedMenuItems.indexOf(selectedItem.id) < 0) {
            selectedMenuItems.add(selectedItem.id)
        }

        addVisibleMenuItems(mApiMenuItems, newVisibleMenuItems, selectedItem)

        mAdapter.setData(newVisibleMenuItems)

        // Send click back to activity
        if (!selectedItem.isPlaceholder) {
            // shouldClose is true only for a selection without children whose id is not 0.
            listenerDrawerNavigation?.onDrawerNavigationFragmentInteraction(selectedItem, (selectedItem.items == null || selectedItem.items!!.data!!.size == 0) && selectedItem.id != 0)
        }
    }

    /**
     * Recursively clears isActive and isVisited on every item, because addVisibleMenuItems sets
     * them on the shared objects and they would otherwise survive from the previous tap.
     */
    private fun setAllMenuItemsInactive(apiMenuItems: List<ApiMenuItem> = mApiMenuItems) {
        for (apiMenuItem in apiMenuItems) {
            apiMenuItem.isActive = false
            apiMenuItem.isVisited = false
            if (apiMenuItem.items != null && apiMenuItem.items!!.data!!.size > 0) {
                setAllMenuItemsInactive(apiMenuItem.items!!.data!!)
            }
        }
    }

    /**
     * Walks the tree depth first, appending rows in display order: items off the path are appended
     * unless already present, ancestors on the path are appended and followed by their expanded
     * children, and the selected item ends its branch.
     */
    fun addVisibleMenuItems(allMenuItems: List<ApiMenuItem>, visibleMenuItems: MutableList<ApiMenuItem>, selectedMenuItem: ApiMenuItem) {
        for (item in allMenuItems) {
            // if we didn't visit this Item continue
            if (selectedMenuItems.indexOf(item.id) < 0) {
                // Add Item if not there
                if (visibleMenuItems.indexOf(item) == -1) {
                    visibleMenuItems.add(item)
                }
                continue
            }
            // here we can just add all of the selected items
            item.isVisited = true
            // Add Selected Item plus placeholder (title and all news) and childes to New List
            // This is selected item
            if (item.id == selectedMenuItem.id) {
                // The selected item with children becomes a header row marked isPlaceholder,
                // followed by the synthetic rows and its children.
                item.isActive = true
                // This item has sub items
                if (item.items != null && item.items!!.data!!.size > 0) {
                    // Here we add Placeholder item
                    item.isPlaceholder = true
                    visibleMenuItems.add(item)
                    // and its select subItem
                    if (item.level == 1) {
                        // At level 1 the last child is flagged isLast.
                        item.items!!.data!!.last().isLast = true
                    }
                    // add all news link if necessary
                    if (item.hasAllNewsLink()) {
                        val mainItem = item.copy()
                        mainItem.title = item.title
                        mainItem.id = -1
                        mainItem.items = null
                        mainItem.isVisited = false
                        mainItem.level = mainItem.level + 1
                        mainItem.isPlaceholder = false
                        mainItem.isFirst = item.level == 1
                        visibleMenuItems.add(mainItem)

                        val allNewsItem = item.copy()
                        allNewsItem.title = getString(R.string.menu_item_loc_main_menu_ctx_all_news_link)
                        allNewsItem.id = -3
                        allNewsItem.items = null
                        allNewsItem.isVisited = false
                        allNewsItem.level = allNewsItem.level + 1
                        allNewsItem.isPlaceholder = false
                        allNewsItem.isFirst = item.level == 1
                        visibleMenuItems.add(allNewsItem)
                    }
                    // now add its subItems
                    visibleMenuItems.addAll(item.items!!.data!!)
                } else {
                    // onlyAdd selected item, it doesn't have subItems
                    visibleMenuItems.add(item)
                }
                continue
            }
            // here we don't need to clone object
            visibleMenuItems.add(item)
            val apiItems = mutableListOf<ApiMenuItem>()
            if (item.hasAllNewsLink()) {
                val mainItem = item.copy()
                mainItem.title = item.title
                mainItem.id = -1
                mainItem.items = null
                mainItem.isVisited = false
                mainItem.level = mainItem.level + 1
                mainItem.isPlaceholder = false
                mainItem.isFirst = item.level == 1
                apiItems.add(mainItem)

                val allNewsItem = item.copy()
                allNewsItem.title = getString(R.string.menu_item_loc_main_menu_ctx_all_news_link)
                allNewsItem.id = -3
                allNewsItem.items = null
                allNewsItem.isVisited = false
                allNewsItem.level = allNewsItem.level + 1
                allNewsItem.isPlaceholder = false
                allNewsItem.isFirst = item.level == 1
                apiItems.add(allNewsItem)
            }
            apiItems.addAll(item.items!!.data!!)
            // this is not the last item and not the selected item, it is visited so we must add all it's items
            addVisibleMenuItems(apiItems, visibleMenuItems, selectedMenuItem)
        }
    }

    /**
     * Depth-first search that stops at the first result with a positive id. When nothing matches,
     * it returns a new placeholder item with id 0.
     */
    private fun findMenuItemById(id: Int, menuItemsGroup: List<ApiMenuItem> = mApiMenuItems): ApiMenuItem {
        var foundItem = ApiMenuItem(0, "", false)
        foundItem.isPlaceholder = true
        for (item in menuItemsGroup) {
            if (item.id == id) {
                foundItem = item
            } else if (item.items != null && item.items!!.data != null) {
                foundItem = findMenuItemById(id, item.items!!.data!!)
            }
            if (foundItem.id > 0) {
                break
            }
        }
        return foundItem
    }
}
