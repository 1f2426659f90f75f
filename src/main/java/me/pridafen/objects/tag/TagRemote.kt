/*
 * Fetches one tag by slug through the shared Retrofit API service and passes the outcome to a
 * completion callback as a tag and error pair. The request is enqueued asynchronously. A 200
 * unwraps the tag from the data field of the ApiData envelope. HTTP failures and transport errors
 * are mapped onto AppError values instead of being thrown to the caller.
 */
package me.pridafen.objects.tag

import me.pridafen.models.ApiData
import me.pridafen.objects.error.AppError
import me.pridafen.services.APIService
import me.pridafen.services.MyApplication
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TagRemote  {

    private val apiService: APIService = MyApplication.instance.apiService


    fun getTag(slug: String, extendedFields: String = "", completion: (Pair<Tag?, AppError?>)->Unit)  {
        val call = apiService.getTag(slug, extendedFields)

        call.enqueue(object : Callback<ApiData<Tag>> {
            override fun onResponse(call: Call<ApiData<Tag>>, response: Response<ApiData<Tag>>?) {

                // 404 reports NOT_FOUND and any other failing status GENERAL.
                when (response!!.code()) {
                    200 -> {
                        val data = response.body()!!.data
                        completion(Pair(data, null))
                    }
                    404 -> {
                        completion(Pair(null, AppError.NOT_FOUND))
                    }
                    else -> completion(Pair(null, AppError.GENERAL))
                }
            }

            // Network and conversion failures pass no detail to the caller, because only GENERAL
            // is reported.
            override fun onFailure(call: Call<ApiData<Tag>>, t: Throwable?) {
                completion(Pair(null, AppError.GENERAL))
            }

        })

    }

}
