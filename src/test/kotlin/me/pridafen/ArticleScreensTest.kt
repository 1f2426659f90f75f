/*
 * Exercises the article screen and the screens reached from it under Robolectric: article parts,
 * summary, tags, refresh, comments, links, galleries, video and Issuu embeds, and saved articles.
 * DateUtils and the favourite flags are also tested directly. Articles, users and favourites come
 * from StubServers.api, whose data the tests read or change, and StubServers.requests is used to
 * count and inspect what the app sent. Most checks wait for a visible result with waitFor before
 * asserting.
 */
package me.pridafen

import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.chip.ChipGroup
import me.pridafen.activities.IssuuActivity
import me.pridafen.activities.main.MainActivity
import me.pridafen.helpers.DateUtils
import me.pridafen.objects.article.ActivityVideo
import me.pridafen.objects.article.Article
import me.pridafen.objects.article.ArticleFragmentArgs
import me.pridafen.objects.author.Author
import me.pridafen.services.MyApplication
import me.pridafen.services.SharedPreferences
import me.pridafen.stubs.StubServers
import me.pridafen.stubs.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class ArticleScreensTest : StandInsTest() {



    /**
     * Returns only once both the article body and its related-articles list are filled, so callers
     * can assert on either straight away.
     */
    private fun open(slug: String) {
        activity.navController.navigate(R.id.articleFragment, ArticleFragmentArgs(slug).toBundle())
        waitFor("the article") { activity.findViewById<View>(R.id.constraint_content_wapper)?.visibility == View.VISIBLE }
        waitFor("its related articles") { activity.findViewById<LinearLayout>(R.id.articles_linear_layout).childCount > 0 }
    }

    private fun screen() = activity.window.decorView
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    /**
     * Checks only the view's own visibility, not its parents', unlike the isShown checks
     * elsewhere.
     */
    private fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun articleShowsItsPartsAndLinksOn() {
        launch()
        open("clanak-1")
        assertEquals("Uživo: izborna noć", text(R.id.articleTitle))
        assertEquals("Autor", text(R.id.articleDetailAuthorLabel))
        assertEquals("Marko Petrović", text(R.id.articleDetailAuthor))
        // Matches the dd.MM.yyyy. HH:mm pattern of DateUtils.toDateTime without depending on the
        // actual time.
        assertTrue(text(R.id.articlePublishDate).matches(Regex("""\d\d\.\d\d\.\d{4}\. \d\d:\d\d""")))
        assertTrue(visible(R.id.liveArticleNotificationWrapper))
        // The relative time is lower-cased and then capitalised before comparing, so the casing
        // the platform produces does not matter.
        assertEquals("Poslednja izmena: pre 4 sata", text(R.id.liveLastEditedLabel).lowercase().replaceFirstChar { it.uppercase() })
        // The body is loaded into the web view as HTML that links the site stylesheet and holds
        // the article text.
        val html = shadowOf(activity.findViewById<WebView>(R.id.mainContentWebView)).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("https://api.dailynews.example/css/app.css") && html.contains("Tekst vesti broj 1."))
        // The page shows the elements' titles. The summary then shows a different wording for the
        // first element, its list_title, because ArticleSummaryFragment prefers that over the
        // title.
        assertTrue(textsOf(screen()).containsAll(listOf("Zatvorena birališta", "Prvi rezultati")))
        activity.findViewById<View>(R.id.buttonOpenSummary).performClick()
        waitFor("the summary") { textsOf(screen()).containsAll(listOf("Birališta zatvorena", "Prvi rezultati")) }
        assertEquals(2, activity.findViewById<LinearLayout>(R.id.articles_linear_layout).childCount)
        waitFor("trending") { (activity.findViewById<View>(R.id.trendingArticlesFragment).findViewById<RecyclerView>(R.id.recycler_view).adapter?.itemCount ?: 0) > 0 }
        // With no ad fill, the slot below the tags is hidden.
        waitFor("the ads' no fill") { activity.findViewById<View>(R.id.adBelowTags).visibility == View.GONE }
        // The first tag chip opens that tag's article list, whose name appears in the toolbar.
        activity.findViewById<ChipGroup>(R.id.articleDetailTags).getChildAt(0).performClick()
        waitFor("the tag's list") { activity.findViewById<TextView>(R.id.toolbarTitle)?.text == "Izbori" }
        // back on the live article, a pull to refresh reloads it and the spinner stops
        activity.navController.popBackStack()
        waitFor("the article again") { activity.findViewById<View>(R.id.articleTitle)?.isShown == true }
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)
        // Requests for this slug are counted beforehand, so the reload can be told apart from the
        // first load.
        val loads = StubServers.requests.count { it.path == "/articles/clanak-1" }
        refresh.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor("the reload") { StubServers.requests.count { it.path == "/articles/clanak-1" } > loads && !refresh.isRefreshing }

        open("clanak-2")
        // The second article has its own author label and is not live, so the live notice stays
        // hidden.
        assertEquals("Autorka", text(R.id.articleDetailAuthorLabel))
        assertFalse(visible(R.id.liveArticleNotificationWrapper))

        // Removing the image from the server's record checks that the article still opens and
        // shows its two comments.
        StubServers.api.articles.first { it.str("slug") == "clanak-6" }.remove("image")
        open("clanak-6")
        assertEquals("2", text(R.id.commentsCount))
        activity.findViewById<View>(R.id.commentsCountConstraintLayout).performClick()
        waitFor { true }
        assertEquals(R.id.commentsFragment, activity.navController.currentDestination!!.id)
        activity.navController.popBackStack()
        waitFor { true }
        val web = activity.findViewById<WebView>(R.id.mainContentWebView)
        // A link to the site's article path is handled by opening that article inside the app.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request("https://www.dailynews.example/clanak/clanak-7"))
        waitFor("the linked article") { text(R.id.articleTitle) == "Izložba: vest broj 7" }
        // a link that no app opens stays on the article
        shadowOf(MyApplication.instance).checkActivities(true)
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request("nepoznato://putanja")))
        shadowOf(MyApplication.instance).checkActivities(false)

        activity.navController.navigate(R.id.articleFragment, ArticleFragmentArgs("nema-ga").toBundle())
        // An unknown slug shows the general error toast and goes back to the article shown before.
        waitFor("the not-found path") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.t2_loc_general_ctx_general_error) }
        waitFor("back") { activity.navController.currentDestination!!.id == R.id.articleFragment && text(R.id.articleTitle) == "Izložba: vest broj 7" }
    }

    @Test
    fun galleriesShowTheirImagesAndPage() {
        launch()
        open("clanak-4")
        // A gallery inside the body shows its pager with three images.
        assertTrue(visible(R.id.galleryImagePagerContainer))
        assertEquals(3, activity.findViewById<ViewPager>(R.id.galleryImagePager).adapter!!.count)

        open("clanak-3")
        // A featured gallery shows an indicator on the main image, and tapping the image opens the
        // gallery screen at 1/3.
        assertTrue(visible(R.id.featuredGalleryIndicator))
        activity.findViewById<View>(R.id.articleDetailFeaturedImage).performClick()
        waitFor("the gallery") { activity.navController.currentDestination!!.id == R.id.galleryFragment && text(R.id.imageIndicator) == "1/3" }
        assertEquals("Galerija koncerta", text(R.id.galleryArticleTitle))
        assertEquals(3, activity.findViewById<ViewPager>(R.id.galleryImagePager).adapter!!.count)
        // The right arrow moves to the second image, after which the left arrow becomes visible.
        activity.findViewById<ImageButton>(R.id.galleryRightButtonIndicator).performClick()
        waitFor("the next image") { text(R.id.imageIndicator) == "2/3" }
        assertTrue(visible(R.id.galleryLeftButtonIndicator))
    }

    @Test
    fun videoAndIssuuOpenTheirScreens() {
        launch()
        val home = activity.findViewById<RecyclerView>(R.id.homeArticles)
        waitFor("home") { (home.adapter?.itemCount ?: 0) > 0 }
        // This item's view type equals its layout id, so the first item using recycler_module_x6
        // is found and scrolled into view for its embed.
        home.scrollToPosition((0 until home.adapter!!.itemCount).first { home.adapter!!.getItemViewType(it) == R.layout.recycler_module_x6 })
        waitFor("the embed") { home.findViewById<View>(R.id.click_overlay) != null }
        activity.findViewById<View>(R.id.click_overlay).performClick()
        // The overlay starts IssuuActivity; building that activity from the same intent shows
        // which embed address its web view loads.
        val issuu = shadowOf(activity).nextStartedActivity
        assertEquals(IssuuActivity::class.java.name, issuu.component!!.className)
        val reader = Robolectric.buildActivity(IssuuActivity::class.java, issuu).setup().get()
        assertEquals("https://e.issuu.example/embed.html?d=casopis", shadowOf(reader.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)

        open("clanak-2")
        assertTrue(visible(R.id.featuredVideoIndicator))
        activity.findViewById<View>(R.id.articleDetailFeaturedImage).performClick()
        // Tapping the featured video starts ActivityVideo with the video id in the VIDEO_ID extra;
        // its close button finishes the activity.
        val video = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityVideo::class.java.name, video.component!!.className)
        assertEquals("dQw4w9WgXcQ", video.getStringExtra("VIDEO_ID"))
        val player = Robolectric.buildActivity(ActivityVideo::class.java, video).setup().get()
        player.findViewById<View>(R.id.videoCloseButton).performClick()
        assertTrue(player.isFinishing)
    }

    @Test
    fun savedArticlesAreSavedListedAndRemoved() {
        launch()
        open("clanak-6")
        // Bookmarking while signed out leads to the login screen instead.
        activity.findViewById<View>(R.id.bookmarkButton).performClick()
        waitFor { true }
        assertEquals(R.id.loginFragment, activity.navController.currentDestination!!.id)

        StubServers.api.tokens["token-saved"] = 1
        launch("token-saved")
        // Starting with user 1's token loads the saved ids 2 and 4 into
        // MyApplication.instance.savedArticleIds.
        waitFor("the saved ids") { MyApplication.instance.savedArticleIds.isNotEmpty() }
        assertEquals(setOf(2, 4), MyApplication.instance.savedArticleIds.toSet())
        open("clanak-6")
        activity.findViewById<View>(R.id.bookmarkButton).performClick()
        // Each bookmark tap toggles article 6 on the server: added at the end, removed, then added
        // again.
        waitFor("saved") { StubServers.api.favorites[1] == listOf(2, 4, 6) }
        assertTrue(MyApplication.instance.savedArticleIds.contains(6))
        activity.findViewById<View>(R.id.bookmarkButton).performClick()
        waitFor("removed") { StubServers.api.favorites[1] == mutableListOf(2, 4) }
        activity.findViewById<View>(R.id.bookmarkButton).performClick()
        waitFor("saved again") { StubServers.api.favorites[1] == mutableListOf(2, 4, 6) }

        activity.navController.navigate(R.id.savedArticlesFragment)
        val list = { activity.findViewById<RecyclerView>(R.id.recycler_view) }
        waitFor("the saved list") { textsOf(list()).containsAll(listOf("Koncert: vest broj 6", "Niš: vest broj 4", "Beograd: vest broj 2")) }
        // Uredi shows a checkbox on each row, and Ukloni removes the checked rows in a single
        // request.
        tapText(screen(), "Uredi")
        waitFor { true }
        for (title in listOf("Koncert: vest broj 6", "Beograd: vest broj 2")) {
            val row = (0 until list().childCount).map { list().getChildAt(it) }.first { textsOf(it).contains(title) }
            row.findViewById<CheckBox>(R.id.checkbox).performClick()
        }
        tapText(screen(), "Ukloni")
        waitFor("the bulk removal") { StubServers.api.favorites[1] == mutableListOf(4) }
        // The ids follow the order in which the rows were checked, 6 then 2, not the list order.
        assertEquals(mapOf("ids" to "6,2"), StubServers.requests.last { it.method == "DELETE" }.query)
        waitFor("the list without them") { textsOf(list()) .let { it.contains("Niš: vest broj 4") && !it.contains("Koncert: vest broj 6") } }
        // The app's saved ids shrink to match, leaving only 4.
        assertEquals(listOf(4), MyApplication.instance.savedArticleIds)

        // a refused removal keeps the saved ids
        tapText(screen(), "Uredi")
        waitFor { true }
        list().getChildAt(0).findViewById<CheckBox>(R.id.checkbox).performClick()
        // The DELETE is still sent, and the wait then needs a GET of the favourites after it,
        // which is the list reloading.
        StubServers.api.failStatus = 500
        val removals = StubServers.requests.count { it.method == "DELETE" }
        tapText(screen(), "Ukloni")
        waitFor("the refused removal, then the list's reload") { StubServers.requests.count { it.method == "DELETE" } > removals &&
            StubServers.requests.last().let { it.method == "GET" && it.path == "/users/1/favorites" } }
        StubServers.api.failStatus = 0
        assertEquals(listOf(4), MyApplication.instance.savedArticleIds)

        // unsaved on its own screen, the article leaves the list and its search
        activity.navController.navigate(R.id.savedArticlesFragment)
        waitFor("the saved list") { textsOf(list()).contains("Niš: vest broj 4") }
        open("clanak-4")
        // The wait accepts a null or an empty server list. Filtering afterwards by a word in the
        // article's title shows that its row is gone even where the search would match.
        activity.findViewById<View>(R.id.bookmarkButton).performClick()
        waitFor("removed") { StubServers.api.favorites[1].isNullOrEmpty() }
        activity.navController.popBackStack()
        waitFor { true }
        activity.findViewById<EditText>(R.id.searchEditText).setText("vest")
        waitFor { true }
        assertFalse(textsOf(list()).contains("Niš: vest broj 4"))
    }

    @Test
    fun datesAndFavouriteFlagsFollowTheirRules() {
        val dates = DateUtils()
        // Parsed API dates are reformatted, and text that does not parse comes back unchanged.
        assertEquals("05.03.2026.", dates.toEuDateString("2026-03-05 07:08:09"))
        assertEquals("05.03.2026. 07:08", dates.toDateTime("2026-03-05 07:08:09"))
        assertEquals("nije datum", dates.toEuDateString("nije datum"))
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        // Two days are 172,800,000 ms, and the parsed result may differ from now minus two days by
        // at most 5,000 ms.
        assertEquals(format.parse(dates.getDateFromDaysAgo(2))!!.time.toDouble(), System.currentTimeMillis() - 2 * 86_400_000.0, 5_000.0)
        val app = MyApplication.instance
        // Three hours ago, 10,800,000 ms, gives a relative string containing 3; a date older than
        // a week gives the EU date instead.
        assertTrue(dates.getTimeAgo(format.format(System.currentTimeMillis() - 3 * 3_600_000L), app).contains("3"))
        assertEquals("05.03.2026.", dates.getTimeAgo("2026-03-05 07:08:09", app))

        // is_favorite follows savedArticleIds: it is true for id 7 although never set, and false
        // for id 8 even after being set to true. Toggling 8 returns false.
        app.savedArticleIds.clear()
        app.savedArticleIds.add(7)
        val saved = Article().apply { id = 7 }
        val other = Article().apply { id = 8; is_favorite = true }
        assertTrue(saved.isFavorite() && saved.is_favorite)
        assertFalse(other.isFavorite() || other.is_favorite)
        assertFalse(other.toggleFavoriteStatus())
        // Leading and doubled spaces in the full name are ignored when building the initials.
        assertEquals("A.P.", Author().apply { full_name = " Ana  Petrović" }.initials)
    }

    /**
     * A minimal main-frame GET request with a user gesture, enough to call the web view client's
     * shouldOverrideUrlLoading.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
