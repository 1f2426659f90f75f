/*
 * Maps an AppError to a reaction. ACCOUNT_BLOCKED opens AppErrorActivity with that error, GENERAL
 * does nothing, and every other kind opens the activity as GENERAL.
 */
package me.pridafen.objects.error

import android.content.Context
import android.content.Intent

import me.pridafen.services.Keys

class AppErrorManager {
    fun handle(error: AppError, message: String? = null, context: Context) {
        when (error) {
            AppError.ACCOUNT_BLOCKED -> {
                startErrorActivity(error, context)
            }
            AppError.GENERAL -> {

            }
            else -> {
                startErrorActivity(AppError.GENERAL, context)
            }
        }
    }

    /**
     * Puts the error's errorName under Keys.ERROR_NAME so the launched activity can read which
     * error to show.
     */
    private fun startErrorActivity(error: AppError, context: Context) {
        context.startActivity(
            Intent(context, AppErrorActivity::class.java).putExtra(
                Keys.ERROR_NAME.key,
                error.errorName
            )
        )
    }
}
