/*
 * Declares the app's HTTP endpoints for Retrofit; each method returns a Call that the caller
 * enqueues or executes. Paths resolve against the base URL, except for getElasticSearchData, which
 * takes a whole address. Most answers come wrapped in ApiData, while the auth and subscribe calls
 * return their own types directly. Retrofit leaves a nullable query or field value out of the
 * request when it is null.
 */
package me.pridafen.services

import me.pridafen.models.ApiData
import me.pridafen.objects.article.Article
import me.pridafen.objects.article.Articles
import me.pridafen.objects.article.ElasticArticle
import me.pridafen.objects.auth.Auth
import me.pridafen.objects.auth.EmptyAuth
import me.pridafen.objects.category.Categories
import me.pridafen.objects.category.Category
import me.pridafen.objects.comment.Comment
import me.pridafen.objects.comment.Comments
import me.pridafen.objects.helpers.ElasticResponse
import me.pridafen.objects.menu.ApiMenu
import me.pridafen.objects.page.Page
import me.pridafen.objects.subscription.Subscription
import me.pridafen.objects.subscription.Subscriptions
import me.pridafen.objects.tag.Tag
import me.pridafen.objects.topic.Topic

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The news API, relative to the base given to MyApplication.setUpRetrofit. "extend" names the
 * related objects to embed.
 */
interface APIService {

    // articles
    @GET("articles")
    fun allArticles(@Query("extend") extendedFields: String, @QueryMap params: HashMap<String, String>?): Call<ApiData<Articles>>

    @POST
    fun getElasticSearchData(@Url url: String, @Body body: String): Call<ElasticResponse<ElasticArticle>>

    @GET("articles/{slug}")
    fun getArticle(@Path("slug") slug: String, @Query("extend") extendedFields: String): Call<ApiData<Article>>

    /**
     * Looked up by numeric id, unlike getArticle, which takes the slug.
     */
    @GET("articles/{id}/related")
    fun getRelatedArticles(@Path("id") articleId: Int, @Query("extend") extendedFields: String): Call<ApiData<Articles>>

    // saved articles
    @GET("users/{userId}/favorites")
    fun getUserFavorites(@Path("userId") userId: Int, @Query("extend") extendedFields: String, @QueryMap params: HashMap<String, String>?): Call<ApiData<Articles>>

    /**
     * Uses the same path as removeFromFavorites; only the HTTP method separates adding from
     * removing.
     */
    @POST("users/{userId}/favorites/{articleId}")
    fun addToFavorites(@Path("userId") userId: Int, @Path("articleId") articleId: Int): Call<ApiData<Articles>>

    @DELETE("users/{userId}/favorites/{articleId}")
    fun removeFromFavorites(@Path("userId") userId: Int, @Path("articleId") articleId: Int): Call<ApiData<Articles>>

    /**
     * All ids travel in one ids query value; the saved-articles test expects them comma-joined in
     * the order they were chosen, e.g. "6,2".
     */
    @DELETE("users/{userId}/favorites")
    fun bulkRemoveSavedArticles(@Path("userId") userId: Int, @Query("ids") articleIds: String): Call<ApiData<Articles>>

    // accounts
    @FormUrlEncoded
    @POST("auth/login")
    fun login(@Field("email") email: String, @Field("password") password: String, @Field("player_id") playerId: String): Call<Auth>

    /**
     * Sends the push player id; the accounts test expects that id to be gone from the server's
     * registered ids afterwards.
     */
    @FormUrlEncoded
    @POST("auth/logout")
    fun logout(@Field("player_id") playerId: String): Call<Auth>

    @FormUrlEncoded
    @POST("auth/register")
    fun register(@Field("username") username: String, @Field("email") email: String, @Field("password") password: String): Call<Auth>

    /**
     * The new password is sent twice, as password and password_confirmation, together with the
     * activation code.
     */
    @FormUrlEncoded
    @POST("auth/activate")
    fun activate(@Field("code") code: String, @Field("password") password: String, @Field("password_confirmation") passwordConfirmation: String): Call<Auth>

