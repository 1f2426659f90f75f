/*
 * Stands in front of TagRemote. With no connection it reports INTERNET at once without calling the
 * API, and otherwise it forwards the request and callback unchanged.
 */
package me.pridafen.objects.tag

import me.pridafen.objects.error.AppError
import me.pridafen.services.NetManager

class TagRepository {

    private val remote = TagRemote()


    fun getTag(slug: String, extendedFields: String = "", completion: (Pair<Tag?, AppError?>)->Unit) {

        if(!NetManager.instance.isConnectedToInternet()) {

            completion(Pair(null, AppError.INTERNET))
            // Returning here means the remote call is never made and the callback fires only once.
            return
        }
        remote.getTag(slug, extendedFields, completion)

    }

}
