package me.pridafen.services

import me.pridafen.objects.error.AppErrorManager

/**
 * Holds the app-wide helpers that plain classes reach without a context of their own.
 */
object AppInjector {
    /**
     * Created once, on the first use of AppInjector, and shared by every caller.
     */
    val appErrorManager = AppErrorManager()
}
