/*
 * Drives the home feed, drawer menu, article lists and search end to end under Robolectric against
 * StubServers, checking both the texts on screen and the requests the stub servers recorded
 * (paths, query parameters and JSON bodies). Helpers find views by their visible text anywhere
 * under the window's decor view, and drawFrame draws that view into a small canvas inside waits
 * that depend on the drawer. The offline test turns off the active network before launch. The last
 * test runs ModuleHelper directly on a LandingPage parsed with Gson, so it needs no screen.
 */
package me.pridafen

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import me.pridafen.activities.main.MainActivity
import com.google.gson.Gson
import me.pridafen.objects.article.ArticlesFragment
import me.pridafen.objects.landingPage.LandingPage
import me.pridafen.objects.modules.ModuleHelper
import me.pridafen.services.SharedPreferences
import me.pridafen.stubs.StubServers
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * A shorter window than CommentsTest uses, so long lists keep only part of their rows attached and
 * the tests have to scroll to reach them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class HomeMenuListsSearchTest : StandInsTest() {


    private fun screen() = activity.window.decorView
    /**
     * Only the act of drawing matters, so a 10 by 10 bitmap keeps each draw cheap.
     */
    private val frame = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888))

    /** Draws the screen once, as a device's frame would (sliding drawers move while drawn). */
    private fun drawFrame() = screen().draw(frame)
    /**
     * Searches every text under the decor view; the quoted text becomes the wait's label.
     */
    private fun waitForText(text: String) = waitFor("\"$text\"") { textsOf(screen()).contains(text) }

    @Test
    fun homeFeedShowsRowsRefreshesAndOpensArticlesAndLists() {
        launch()
        waitForText("Najvažnije")
        val rows = activity.findViewById<RecyclerView>(R.id.homeArticles)
        // View types here are layout resource ids, so their entry names give the set of row
        // layouts the stub feed produced.
        val layouts = (0 until rows.adapter!!.itemCount).map { activity.resources.getResourceEntryName(rows.adapter!!.getItemViewType(it)) }.toSet()
        assertEquals(setOf("recycler_module_row_ad_layout", "recycler_module_row_title_layout", "recycler_module_row_spacing_layout",
            "recycler_module_row_pager_layout", "recycler_module_row_grid_layout", "recycler_module_x6", "trending_articles_fragment_layout",
            "article_list_item_type_a_layout", "article_list_item_type_b_layout", "article_list_item_type_e_layout",
            "article_list_item_type_g_layout", "article_list_item_type_i_layout"), layouts)
        // Counts landing-page loads before refreshing, so the wait below can tell that a new load
        // happened.
        val loads = StubServers.requests.count { it.path == "/landing-pages/slim" }
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)
        // The private listener field is read by reflection and onRefresh is called directly, as a
        // pull gesture would; this throws NoSuchFieldException if SwipeRefreshLayout has no field
        // named mListener.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        waitFor("reload") { StubServers.requests.count { it.path == "/landing-pages/slim" } > loads && rows.adapter!!.itemCount > 0 }

        waitForText("Uživo: izborna noć")
        // A tapped article opens the article screen, and a tapped section title opens an article
        // list.
        tapText(screen(), "Uživo: izborna noć")
        assertEquals(R.id.articleFragment, destination())
        activity.navController.popBackStack()
        waitForText("Najvažnije")
        tapText(screen(), "Najvažnije")
        assertEquals(R.id.articlesFragment, destination())
        waitForText("Vesti")
        // a linkable title without a source searches with its link's parameters
        activity.navController.popBackStack()
        waitForText("Najvažnije")
        val home = activity.findViewById<RecyclerView>(R.id.homeArticles)
        // The row is not necessarily attached at first, so the loop scrolls one position at a time
        // and stops scrolling as soon as the text shows.
        for (position in 0 until home.adapter!!.itemCount) if (!textsOf(home).contains("Izdvojeno")) { home.scrollToPosition(position); waitFor { true } }
        tapText(home, "Izdvojeno")
        waitFor("the search by its parameters") { activity.findViewById<TextView>(R.id.toolbarTitle)?.text == "Izdvojeno" && (rows().adapter?.itemCount ?: 0) > 0 }
        // The search is sent to /articles with q=vest and orderby=hits.
        assertTrue(StubServers.requests.any { it.path == "/articles" && it.query["q"] == "vest" && it.query["orderby"] == "hits" })
    }

    @Test
    fun offlineTheNoInternetDialogShows() {
        val connectivity = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network before launch makes the app find no connection, and the latest
        // dialog must be an appcompat AlertDialog that is showing.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        launch()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(dialog.isShowing)
    }

    @Test
    fun drawerMenuShowsTheTreeExpandsCollapsesAndOpensLists() {
        launch()
        activity.onMenuClicked()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        // The drawer is only reported open after the frames drawn inside the wait.
        waitFor("drawer open") { drawFrame(); drawer.isDrawerOpen(GravityCompat.START) }
        val menu = activity.findViewById<RecyclerView>(R.id.menu_items_recycler_view)
        waitFor("menu") { textsOf(menu).contains("Ekonomija") }
        // a leaf at the top, then another top-level item, which takes the leaf's place on the path
        tapText(menu, "Vesti")
        waitFor("the category's list") { activity.findViewById<android.widget.TextView>(R.id.toolbarTitle)?.text == "Vesti" }
        activity.onMenuClicked()
        waitFor("drawer open") { drawFrame(); drawer.isDrawerOpen(GravityCompat.START) }
        tapText(menu, "Sport")
        waitFor("expanded") { drawFrame(); textsOf(menu).contains("Fudbal") }
        // Expanding "Sport" inserts, right after it, "Sport" again, the all-news link and its
        // children "Fudbal" and "Reprezentacija"; collapsing returns to the four top-level items.
        assertEquals(listOf("Vesti", "Sport", "Sport", activity.getString(R.string.menu_item_loc_main_menu_ctx_all_news_link), "Fudbal", "Reprezentacija", "Ekonomija", "O nama"), textsOf(menu))
        tapText(menu, "Sport")
        waitFor("collapsed") { drawFrame(); textsOf(menu) == listOf("Vesti", "Sport", "Ekonomija", "O nama") }
        tapText(menu, "Sport")
        waitFor("expanded") { drawFrame(); textsOf(menu).contains("Fudbal") }
        // Tapping a child that has no children of its own opens its article list at once and
        // closes the drawer.
        tapText(menu, "Fudbal")
        assertEquals(R.id.articlesFragment, destination())
        waitFor("drawer closed") { drawFrame(); !drawer.isDrawerOpen(GravityCompat.START) }
        waitFor("the list") { activity.findViewById<android.widget.TextView>(R.id.toolbarTitle)?.text == "Fudbal" }

        // The drawer's other entries: "Pretraga" opens search, the logo goes home, and "Impresum"
        // starts an ACTION_VIEW intent instead of navigating.
        val drawerView = activity.findViewById<android.view.View>(R.id.drawerNavigationFragment)
        activity.onMenuClicked()
        waitFor("drawer open") { drawFrame(); drawer.isDrawerOpen(GravityCompat.START) }
        tapText(drawerView, "Pretraga")
        assertEquals(R.id.searchFragment, destination())
        drawerView.findViewById<android.view.View>(R.id.logoImage).performClick()
        waitFor { true }
        assertEquals(R.id.homeFragment, destination())
        activity.onMenuClicked()
        waitFor("drawer open") { drawFrame(); drawer.isDrawerOpen(GravityCompat.START) }
        tapText(drawerView, "Impresum")
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }

    private fun rows() = activity.findViewById<RecyclerView>(R.id.recycler_view)
    /**
     * Filtering on a query key such as "categories" or "topics" separates one list's batches from
     * other /articles requests.
     */
    private fun articleRequests(key: String) = StubServers.requests.filter { it.path == "/articles" && it.query.containsKey(key) }

    @Test
    fun articleListsShowTheirHeaderRowsAndPageToTheEnd() {
        launch()
        // Cleared so that only requests made by the category list are counted.
        StubServers.requests.clear()
        activity.navController.navigate(NavGraphDirections.actionViewArticles(ArticlesFragment.SourceType.CATEGORY, "vesti"))
        waitForText("Vesti dana")
        assertEquals("Vesti", activity.findViewById<TextView>(R.id.toolbarTitle).text)
        // The toolbar takes the category's colour, #ad181f.
        assertEquals(Color.parseColor("#ad181f"), (activity.findViewById<View>(R.id.toolbar).background as ColorDrawable).color)
        // the landing page, then its category's articles (show_articles) in batches of 20 until one comes back empty
        for (offset in listOf("0", "20")) {
            swipeUp(rows())
            waitFor("the batch at $offset") { articleRequests("categories").any { it.query["offset"] == offset } }
            waitFor { activity.findViewById<View>(R.id.loader).visibility == View.GONE }
        }
        // Both batches together give 12 rows of the type_d layout.
        assertEquals(12, (0 until rows().adapter!!.itemCount).count { rows().adapter!!.getItemViewType(it) == R.layout.article_list_item_type_d_layout })
        swipeUp(rows())
        waitFor { true }
        // The third swipe sends no further category request, so the offsets stay 0 and 20.
        assertEquals(listOf("0", "20"), articleRequests("categories").map { it.query["offset"] })

        activity.findViewById<View>(R.id.backButton).performClick()
        waitFor { true }
        assertEquals(R.id.homeFragment, destination())

        // Each source type opens with its own toolbar title, and the logo returns home from every
        // one of them.
        for ((type, slug, title) in listOf(Triple(ArticlesFragment.SourceType.TAG, "reprezentacija", "Reprezentacija"),
                Triple(ArticlesFragment.SourceType.TOPIC, "ekonomija", "Ekonomija"), Triple(ArticlesFragment.SourceType.PAGE, "o-nama", "O nama"))) {
            activity.navController.navigate(NavGraphDirections.actionViewArticles(type, slug))
            waitFor("$title rows") { activity.findViewById<TextView>(R.id.toolbarTitle)?.text == title && (rows().adapter?.itemCount ?: 0) > 0 }
            if (type == ArticlesFragment.SourceType.TOPIC) {
                // after the landing page (show_articles) the topic's list starts at its first article
                swipeUp(rows())
                waitFor("the topic's articles") { articleRequests("topics").isNotEmpty() }
                assertEquals("0", articleRequests("topics").first().query["offset"])
            }
            activity.findViewById<View>(R.id.logoImage).performClick()
            waitFor { true }
            assertEquals(R.id.homeFragment, destination())
        }
    }

    @Test
    fun searchRefusesShortQueriesThenListsResultsAndFallsBackToTheApi() {
        launch()
        StubServers.requests.clear()
        activity.navController.navigate(R.id.searchFragment)
        waitFor { true }
        val search = activity.findViewById<SearchView>(R.id.searchKeywordView)
        // "ko" has two characters, below the three the search requires, so a toast appears and the
        // screen stays on search.
        search.setQuery("ko", true)
        assertEquals(activity.getString(R.string.form_validation_loc_search_ctx_minimum_three_chars_for_search), ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.searchFragment, destination())

        // A query that is long enough opens the article list titled with the query: 20 results
        // first, then 24 after one swipe. The third swipe still asks for the next page, so the
        // search bodies ask from 0, 20 and 40.
        search.setQuery("vest broj", true)
        assertEquals(R.id.articlesFragment, destination())
        waitFor("results") { (rows().adapter?.itemCount ?: 0) == 20 }
        assertEquals("vest broj", activity.findViewById<TextView>(R.id.toolbarTitle).text)
        swipeUp(rows())
        waitFor("the next page") { rows().adapter!!.itemCount == 24 }
        swipeUp(rows())
        waitFor { true }
        assertEquals(listOf(0, 20, 40), StubServers.requests.filter { it.path.endsWith("/_search") }.map { JSONObject(it.body).getInt("from") })

        activity.navController.navigate(R.id.searchFragment)
        waitFor { true }
        // failNext makes the next search request fail; the app then queries the API's /articles
        // with q=koncert and lists its 2 results.
        StubServers.search.failNext = true
        activity.findViewById<SearchView>(R.id.searchKeywordView).setQuery("koncert", true)
        waitFor("results of the API's q query") { (rows().adapter?.itemCount ?: 0) == 2 }
        assertEquals("koncert", articleRequests("q").last().query["q"])
    }

    @Test
    fun moduleRowsKeepEveryModulesArticles() {
        // Builds a JSON array of ten articles with ids 1 to 10.
        val articles = (1..10).joinToString(",", "[", "]") { """{"id": $it, "title": "Vest $it"}""" }
        // an empty module, a hidden one without articles, then a moduleT of ten
        val page = Gson().fromJson("""{"modules": {"data": [{"layout": "moduleA", "articles": {"data": []}},
            {"layout": "moduleA", "mobile_hidden": 1}, {"layout": "moduleT", "articles": {"data": $articles}}]}}""", LandingPage::class.java)
        // extractArticles gathers ids 1 to 10; the empty module and the hidden one without
        // articles contribute none.
        assertEquals((1..10).toList(), ModuleHelper().extractArticles(page).map { it.id })
        val rows = ModuleHelper().extractModuleRows(page)
        // From moduleT's ten articles, the grid rows hold ids 1 and 2, then 3 and 4. The ad row's
        // first article has an empty targeting_options map.
        assertEquals(listOf(listOf(1, 2), listOf(3, 4)), rows.filter { it.layout == R.layout.recycler_module_row_grid_layout }.map { row -> row.articles.map { it.id } })
        assertEquals(emptyMap<String, List<String>>(), rows.first { it.layout == R.layout.recycler_module_row_ad_layout }.articles!![0].targeting_options)
    }
}
