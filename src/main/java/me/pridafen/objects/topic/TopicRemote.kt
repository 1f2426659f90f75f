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

                // Only 200 and 404 call completion; any other status code leaves the caller
                // waiting with no result.
                when (response.code()) {

                    // Assumes a 200 always carries a body; a null body would throw here instead of
                    // reaching completion.
                    200 -> completion(Pair(response.body()!!.data, null))

                    404 -> completion(Pair(null, AppError.NOT_FOUND))
                }
            }

            // Network failures never call completion, so callers get no error in that case.
            override fun onFailure(call: Call<ApiData<Topic>>, t: Throwable) {

            }
        })
    }
}
