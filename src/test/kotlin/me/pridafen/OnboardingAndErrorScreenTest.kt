/*
 * Checks two flows without launch's returning-user setup: a first run through the four onboarding
 * pages to home, and the error screen Validator opens, which picks its text from an intent extra
 * and closes. Here waitFor { true } just runs one short looper tick so pending layout and posts
 * are handled.
 */
package me.pridafen

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import me.pridafen.activities.main.MainActivity
import me.pridafen.objects.error.AppError
import me.pridafen.objects.error.AppErrorActivity
import me.pridafen.services.Keys
import me.pridafen.services.SharedPreferences
import me.pridafen.services.Validator
import me.pridafen.stubs.StubServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingAndErrorScreenTest : StandInsTest() {


    @Test
    fun firstRunShowsTheOnboardingPagesThenHome() {
        // Building the activity directly, not through launch, keeps this false, so the start goes
        // to onboarding.
        SharedPreferences.didSeeOnboarding = false
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(R.id.onboardingFragment, activity.navController.currentDestination!!.id)
        // The flag is already set once onboarding shows, before its button is tapped.
        assertTrue(SharedPreferences.didSeeOnboarding)
        val pager = activity.findViewById<ViewPager>(R.id.onboardingViewPager)
        assertEquals(4, pager.adapter!!.count)
        val indicator = activity.findViewById<View>(R.id.onboardingIndicator)
        // Index 2 is the third of four pages. The indicator shows there and is gone on index 3,
        // the last page, which carries the OK button.
        pager.currentItem = 2
        waitFor { true }
        assertEquals(View.VISIBLE, indicator.visibility)
        pager.currentItem = 3
        // The last page's views may exist only after the pager creates that page, hence the wait.
        waitFor("the last page") { activity.findViewById<Button>(R.id.onboardingOkButton) != null }
        assertEquals(View.GONE, indicator.visibility)
        activity.findViewById<Button>(R.id.onboardingOkButton).performClick()
        waitFor { true }
        assertEquals(R.id.homeFragment, activity.navController.currentDestination!!.id)
        // later runs start at home
        assertEquals(R.id.homeFragment, Robolectric.buildActivity(MainActivity::class.java).setup().get().navController.currentDestination!!.id)
    }

    @Test
    fun uncheckedTermsOpenTheErrorScreenWhichShowsAndCloses() {
        val host = Robolectric.buildActivity(AppErrorActivity::class.java).setup().get()
        // A freshly made CheckBox is unchecked, so validation fails and starts the error screen
        // with the general error's name.
        assertFalse(Validator.validate(CheckBox(host), host))
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(AppErrorActivity::class.java.name, intent.component!!.className)
        assertEquals(AppError.GENERAL.errorName, intent.getStringExtra(Keys.ERROR_NAME.key))

        val screen = Robolectric.buildActivity(AppErrorActivity::class.java, intent).setup().get()
        assertTrue(textsOf(screen.window.decorView).contains(screen.getString(R.string.t2_loc_general_ctx_general_error)))
        (screen.window.decorView.findViewsWithText(screen.getString(R.string.btn_1_loc_info_popup_ctx_close_popup_confirmation))).first().performClick()
        assertTrue(screen.isFinishing)

        // A hand-built intent with another error name shows that the screen's text follows the
        // ERROR_NAME extra.
        val blocked = Robolectric.buildActivity(AppErrorActivity::class.java,
            Intent().putExtra(Keys.ERROR_NAME.key, AppError.ACCOUNT_BLOCKED.errorName)).setup().get()
        assertTrue(textsOf(blocked.window.decorView).contains(blocked.getString(R.string.form_validation_loc_login_ctx_profile_blocked)))
    }
}

/**
 * Wraps the platform's out-parameter search in a returned list. A TextView matches when its text
 * contains the given text, ignoring case, and results follow tree order.
 */
private fun View.findViewsWithText(text: String): List<View> = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
