package me.pridafen

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import me.pridafen.activities.main.MainActivity
import me.pridafen.services.SharedPreferences
import me.pridafen.stubs.StubServers
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class HomeMenuListsSearchTest {

    companion object {
        @BeforeClass @JvmStatic fun start() = StubServers.start()
        @AfterClass @JvmStatic fun stop() = StubServers.stop()
    }

    private lateinit var activity: MainActivity

    private fun launch(): MainActivity {
        SharedPreferences.didSeeOnboarding = true
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return activity
    }

    private fun screen() = activity.window.decorView
    private val frame = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888))

    /** Draws the screen once, as a device's frame would (sliding drawers move while drawn). */
    private fun drawFrame() = screen().draw(frame)
    private fun destination() = activity.navController.currentDestination!!.id
    private fun waitForText(text: String) = waitFor("\"$text\"") { textsOf(screen()).contains(text) }

    @Test
    fun homeFeedShowsRowsRefreshesAndOpensArticlesAndLists() {
        launch()
        waitForText("Najvažnije")
        val rows = activity.findViewById<RecyclerView>(R.id.homeArticles)
        val loads = StubServers.requests.count { it.path == "/landing-pages/slim" }
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        waitFor("reload") { StubServers.requests.count { it.path == "/landing-pages/slim" } > loads && rows.adapter!!.itemCount > 0 }

        waitForText("Uživo: izborna noć")
        tapText(screen(), "Uživo: izborna noć")
        assertEquals(R.id.articleFragment, destination())
        activity.navController.popBackStack()
        waitForText("Najvažnije")
        tapText(screen(), "Najvažnije")
        assertEquals(R.id.articlesFragment, destination())
        waitForText("Vesti")
    }

    @Test
    fun offlineTheNoInternetDialogShows() {
        val connectivity = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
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
        waitFor("drawer open") { drawFrame(); drawer.isDrawerOpen(GravityCompat.START) }
        val menu = activity.findViewById<RecyclerView>(R.id.menu_items_recycler_view)
        waitFor("menu") { textsOf(menu).contains("Ekonomija") }
        tapText(menu, "Sport")
        waitFor("expanded") { drawFrame(); textsOf(menu).contains("Fudbal") }
        assertEquals(listOf("Vesti", "Sport", "Sport", activity.getString(R.string.menu_item_loc_main_menu_ctx_all_news_link), "Fudbal", "Reprezentacija", "Ekonomija", "O nama"), textsOf(menu))
        tapText(menu, "Sport")
        waitFor("collapsed") { drawFrame(); textsOf(menu) == listOf("Vesti", "Sport", "Ekonomija", "O nama") }
        tapText(menu, "Sport")
        waitFor("expanded") { drawFrame(); textsOf(menu).contains("Fudbal") }
        tapText(menu, "Fudbal")
        assertEquals(R.id.articlesFragment, destination())
        waitFor("drawer closed") { drawFrame(); !drawer.isDrawerOpen(GravityCompat.START) }
        waitFor("the list") { activity.findViewById<android.widget.TextView>(R.id.toolbarTitle)?.text == "Fudbal" }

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
}