    @FormUrlEncoded
    @POST("auth/password/reset")
    fun requestPasswordReset(@Field("email") email: String): Call<EmptyAuth>

    /**
     * Takes the current password and the new one twice; it names no user, unlike the
     * users/{userId} routes.
     */
    @FormUrlEncoded
    @POST("auth/password")
    fun updatePassword(@Field("old_password") oldPassword: String, @Field("password") password: String, @Field("password_confirmation") passwordConfirmation: String): Call<Auth>

    @GET("auth/user")
    fun checkUser(): Call<Auth>

    // categories
    @GET("categories/{slug}")
    fun getCategory(@Path("slug") slug: String, @Query("extend") extendedFields: String): Call<ApiData<Category>>

    @GET("categories")
    fun allCategories(@Query("extend") extendedFields: String, @QueryMap params: Map<String, String>?): Call<ApiData<Categories>>

    @GET("subscriptions/categories")
    fun getSubscriptionCategories(): Call<ApiData<Categories>>

    // comments
    @POST("comments/{id}/report")
    fun reportComment(@Path("id") commentId: Int): Call<ApiData<Comment>>

    /**
     * Comments are fetched by article id; replies are fetched separately by comment id through
     * getReplies.
     */
    @GET("articles/{id}/comments")
    fun getComments(@Path("id") articleId: Int, @QueryMap params: Map<String, String>?): Call<ApiData<Comments>>

    @GET("comments/{id}/replies")
    fun getReplies(@Path("id") commentId: Int, @QueryMap params: Map<String, String>?): Call<ApiData<Comments>>

    /**
     * A null parentId leaves parent_id out of the form, and a null extendedFields leaves extend
     * out of the query, because Retrofit skips null values.
     */
    @FormUrlEncoded
    @POST("articles/{id}/comments")
    fun createComment(@Path("id") articleId: Int, @Field("content") content: String, @Field("username") userName: String,
                      @Field("parent_id") parentId: Int?, @Query("extend") extendedFields: String?): Call<ApiData<Comment>>

    @FormUrlEncoded
    @POST("comments/{id}/reactions")
    fun createReaction(@Path("id") commentId: Int, @Field("type") type: String, @Query("extend") extendedFields: String?): Call<ApiData<Comment>>

    /**
     * Removes a reaction by comment id alone, with no type, unlike createReaction.
     */
    @DELETE("comments/{id}/reactions")
    fun destroyReaction(@Path("id") commentId: Int, @Query("extend") extendedFields: String?): Call<ApiData<Comment>>

    // landing pages, menu, pages, tags, topics
    @GET("landing-pages/slim")
    fun getSlimLandingPage(@Query("extend") extendedFields: String?): Call<ApiData<Page>>

    @GET("menus/{chain}")
    fun getMenu(@Path("chain") chain: String, @Query("extend") extendedFields: String): Call<ApiData<ApiMenu>>

    @GET("pages/{slug}")
    fun getPage(@Path("slug") slug: String, @Query("extend") extendedFields: String): Call<ApiData<Page>>

    @GET("tags/{slug}")
    fun getTag(@Path("slug") slug: String, @Query("extend") extendedFields: String): Call<ApiData<Tag>>

    @GET("topics/{slug}")
    fun getTopic(@Path("slug") slug: String, @Query("extend") extendedFields: String): Call<ApiData<Topic>>

    // subscriptions
    @GET("users/{userId}/subscriptions")
    fun getSubscriptions(@Path("userId") userId: Int): Call<ApiData<Subscriptions>>

    /**
     * Form fields and the userId path go in one call, and push_notification and email_digest are
     * sent as integers. In the accounts test the player id sent here equals
     * MyApplication.instance.oneSignalToken.
     */
    @FormUrlEncoded
    @POST("users/{userId}/subscriptions")
    fun subscribe(@Field("player_id") playerId: String, @Path("userId") userId: Int, @Field("category_id") categoryId: Int,
                  @Field("push_notification") pushNotification: Int, @Field("email_digest") emailDigest: Int): Call<Subscription>
}
