/*
 * Holds app-wide state as a process singleton and wires up startup services: onCreate sets the
 * Serbian Latin locale, starts OneSignal, routes notification taps to MainActivity, then publishes
 * itself through instance. setUpRetrofit must run before apiService is used; it builds a client
 * that adds identifying headers to every request and, if a token is stored, restores the logged-in
 * user. Setting or restoring a user fetches savedArticleIds, and logging out or a rejected token
 * removes them.
 */
package me.pridafen.services

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.webkit.WebView

import com.chuckerteam.chucker.api.ChuckerCollector
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.onesignal.OneSignal

import java.util.Locale
import java.util.UUID

import me.pridafen.activities.main.MainActivity
import me.pridafen.objects.article.Article
import me.pridafen.objects.auth.AuthRepository
import me.pridafen.objects.comment.Comment
import me.pridafen.objects.error.AppError
import me.pridafen.objects.user.User
import me.pridafen.objects.user.UserRepository

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class MyApplication: Application() {

    companion object {
        lateinit var instance: MyApplication
    }

    private val ONESIGNAL_APP_ID = "ONESIGNAL_APP_ID_PLACEHOLDER"

    // selected article
    var article: Article? = null

    // origin of the current action
    var actionOrigin: String? = null

    // total count
    var totalCount: Int = 0

    // selected comment
    var selectedComment: Comment? = null

    var selectedArticleIds: MutableList<Int> = mutableListOf()
    /**
     * Set by setUpRetrofit; reading it before that call throws because the property is lateinit.
     */
    lateinit var apiService: APIService
    //user
    var user: User? = null
    var oneSignalToken: String? = null
    var oneSignalUserId: String? = null
    //user saved articles
    var savedArticleIds: MutableList<Int> = mutableListOf()

    override fun onCreate() {
        super.onCreate()

        // Remote WebView debugging is turned on only for builds marked debuggable.
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // Set locale to "sr-Latn-RS"
        val locale = Locale.Builder()
            .setLanguage("sr")
            .setRegion("RS")
            .setScript("Latn")
            .build()
        // Makes Serbian Latin the process-wide default locale for default-locale formatting.
        Locale.setDefault(locale)

        // OneSignal Initialization
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)
        OneSignal.initWithContext(this)
        OneSignal.setAppId(ONESIGNAL_APP_ID)

        // The device state or its user id can be null before OneSignal registers; oneSignalToken
        // then stays null.
        if (OneSignal.getDeviceState()?.userId != null) {
            oneSignalToken = OneSignal.getDeviceState()!!.userId
        }

        OneSignal.setNotificationOpenedHandler { result ->
            var slug: String? = null
            try {
                // The slug is the text after the last slash, e.g. a launch URL ending in
                // news/my-article gives my-article; a URL with no slash yields the whole string,
                // and a null URL throws, is caught and leaves slug null.
                slug = result.notification.launchURL.substring(result.notification.launchURL.lastIndexOf("/") + 1)
            } catch (e: Exception) {
                // no usable launch URL, open without slug
            }

            // START MainActivity
            val intent = Intent(this, MainActivity::class.java)
            // CLEAR_TOP removes activities stacked above an existing MainActivity; NEW_TASK is
            // needed because the start comes from the application context, not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("slug", slug)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }

        //set sr language latin
        val configuration = baseContext.resources.configuration
        configuration.locale = locale
        baseContext.createConfigurationContext(configuration)

        // Assigned last, so any read of the lateinit instance before onCreate finishes throws.
        instance = this
    }

    //set user and get saved article ids if not null
    fun setLoggedUser(user: User?) {
        //set user
        this.user = user
        //if user is not null (logged in)
        if (user != null) {
            //get saved articles ids
            UserRepository().getSavedArticleIds { (data, error) ->
                if (error == null) {
                    // Fetched ids are appended without clearing the list first; nothing is added
                    // when the request reports an error.
                    savedArticleIds.addAll(data!!)
                }
            }
        } else {
            //remove all saved article ids
            savedArticleIds.removeAll { it > 0 }
        }
    }

    /**
     * Only checks that a user object is held, not whether the stored token is still valid.
     */
    fun isLoggedIn(): Boolean {
        return user != null
    }

    /**
     * Retrofit rejects a base URL whose path does not end with a slash.
     */
    fun setUpRetrofit(apiUrl: String) {
        val chuckerCollector = ChuckerCollector(
            context = this
        )
        val interceptor = ChuckerInterceptor.Builder(this)
            .collector(chuckerCollector)
            .maxContentLength(250_000L)
            .redactHeaders(setOf("fl-access-token", "fl-app-token"))
            .alwaysReadResponseBody(false)
            .build()

        // Create an OkHttpClient and add the interceptor
        val client = OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .addInterceptor { chain ->
                val request = chain.request()
                val newRequest = request.newBuilder()

                //set uuid key - ARTICLES HITS
                var uuid = SharedPreferences.uuid
                // An id is generated only when none is stored and is saved back, so later requests
                // send the same fl-articles-hits value.
                if (uuid.isNullOrBlank()) {
                    uuid = UUID.randomUUID().toString()
                    SharedPreferences.uuid = uuid
                }
                newRequest.addHeader("fl-articles-hits", uuid)

                //set access token - USER IN API
                val userAccessToken = SharedPreferences.accessToken
                // The header is skipped for a blank token, so blanking the token after a rejected
                // check stops it being sent.
                if (!userAccessToken.isNullOrBlank()) {
                    newRequest.addHeader("fl-access-token", userAccessToken)
                }

                //set app token - PORTAL IN API
                newRequest.addHeader("fl-app-token", "APP_TOKEN_PLACEHOLDER")

                chain.proceed(newRequest.build())
            }
            .build()

        // Create Retrofit instance and set the OkHttpClient
        //setup retrofit
        val retrofit = Retrofit.Builder()
            .baseUrl(apiUrl)
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        // Scalars was registered before Gson because Retrofit uses the first converter that
        // accepts a type, so String bodies skip JSON parsing.
        apiService = retrofit.create(APIService::class.java)

        //auth main user
        if (user == null) {
            //is token in shared pref, authenticate user
            val userAccessToken = SharedPreferences.accessToken
            if (!userAccessToken.isNullOrBlank()) {
                // Runs only when no user is set yet but a token is stored.
                AuthRepository().checkUser { (auth, error) ->
                    if (error == null || error == AppError.INTERNET) {
                        // A network error keeps the stored token and profile, so the user is not
                        // logged out offline, though user stays null until a later successful
                        // check.
                        if (error == null) {
                            SharedPreferences.accessToken = auth!!.access_token
                            SharedPreferences.username = auth.user!!.username
                            SharedPreferences.userColor = auth.user!!.color
                            //set user to application instance
                            user = auth.user
                            //get saved articles ids
                            UserRepository().getSavedArticleIds { (data, error) ->
                                if (error == null) {
                                    savedArticleIds.addAll(data!!)
                                }
                            }
                        }
                    } else {
                        //unauthorized/forbidden
                        SharedPreferences.accessToken = ""
                        // Any other error counts as a rejected token: stored credentials are
                        // blanked, user is cleared and positive saved ids are removed.
                        SharedPreferences.username = ""
                        SharedPreferences.userColor = ""
                        user = null
                        //remove all saved article ids
                        savedArticleIds.removeAll { it > 0 }
                    }
                }
            }
        }
    }

}
