package me.pridafen.helpers

/**
 * Lets a view model send its screen back or home.
 */
interface HelperNavigator {
    fun goBack(): Boolean
    fun goToHome()
}
