/*
 * Wraps the Retrofit calls for listing and creating subscriptions, turning each HTTP outcome into
 * a data and error pair passed to a completion lambda. Both calls read the current user, and
 * subscribe also the push token, from the MyApplication singleton, so these must be set before
 * calling or the !! throws. Results arrive later through enqueue, and each pair fills exactly one
 * slot.
 */
package me.pridafen.objects.subscription

import me.pridafen.models.ApiData
import me.pridafen.objects.category.Category
import me.pridafen.objects.error.AppError
import me.pridafen.services.APIService
import me.pridafen.services.MyApplication

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubscriptionRemote {

    /**
     * Read once from the application singleton when this object is built.
     */
    private val apiService: APIService = MyApplication.instance.apiService

    /**
     * Status 404 reports NOT_FOUND; any other failing code or a transport failure reports GENERAL.
     */
    fun getSubscriptions(completion: (Pair<ApiData<Subscriptions>?, AppError?>) -> Unit) {
        val user = MyApplication.instance.user!!
        apiService.getSubscriptions(user.id)
            .enqueue(object : Callback<ApiData<Subscriptions>> {
                override fun onResponse(call: Call<ApiData<Subscriptions>>, response: Response<ApiData<Subscriptions>>?) {
                    // response!! throws if Retrofit passes null, and only 200 counts as success,
                    // so another 2xx code such as 201 ends up as GENERAL.
                    when(response!!.code()) {
                        200 -> {
                            // body()!! throws if a 200 arrives with no body, instead of reporting
                            // an error.
                            completion.invoke(response.body()!! to null)
                        }
                        404 -> {
                            completion.invoke(null to AppError.NOT_FOUND)
                        }
                        else -> completion.invoke(null to AppError.GENERAL)
                    }
                }

                override fun onFailure(call: Call<ApiData<Subscriptions>>, t: Throwable?) {
                    completion.invoke(null to AppError.GENERAL)
                }
            })
    }

    fun subscribe(category: Category, pushNotification: Int, emailDigest: Int, completion: (Pair<Subscription?, AppError?>) -> Unit) {
        val oneSignalToken = MyApplication.instance.oneSignalToken!!
        val user = MyApplication.instance.user!!
        // The push token goes first, ahead of the user and category ids, and pushNotification and
        // emailDigest are passed on as given.
        apiService.subscribe(oneSignalToken, user.id, category.id, pushNotification, emailDigest)
            .enqueue(object : Callback<Subscription> {
                override fun onResponse(call: Call<Subscription>, response: Response<Subscription>?) {
                    when(response!!.code()) {
                        200 -> {
                            completion.invoke(response.body()!! to null)
                        }
                        404 -> {
                            completion.invoke(null to AppError.NOT_FOUND)
                        }
                        else -> completion.invoke(null to AppError.GENERAL)
                    }
                }

                // Network and request exceptions all become GENERAL, and the throwable is dropped.
                override fun onFailure(call: Call<Subscription>, t: Throwable?) {
                    completion.invoke(null to AppError.GENERAL)
                }
            })
    }
}
