package me.pridafen.services

/**
 * The action that led to a screen, passed on as a navigation argument.
 */
enum class AppAction {
    GENERAL,
    LOGIN,
    REGISTER,
    FORGOT_PASSWORD_REQUESTED
}
