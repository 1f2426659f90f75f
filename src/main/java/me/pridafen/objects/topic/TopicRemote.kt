/*
 * Fetches one topic by slug through the app's shared API service and reports back through a
 * callback with a pair of topic and error. The status code picks the error, so the error side is
 * null only for status 200.
 */
package me.pridafen.objects.topic

import me.pridafen.models.ApiData
import me.pridafen.objects.error.AppError
import me.pridafen.services.MyApplication
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TopicRemote {

    private val apiService = MyApplication.instance.apiService

    fun getTopic(slug: String, extendedFields: String = "", completion: (Pair<Topic?, AppError?>) -> Unit) {

        apiService.getTopic(slug, extendedFields).enqueue(object: Callback<ApiData<Topic>> {

            override fun onResponse(call: Call<ApiData<Topic>>, response: Response<ApiData<Topic>>) {

                // 404 reports NOT_FOUND and any other failing status GENERAL.
                when (response.code()) {

                    // On 200 the response body must be non-null for the !! to pass, and its data
                    // is handed on as is.
                    200 -> completion(Pair(response.body()!!.data, null))

                    404 -> completion(Pair(null, AppError.NOT_FOUND))

                    else -> completion(Pair(null, AppError.GENERAL))
                }
            }

            override fun onFailure(call: Call<ApiData<Topic>>, t: Throwable) {
                // Network and conversion failures carry no detail and get the same GENERAL error
                // as unexpected statuses.
                completion(Pair(null, AppError.GENERAL))
            }
        })
    }
}
