package me.pridafen

import me.pridafen.objects.article.Article
import me.pridafen.objects.article.ArticleRepository
import me.pridafen.objects.auth.Auth
import me.pridafen.objects.auth.AuthRepository
import me.pridafen.objects.error.AppError
import me.pridafen.objects.helpers.ElasticResponse
import me.pridafen.objects.article.ElasticArticle
import me.pridafen.objects.category.Category
import me.pridafen.objects.category.CategoryRepository
import me.pridafen.objects.comment.CommentReaction
import me.pridafen.objects.comment.CommentRepository
import me.pridafen.objects.landingPage.LandingPageRepository
import me.pridafen.objects.page.PageRepository
import me.pridafen.objects.subscription.SubscriptionRepository
import me.pridafen.objects.tag.TagRepository
import me.pridafen.objects.topic.TopicRepository
import me.pridafen.objects.user.User
import me.pridafen.services.MyApplication
import me.pridafen.stubs.StubServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StubsTest : StandInsTest() {


    @Before
    fun setUp() {
        // Runs before each test, since no activity is started here to do this setup.
        MyApplication.instance.setUpRetrofit("https://api.dailynews.example/")
    }

    @Test
    fun repositoriesGetAnswersFromTheStandIns() {
        var list: Pair<List<Article>?, AppError?>? = null
        ArticleRepository().getArticles("", hashMapOf("limit" to "5", "offset" to "20")) { list = it }
        // Repository callbacks arrive on the main looper, so the result stays null until waitFor
        // runs it.
        waitFor("articles") { list != null }
        assertNull(list!!.second)
        assertEquals(listOf(21, 22, 23, 24), list!!.first!!.map { it.id })
        assertEquals(24, MyApplication.instance.totalCount)

        var search: Pair<ElasticResponse<ElasticArticle>?, AppError?>? = null
        ArticleRepository().searchArticles("""{"from": 0, "size": 10, "query": {"multi_match": {"query": "koncert"}}}""") { search = it }
        waitFor("search") { search != null }
        // Each hit's title, cut at the colon and lowercased, must be the query word, and the total
        // counts two hits.
        assertEquals(listOf("koncert"), search!!.first!!.hits.hits.map { it.source.title.substringBefore(':').lowercase() }.distinct())
        assertEquals(2, search!!.first!!.hits.total.value)

        MyApplication.instance.oneSignalToken = "player-1"
        var login: Pair<Auth?, AppError?>? = null
        AuthRepository().login("citalac@example.com", "lozinka123") { login = it }
        waitFor("login") { login != null }
        assertEquals("citalac", login!!.first!!.user!!.username)
        assertTrue(login!!.first!!.access_token!!.isNotBlank())
    }

    @Test
    fun everyCallReportsAServerErrorAndALostConnection() {
        MyApplication.instance.oneSignalToken = "player-1"
        // Application state is filled in first, so every call in the table runs with a user, a
        // push id and a selection in place.
        MyApplication.instance.user = User().apply { id = 1 }
        MyApplication.instance.selectedArticleIds = mutableListOf(2)
        // Each entry takes a done callback and passes it only the AppError half of the
        // repository's pair, so one loop can drive calls of any result type.
        val calls: Map<String, ((AppError?) -> Unit) -> Unit> = mapOf(
            "search" to { done -> ArticleRepository().searchArticles("{}", "https://api.dailynews.example/_search") { done(it.second) } },
            "article" to { done -> ArticleRepository().getArticle("clanak-1") { done(it.second) } },
            "related" to { done -> ArticleRepository().getRelatedArticles(1) { done(it.second) } },
            "bulk removal" to { done -> ArticleRepository().bulkRemoveSavedArticles { done(it.second) } },
            "login" to { done -> AuthRepository().login("citalac@example.com", "lozinka123") { done(it.second) } },
            "register" to { done -> AuthRepository().register("novi", "novi@example.com", "lozinka123") { done(it.second) } },
            "activate" to { done -> AuthRepository().activate("1234", "lozinka123") { done(it.second) } },
            "password reset" to { done -> AuthRepository().requestPasswordReset("citalac@example.com") { done(it.second) } },
            "category" to { done -> CategoryRepository().getCategory("vesti") { done(it.second) } },
            "categories" to { done -> CategoryRepository().getCategories { done(it.second) } },
            "subscription categories" to { done -> CategoryRepository().getSubscriptionCategories { done(it.second) } },
            "subscriptions" to { done -> SubscriptionRepository().getSubscriptions { done(it.second) } },
            "subscribe" to { done -> SubscriptionRepository().subscribe(Category().apply { id = 1 }, 1, 0) { done(it.second) } },
            "page" to { done -> PageRepository().getPage("o-nama") { done(it.second) } },
            "tag" to { done -> TagRepository().getTag("izbori") { done(it.second) } },
            "topic" to { done -> TopicRepository().getTopic("ekonomija") { done(it.second) } },
            "landing page" to { done -> LandingPageRepository().getSlimLandingPage { done(it.second) } },
            "comments" to { done -> CommentRepository().get(6) { done(it.second) } },
            "replies" to { done -> CommentRepository().getReplies(1) { done(it.second) } },
            "new comment" to { done -> CommentRepository().createComment(6, "Komentar", "Gost") { done(it.second) } },
            "reaction" to { done -> CommentRepository().createReaction(3, CommentReaction(3, 1, like = 1)) { done(it.second) } },
            "reaction taken back" to { done -> CommentRepository().destroyReaction(3) { done(it.second) } })
        // Calls run one at a time: each must answer within waitFor's limit before the next starts,
        // and a null error fails with the call's name and the case.
        fun eachReportsAnError(how: String) = calls.forEach { (name, call) ->
            var answered = false
            var error: AppError? = null
            call { error = it; answered = true }
            waitFor("the $name call's answer to $how") { answered }
            assertNotNull("$name, $how", error)
        }
        StubServers.api.failStatus = 500
        eachReportsAnError("a server error")
        StubServers.api.failStatus = 0
        // With the servers stopped, each call must still answer, now with an error for the missing
        // server.
        StubServers.stop()
        try {
            eachReportsAnError("a lost connection")
        } finally {
            StubServers.start()
        }
    }
}
