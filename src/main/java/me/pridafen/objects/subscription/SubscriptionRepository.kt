/*
 * Sits between the view model and SubscriptionRemote: each call first checks connectivity through
 * NetManager and reports INTERNET without any request when offline. Otherwise it forwards the
 * remote's error unchanged or unwraps the success value.
 */
package me.pridafen.objects.subscription

import me.pridafen.objects.category.Category
import me.pridafen.objects.error.AppError
import me.pridafen.services.NetManager

class SubscriptionRepository {

    private val remote = SubscriptionRemote()

    fun getSubscriptions(completion: (Pair<List<Subscription>?, AppError?>) -> Unit) {
        if (!NetManager.instance.isConnectedToInternet()) {
            completion.invoke(null to AppError.INTERNET)
            return
        }
        remote.getSubscriptions { data ->
            if (data.second != null) {
                completion.invoke(null to data.second)
                return@getSubscriptions
            }
            // Unwraps the double envelope, ApiData and then Subscriptions, to the bare list; a
            // null inner list passes through as a null result with no error.
            completion.invoke(data.first!!.data!!.data to null)
        }
    }

    fun subscribe(category: Category, pushNotification: Int, emailDigest: Int, completion: (Pair<Subscription?, AppError?>) -> Unit) {
        if (!NetManager.instance.isConnectedToInternet()) {
            completion.invoke(null to AppError.INTERNET)
            return
        }
        remote.subscribe(category, pushNotification, emailDigest) { data ->
            if (data.second != null) {
                completion.invoke(null to data.second)
                return@subscribe
            }
            completion.invoke(data.first to null)
        }
    }
}
