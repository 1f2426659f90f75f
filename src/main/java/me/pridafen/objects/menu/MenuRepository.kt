/*
 * Checks connectivity before asking MenuRemote for a menu: when offline it returns
 * AppError.INTERNET at once, and otherwise it passes on the remote menu or error.
 */
package me.pridafen.objects.menu

import me.pridafen.objects.error.AppError
import me.pridafen.services.NetManager

class MenuRepository {
    private val remote = MenuRemote()

    /**
     * This empty default replaces MenuRemote's default, because the argument is always passed on.
     */
    fun getMenu (chain: String, extendedFields: String = "", completion: (Pair<ApiMenu?, AppError?>) -> Unit) {
        if (NetManager.instance.isConnectedToInternet()) {
            remote.getMenu(chain, extendedFields) {(menu, error) ->
                if (error != null) {
                    completion(Pair(null, error))
                    return@getMenu
                }
                completion(Pair(menu, null))
            }
        } else {
            // we don't have internet connection
            completion(Pair(null, AppError.INTERNET))
        }
    }
}
