/*
 * Profile screen for the logged-in user: it fills the avatar color, initial and username from
 * MyApplication's user and wires buttons to saved articles, interests, change password, home and
 * back. It reads the passwordChanged flag that ChangePasswordFragment sets before popping back,
 * resets it and shows a timed notification, so the message appears only once per change. Logout is
 * guarded by inProgress; when the remote callback runs, it clears the app's user and the stored
 * session preferences and returns to home.
 */
package me.pridafen.objects.user

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import me.pridafen.R
import me.pridafen.extensions.slideDown
import me.pridafen.extensions.slideUp
import me.pridafen.objects.auth.AuthRemote
import me.pridafen.services.MyApplication

class ProfileFragment : Fragment() {
    /**
     * Set while a logout request is pending, so extra taps on the logout button are ignored.
     */
    var inProgress = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.profile_fragment_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<ImageButton>(R.id.returnButton).setOnClickListener {
            findNavController().popBackStack()
        }

        requireView().findViewById<Button>(R.id.goToChangePassword).setOnClickListener {
            val action = ProfileFragmentDirections.goToChangePassword()
            findNavController().navigate(action)
        }

        requireView().findViewById<Button>(R.id.profileLogoutButton).setOnClickListener {
            logout()
        }

        // The !! throws if no user is set, so this screen needs a logged-in user.
        MyApplication.instance.user!!.let { user ->
            requireView().findViewById<FrameLayout>(R.id.profileImage).background.setTint(Color.parseColor(user.color))
            requireView().findViewById<TextView>(R.id.usernameTextView).text = user.username
            // The avatar letter is the username's first character, upper-cased, e.g. "abc" gives
            // "A"; first() throws on an empty username.
            requireView().findViewById<TextView>(R.id.profileImageLetter).text = user.username.first().toString().toUpperCase()

            requireView().findViewById<ImageButton>(R.id.profileFragment).setImageResource(R.drawable.icn_settings_solid)

            requireView().findViewById<ImageButton>(R.id.savedArticlesFragment).setOnClickListener {
                findNavController().navigate(R.id.savedArticlesFragment)
            }
            requireView().findViewById<Button>(R.id.goToSavedArticles).setOnClickListener {
                findNavController().navigate(R.id.savedArticlesFragment)
            }

            requireView().findViewById<ImageButton>(R.id.interestsFragmentButton).setOnClickListener {
                findNavController().navigate(R.id.interestsFragment)
            }
            requireView().findViewById<Button>(R.id.goToInterests).setOnClickListener {
                findNavController().navigate(R.id.interestsFragment)
            }

            // The flag is reset before the notice is shown, so returning to this screen later
            // doesn't show it again.
            if (user.passwordChanged) {
                user.passwordChanged = false
                showPasswordChangedNotification()
            }
        }

        requireView().findViewById<ImageView>(R.id.logoImage).setOnClickListener {
            // Pops back to homeFragment and keeps it (inclusive is false), dropping every screen
            // above it.
            findNavController().popBackStack(R.id.homeFragment, false)
        }
    }

    fun logout()
    {
        if (inProgress) return
        inProgress = true
        // The response isn't examined; whenever the callback runs, the local session is cleared in
        // the same way.
        AuthRemote().logout { response ->
            inProgress = false
            MyApplication.instance.setLoggedUser(null)
            me.pridafen.services.SharedPreferences.accessToken = ""
            me.pridafen.services.SharedPreferences.username = ""
            me.pridafen.services.SharedPreferences.userColor = ""
            // Drafted comments are replaced with an empty map, so they don't carry over to the
            // next user.
            me.pridafen.services.SharedPreferences.draftedComments = mutableMapOf()
            findNavController().popBackStack(R.id.homeFragment, false)
        }
    }

    fun showPasswordChangedNotification()
    {
        requireView().findViewById<TextView>(R.id.profileNotificationText).text = resources.getString(R.string.notif_loc_general_ctx_successfully_changed_password)
        val wrapper = requireView().findViewById<ConstraintLayout>(R.id.profileNotificationWrapper)
        // The banner starts sliding down after 1 s and, with a 500 ms animation, is fully shown by
        // about 1.5 s.
        Handler().postDelayed({
            wrapper.slideDown(500, View.INVISIBLE, View.VISIBLE, false)
        }, 1000)
        // It starts sliding up at 6 s, so it stays fully visible for about 4.5 s.
        Handler().postDelayed({
            wrapper.slideUp(500, View.VISIBLE, View.INVISIBLE)
        }, 6000)
    }
}
