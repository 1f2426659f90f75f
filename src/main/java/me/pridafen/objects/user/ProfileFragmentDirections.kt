/*
 * Navigation action from the profile to the password change, carrying no arguments.
 */
package me.pridafen.objects.user

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import me.pridafen.R

class ProfileFragmentDirections private constructor() {
    companion object {
        fun goToChangePassword(): NavDirections = ActionOnlyNavDirections(R.id.goToChangePassword)
    }
}
