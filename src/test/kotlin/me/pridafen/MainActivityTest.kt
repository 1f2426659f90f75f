package me.pridafen

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.onesignal.OneSignal
import me.pridafen.activities.forceUpdate.ForceUpdateActivity
import me.pridafen.activities.main.MainActivity
import me.pridafen.services.Keys
import me.pridafen.services.MyApplication
import me.pridafen.services.SharedPreferences
import me.pridafen.stubs.StubServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : StandInsTest() {


    @Test
    fun homeFeedShowsTheStandInsRows() {
        val activity = launch()
        val rows = activity.findViewById<RecyclerView>(R.id.homeArticles)
        waitFor("home rows") { (rows.adapter?.itemCount ?: 0) > 0 }
        assertEquals(R.id.homeFragment, activity.navController.currentDestination!!.id)
        val texts = textsOf(rows)
        assertTrue(texts.toString(), texts.contains("Najvažnije"))
        assertTrue(texts.toString(), texts.contains("Uživo: izborna noć"))
    }

    @Test
    fun tappedNotificationOpensItsArticle() {
        // This first launch lets the app set its notification handler; the stub's
        // notificationOpened does nothing while no handler is set.
        launch()
        OneSignal.notificationOpened("https://www.dailynews.example/clanak/clanak-6")
        // The handler starts an activity from the application, so the intent is read off the
        // application's shadow and launches a second main activity.
        val activity = launch(intent = shadowOf(MyApplication.instance).nextStartedActivity)
        assertEquals(R.id.articleFragment, activity.navController.currentDestination!!.id)
        waitFor("article title") { activity.findViewById<TextView>(R.id.articleTitle)?.text?.toString() == "Koncert: vest broj 6" }
    }

    @Test
    fun outdatedBuildIsSentToForceUpdate() {
        // With server values set, the stub's fetch succeeds and these win over the XML defaults;
        // the finally block restores null because getInstance caches one instance that later tests
        // reuse.
        FirebaseRemoteConfig.getInstance().serverValues = mapOf("build" to "2", "force_update" to Keys.FORCE_UPDATE_2.key)
        try {
            val activity = launch()
            waitFor("force update") { shadowOf(activity).peekNextStartedActivity() != null }
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(ForceUpdateActivity::class.java.name, started.component!!.className)
            assertEquals(Keys.FORCE_UPDATE_2.key, started.getStringExtra(Keys.FORCE_UPDATE_KEY.key))
        } finally {
            FirebaseRemoteConfig.getInstance().serverValues = null
        }
    }
}

/** Every text shown under a view (hidden views and closed drawers left out). */
fun textsOf(view: View): List<String> = when {
    // A hidden view drops its whole subtree, and Buttons and CheckBoxes count as TextViews: a
    // layout with a visible "A" and a GONE group holding "B" gives ["A"], in depth-first order.
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
    else -> emptyList()
}
