/*
 * Enumerates the error kinds the app distinguishes. Each constant's errorName equals its own
 * identifier, and AppErrorManager sends that string to the error screen.
 */
package me.pridafen.objects.error

enum class AppError(val errorName: String) {
    GENERAL("GENERAL"),
    GOOGLE_PLAY_SERVICES_NOT_SUPPORTED("GOOGLE_PLAY_SERVICES_NOT_SUPPORTED"),
    UNKNOWN_ERROR("UNKNOWN_ERROR"),
    RESPONSE_FAILURE("RESPONSE_FAILURE"),
    INTERNET("INTERNET"),
    EMAIL_WRONG("EMAIL_WRONG"),
    PASSWORD_WRONG("PASSWORD_WRONG"),
    ACCOUNT_BLOCKED("ACCOUNT_BLOCKED"),
    TERMS_AND_CONDITIONS("TERMS_AND_CONDITIONS"),
    NOT_LOGGED_IN("NOT_LOGGED_IN"),
    NOT_FOUND("NOT_FOUND"),
    AUTHENTICATION("AUTHENTICATION")
}
