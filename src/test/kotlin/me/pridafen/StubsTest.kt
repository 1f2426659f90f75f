package me.pridafen

import me.pridafen.objects.article.Article
import me.pridafen.objects.article.ArticleRepository
import me.pridafen.objects.auth.Auth
import me.pridafen.objects.auth.AuthRepository
import me.pridafen.objects.error.AppError
import me.pridafen.objects.helpers.ElasticResponse
import me.pridafen.objects.article.ElasticArticle
import me.pridafen.services.MyApplication
import me.pridafen.stubs.StubServers
import org.junit.Assert.assertEquals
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
        MyApplication.instance.setUpRetrofit("https://api.dailynews.example/")
    }

    @Test
    fun repositoriesGetAnswersFromTheStandIns() {
        var list: Pair<List<Article>?, AppError?>? = null
        ArticleRepository().getArticles("", hashMapOf("limit" to "5", "offset" to "20")) { list = it }
        waitFor("articles") { list != null }
        assertNull(list!!.second)
        assertEquals(listOf(21, 22, 23, 24), list!!.first!!.map { it.id })
        assertEquals(24, MyApplication.instance.totalCount)

        var search: Pair<ElasticResponse<ElasticArticle>?, AppError?>? = null
        ArticleRepository().searchArticles("""{"from": 0, "size": 10, "query": {"multi_match": {"query": "koncert"}}}""") { search = it }
        waitFor("search") { search != null }
        assertEquals(listOf("koncert"), search!!.first!!.hits.hits.map { it.source.title.substringBefore(':').lowercase() }.distinct())
        assertEquals(2, search!!.first!!.hits.total.value)

        MyApplication.instance.oneSignalToken = "player-1"
        var login: Pair<Auth?, AppError?>? = null
        AuthRepository().login("citalac@example.com", "lozinka123") { login = it }
        waitFor("login") { login != null }
        assertEquals("citalac", login!!.first!!.user!!.username)
        assertTrue(login!!.first!!.access_token!!.isNotBlank())
    }
}
