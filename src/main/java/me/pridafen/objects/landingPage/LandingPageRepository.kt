/*
 * Checks connectivity before asking the remote, then drops modules whose layout hides them on
 * mobile before handing the page on.
 */
package me.pridafen.objects.landingPage

import me.pridafen.objects.error.AppError
import me.pridafen.services.NetManager

class LandingPageRepository {

    private val remote = LandingPageRemote()

    fun getSlimLandingPage(extendedFields: String? = null, completion: (Pair<LandingPage?, AppError?>) -> Unit) {
        // When offline, this reports AppError.INTERNET without starting a request.
        if (!NetManager.instance.isConnectedToInternet()) {
            completion(Pair(null, AppError.INTERNET))
            return
        }
        remote.getSlimLandingPage(extendedFields) { (landingPage, error) ->
            error?.let { completion(Pair(null, it)) }
            // If the remote gives neither a page nor an error, completion is not called.
            landingPage?.let { page ->
                page.modules?.let { modules ->
                    modules.data = modules.data?.filter { !it.isHiddenOnMobile() }
                }
                completion(Pair(page, null))
            }
        }
    }

}
