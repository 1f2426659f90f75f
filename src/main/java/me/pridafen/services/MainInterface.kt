/*
 * Callback contract for reporting an action's progress, its success with an optional result, or
 * its failure.
 */
package me.pridafen.services

import me.pridafen.objects.error.AppError

interface MainInterface {
    fun onSuccess(result: Any? = null, action: AppAction? = null)
    fun onError(error: AppError, action: AppAction? = null)
    fun inProgress(action: AppAction? = null)
}
