/*
 * Checks connectivity before each remote topic fetch, so an offline call fails at once with
 * INTERNET and makes no request.
 */
package me.pridafen.objects.topic

import me.pridafen.objects.error.AppError
import me.pridafen.services.NetManager

class TopicRepository {

    //** PROPERTIES *******************

    private val remote = TopicRemote()


    //** METHODS *******************

    fun getTopic(slug: String, extendedFields: String = "", completion: (Pair<Topic?, AppError?>) -> Unit) {

        if (!NetManager.instance.isConnectedToInternet()) {

            completion(Pair(null, AppError.INTERNET))
            // Returning here keeps completion from running a second time.
            return
        }

        remote.getTopic(slug, extendedFields, completion)
    }
}
