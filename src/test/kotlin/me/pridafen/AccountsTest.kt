/*
 * Drives the sign-in, registration, password and profile screens through MainActivity under
 * Robolectric, against the API served by StubServers. Each test types into fields, taps buttons,
 * and checks the TextInputLayout errors, the current navigation destination and the requests
 * StubServers recorded. Local checks must stop a request from going out. API refusals, and
 * failures forced through failStatus, must show their own messages. Success must change
 * MyApplication.instance.user, SharedPreferences.accessToken and the server's registered push ids.
 */
package me.pridafen

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import me.pridafen.activities.main.MainActivity
import me.pridafen.models.ApiData
import me.pridafen.objects.category.Category
import me.pridafen.services.MyApplication
import me.pridafen.services.SharedPreferences
import me.pridafen.stubs.StubServers
import me.pridafen.stubs.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class AccountsTest : StandInsTest() {



    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
    private fun tap(id: Int) { activity.findViewById<View>(id).performClick(); waitFor { true } }
    /**
     * Returns null when the layout shows no error, so an equality check against a message also
     * fails when no error was ever set.
     */
    private fun error(id: Int) = activity.findViewById<TextInputLayout>(id).error?.toString()
    private fun homeNotice() = activity.findViewById<TextView>(R.id.homeNotificationText).text.toString()

    @Test
    fun logInChecksItsFieldsThenSendsThePushIdAndLogOutSignsOut() {
        launch()
        // On home, this id opens the login screen; on the login screen, the same id submits the
        // form, as the later taps show.
        tap(R.id.loginButton)
        assertEquals(R.id.loginFragment, destination())
        type(R.id.email, "nije-adresa")
        type(R.id.loginPassword, "lozinka123")
        tap(R.id.loginButton)
        assertEquals(activity.getString(R.string.ff_validation_loc_comment_writing_ctx_email_format_error), error(R.id.emailInputText))
        type(R.id.email, "citalac@example.online")
        type(R.id.loginPassword, "12345")
        tap(R.id.loginButton)
        assertEquals(activity.getString(R.string.ff_validation_loc_registration_ctx_password_too_short), error(R.id.etPasswordLayout))
        // Neither the malformed address nor the five-character password may reach the server.
        assertTrue(StubServers.requests.none { it.path == "/auth/login" })

        // Both fields now pass the local checks, so the request goes out and the server's refusal
        // is shown.
        type(R.id.loginPassword, "pogresna123")
        tap(R.id.loginButton)
        waitFor("the API's refusal") { activity.findViewById<TextView>(R.id.loginErrorMessage).let { it.isShown &&
            it.text == activity.getString(R.string.form_validation_loc_login_ctx_wrong_credentials) } }
        type(R.id.email, "citalac@example.com")
        // A 500 status makes the next request fail and the general error appear; failStatus goes
        // back to 0 so later requests succeed.
        StubServers.api.failStatus = 500
        tap(R.id.loginButton)
        waitFor("the failure") { activity.findViewById<TextView>(R.id.loginErrorMessage).text == activity.getString(R.string.t2_loc_general_ctx_general_error) }
        StubServers.api.failStatus = 0
        // The correct password is read from the first user record held by StubServers.
        type(R.id.loginPassword, StubServers.api.users.first().str("password"))
        tap(R.id.loginButton)
        waitFor("home, signed in") { destination() == R.id.homeFragment && MyApplication.instance.user?.username == "citalac" }
        val pushId = MyApplication.instance.oneSignalToken!!
        // The push token goes out as player_id in the latest login request and is then registered
        // on the server.
        assertEquals(pushId, StubServers.requests.last { it.path == "/auth/login" }.form["player_id"])
        assertTrue(pushId in StubServers.api.playerIds)
        assertTrue(SharedPreferences.accessToken!!.isNotBlank())

        tap(R.id.profileButton)
        tap(R.id.profileLogoutButton)
        waitFor("home, signed out") { destination() == R.id.homeFragment && MyApplication.instance.user == null }
        // Logging out leaves an empty token string, not null.
        assertEquals("", SharedPreferences.accessToken)
        assertTrue(pushId !in StubServers.api.playerIds)
    }

    @Test
    fun registerReportsEachCheckThenActivationSignsIn() {
        launch()
        activity.navController.navigate(R.id.registerFragment)
        waitFor { true }
        // Three invalid fields each report their own error from a single tap.
        type(R.id.registerUsername, "ab")
        type(R.id.registerEmail, "nije-adresa")
        type(R.id.registerPassword, "123")
        tap(R.id.registerButton)
        assertEquals(activity.getString(R.string.ff_validation_loc_registration_ctx_username_too_short), error(R.id.registerUsernameInputText))
        assertEquals(activity.getString(R.string.ff_validation_loc_registration_ctx_email_format_error), error(R.id.registerEmailInputText))
        assertEquals(activity.getString(R.string.ff_validation_loc_registration_ctx_password_too_short), error(R.id.etPasswordLayout))
        // Forty characters exceed the username limit, and a space is rejected as a wrong
        // character.
        type(R.id.registerUsername, "a".repeat(40))
        tap(R.id.registerButton)
        assertEquals(activity.getString(R.string.ff_validation_loc_registration_ctx_username_too_long), error(R.id.registerUsernameInputText))
        type(R.id.registerUsername, "ime sa razmakom")
        tap(R.id.registerButton)
        assertEquals(activity.getString(R.string.ff_validation_loc_registration_ctx_username_contains_wrong_characters), error(R.id.registerUsernameInputText))
        assertTrue(StubServers.requests.none { it.path == "/auth/register" })

        // With the terms box checked and every field valid, the server answers that both the
        // address and the username are taken, and each error shows on its own field.
        activity.findViewById<CheckBox>(R.id.registerTermsAndConditionsCheckBox).isChecked = true
        type(R.id.registerUsername, "citalac")
        type(R.id.registerEmail, "citalac@example.com")
        type(R.id.registerPassword, "lozinka123")
        tap(R.id.registerButton)
        waitFor("the API's answer") { error(R.id.registerEmailInputText) == activity.getString(R.string.ff_validation_loc_registration_ctx_email_taken) }
        assertEquals(activity.getString(R.string.ff_validation_loc_registration_ctx_username_taken), error(R.id.registerUsernameInputText))

        type(R.id.registerUsername, "novicitalac")
        type(R.id.registerEmail, "novi.citalac@example.online")
        StubServers.api.failStatus = 500
        tap(R.id.registerButton)
        // A failed request hides the progress bar and leaves the user on the registration screen.
        waitFor("the failed request") { activity.findViewById<View>(R.id.registerProgressBar).visibility == View.GONE }
        assertEquals(R.id.registerFragment, destination())
        StubServers.api.failStatus = 0
        tap(R.id.registerButton)
        waitFor("activation") { destination() == R.id.activateAccountFragment }
        // Three digits fail locally. Four digits go to the server, which refuses the wrong code
        // with the same message.
        type(R.id.activationCode, "000")
        tap(R.id.activateAccountButton)
        assertEquals(activity.getString(R.string.ff_validation_loc_account_activation_ctx_wrong_activation_code), error(R.id.activateAccountCode))
        type(R.id.activationCode, "0000")
        tap(R.id.activateAccountButton)
        waitFor("the API's refusal") { StubServers.requests.any { it.path == "/auth/activate" } }
        waitFor("the wrong code") { error(R.id.activateAccountCode) == activity.getString(R.string.ff_validation_loc_account_activation_ctx_wrong_activation_code) }
        // The real code comes from the newest user record, the one this registration created.
        type(R.id.activationCode, StubServers.api.users.last().str("activation_code"))
        tap(R.id.activateAccountButton)
        waitFor("home, signed in") { destination() == R.id.homeFragment && MyApplication.instance.user?.username == "novicitalac" }
        assertTrue(SharedPreferences.accessToken!!.isNotBlank())
        // The welcome notice on home carries the new username.
        waitFor("the welcome notice") { homeNotice() == activity.getString(R.string.notif_loc_general_ctx_welcome_message, "novicitalac") }
    }

    @Test
    fun forgottenPasswordChecksTheAddress() {
        launch()
        activity.navController.navigate(R.id.forgotPasswordFragment)
        waitFor { true }
        // The address format is checked locally first. After that, the server's not-found answer
        // appears on the same field and the screen stays put.
        type(R.id.email, "nije-adresa")
        tap(R.id.requestPasswordChangeButton)
        assertEquals(activity.getString(R.string.ff_validation_loc_password_reset_ctx_email_format_error), error(R.id.emailInputText))
        type(R.id.email, "nepoznat@example.online")
        tap(R.id.requestPasswordChangeButton)
        waitFor("the alert") { error(R.id.emailInputText) == activity.getString(R.string.alert_loc_password_reset_ctx_email_not_found) }
        assertEquals(R.id.forgotPasswordFragment, destination())
        // A known address returns to home with a notice that instructions were sent.
        type(R.id.email, "citalac@example.com")
        tap(R.id.requestPasswordChangeButton)
        waitFor("home") { destination() == R.id.homeFragment }
        waitFor("the notice") { homeNotice() == activity.getString(R.string.notif_loc_general_ctx_password_reset_instructions_sent) }
    }

    @Test
    fun signedInAtStartTheProfileAndPasswordChangeWork() {
        // The token is mapped to user 1, so starting with it signs that user in before the first
        // assertion.
        StubServers.api.tokens["token-start"] = 1
        launch("token-start")
        assertEquals("citalac", MyApplication.instance.user!!.username)
        tap(R.id.profileButton)
        assertEquals(R.id.profileFragment, destination())
        // The profile image shows the username's first letter in upper case.
        assertEquals("C", activity.findViewById<TextView>(R.id.profileImageLetter).text)
        assertEquals("citalac", activity.findViewById<TextView>(R.id.usernameTextView).text)
        tap(R.id.goToChangePassword)
        assertEquals(R.id.changePasswordFragment, destination())
        // A three-character current password fails locally, and a wrong one is refused by the
        // server. The right one changes the stored password and returns to the profile with a
        // notice.
        type(R.id.oldPassword, "123")
        type(R.id.newPassword, "novalozinka")
        tap(R.id.changePasswordButton)
        assertEquals(activity.getString(R.string.ff_validation_loc_change_password_ctx_password_too_short), error(R.id.oldPasswordLayout))
        type(R.id.oldPassword, "pogresna123")
        tap(R.id.changePasswordButton)
        waitFor("the wrong password") { error(R.id.oldPasswordLayout) == activity.getString(R.string.ff_validation_loc_change_password_ctx_wrong_current_password) }
        type(R.id.oldPassword, "lozinka123")
        tap(R.id.changePasswordButton)
        waitFor("the profile with its notice") { destination() == R.id.profileFragment &&
            activity.findViewById<TextView>(R.id.profileNotificationText)?.text == activity.getString(R.string.notif_loc_general_ctx_successfully_changed_password) }
        assertEquals("novalozinka", StubServers.api.users.first().str("password"))

        tap(R.id.goToInterests)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the interests") { textsOf(list).containsAll(listOf("Vesti", "Sport", "Kultura")) }
        fun row(category: String) = (0 until list.childCount).map { list.getChildAt(it) }.first { textsOf(it).contains(category) }
        // Sport starts out checked, taken from user 1's existing subscriptions.
        assertTrue(row("Sport").findViewById<CheckBox>(R.id.addCategoryCheckbox).isChecked)
        // A category whose children wrapper holds no data gives an empty subcategory string.
        assertEquals("", Category().apply { children = ApiData() }.getSubcategoriesAsString())
        val news = row("Vesti")
        // Tapping the image subscribes user 1 to category 1 with the device's push token; tapping
        // the checkbox afterwards removes that subscription.
        news.findViewById<View>(R.id.addCategoryImage).performClick()
        waitFor("the subscription") { StubServers.api.subscriptions[1]!!.containsKey(1) }
        assertEquals(MyApplication.instance.oneSignalToken, StubServers.requests.last { it.path == "/users/1/subscriptions" }.form["player_id"])
        news.findViewById<View>(R.id.addCategoryCheckbox).performClick()
        waitFor("the subscription dropped") { !StubServers.api.subscriptions[1]!!.containsKey(1) }

        // After a local sign-out, launching with a token the server refuses clears the stored
        // token and leaves no user.
        MyApplication.instance.setLoggedUser(null)
        launch("refused-token")
        waitFor("the refused token cleared") { SharedPreferences.accessToken == "" }
        assertNull(MyApplication.instance.user)
    }
}
