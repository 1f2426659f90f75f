/*
 * Hosts the navigation graph and the side drawer. onCreate sets up the API client and remote
 * configuration before the layout inflates. A completed remote fetch then refreshes
 * SharedPreferences.elasticBody and sends the user to ForceUpdateActivity when the installed build
 * is older than the configured one. A slug extra in the starting intent, or in any later one,
 * opens that article. Drawer, search and profile clicks close the drawer before navigating through
 * navController.
 */
package me.pridafen.activities.main

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import me.pridafen.NavGraphDirections
import me.pridafen.R
import me.pridafen.activities.forceUpdate.ForceUpdateActivity
import me.pridafen.objects.article.ArticleFragmentArgs
import me.pridafen.objects.article.ArticlesFragment
import me.pridafen.objects.article.ArticlesViewModelMode
import me.pridafen.objects.menu.DrawerNavigationFragment
import me.pridafen.objects.menuitem.ApiMenuItem
import me.pridafen.services.Keys
import me.pridafen.services.MyApplication
import me.pridafen.services.SharedPreferences
import me.pridafen.services.StringManager

class MainActivity : AppCompatActivity(), DrawerNavigationFragment.OnDrawerNavigationFragmentInteractionListener {

    private lateinit var remoteConfig: FirebaseRemoteConfig
    private lateinit var drawerLayout: DrawerLayout
    lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        // Retrofit must be set up before any screen of the layout loads data.
        MyApplication.instance.setUpRetrofit(getString(R.string.api_url))

        // Until fetched values are activated, keys are answered from the defaults in the XML
        // resource.
        remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        SharedPreferences.elasticBody = getRemoteConfigStringValue("elastic_body")

        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity_layout)
        drawerLayout = findViewById(R.id.drawerLayout)
        // The controller comes from the NavHostFragment in the inflated layout, so it exists only
        // after setContentView.
        navController = (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController

        // Offline the fetch fails and the defaults stay; the build is checked either way.
        remoteConfig.fetchAndActivate().addOnCompleteListener {
            SharedPreferences.elasticBody = getRemoteConfigStringValue("elastic_body")
            checkBuild()
        }

        // The flag is stored before navigating, so onboarding shows on the first start only, even
        // if the user leaves it at once.
        if (!SharedPreferences.didSeeOnboarding) {
            SharedPreferences.didSeeOnboarding = true
            navController.navigate(R.id.onboardingFragment)
        }
        // This runs after the onboarding navigation, so when both apply the article from the
        // starting intent lands on top of onboarding.
        openArticle(intent)
    }

    /**
     * An intent delivered to the already running activity goes through the same slug check as the
     * starting one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openArticle(intent)
    }

    /** The article whose slug a push notification carries. */
    private fun openArticle(intent: Intent?) {
        val slug = intent?.getStringExtra("slug")
        if (!slug.isNullOrBlank()) {
            navController.navigate(R.id.articleFragment, ArticleFragmentArgs(slug).toBundle())
        }
    }

    private fun checkBuild() {
        // A missing or non-numeric build value gives null and skips the check, e.g. "42a". With
        // "42" and an installed version code of 41, ForceUpdateActivity starts and receives the
        // remote force-update text under Keys.FORCE_UPDATE_KEY.
        val build = getRemoteConfigStringValue(StringManager.BUILD).toLongOrNull() ?: return
        if (packageManager.getPackageInfo(packageName, 0).longVersionCode < build) {
            startActivity(Intent(this, ForceUpdateActivity::class.java)
                .putExtra(Keys.FORCE_UPDATE_KEY.key, getRemoteConfigStringValue(StringManager.FORCE_UPDATE)))
        }
    }

    fun getRemoteConfigStringValue(key: String): String = remoteConfig.getString(key)

    fun onMenuClicked() {
        drawerLayout.openDrawer(GravityCompat.START)
    }

    override fun onDrawerNavigationFragmentInteraction(apiMenuItem: ApiMenuItem, shouldClose: Boolean) {
        // When shouldClose is false, the click does nothing and the drawer stays open.
        if (!shouldClose) return
        drawerLayout.closeDrawer(GravityCompat.START)
        // For id -2, popBackStack with inclusive false keeps the home destination and drops
        // everything above it.
        if (apiMenuItem.id == -2) {
            // the logo
            navController.popBackStack(R.id.homeFragment, false)
            return
        }
        // The first SourceType constant, in declaration order, whose name appears in menuable_type
        // ignoring case is chosen; a type matching none falls back to CATEGORY.
        val sourceType = ArticlesFragment.SourceType.values()
            .firstOrNull { apiMenuItem.menuable_type.contains(it.name, ignoreCase = true) } ?: ArticlesFragment.SourceType.CATEGORY
        // "All news" (-3) lists the item's articles instead of its landing page.
        val mode = if (apiMenuItem.id == -3) ArticlesViewModelMode.LIST else ArticlesViewModelMode.LANDING_PAGE
        navController.navigate(NavGraphDirections.actionViewArticles(sourceType, apiMenuItem.slug, mode))
    }

    override fun onSearchClicked() {
        drawerLayout.closeDrawer(GravityCompat.START)
        navController.navigate(R.id.searchFragment)
    }

    override fun onProfileClicked() {
        drawerLayout.closeDrawer(GravityCompat.START)
        // Signed-in users reach the profile; everyone else reaches the login screen.
        navController.navigate(if (MyApplication.instance.isLoggedIn()) R.id.profileFragment else R.id.loginFragment)
    }
}
