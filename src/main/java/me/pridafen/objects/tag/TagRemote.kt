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

                // Only 200 and 404 call completion; any other status leaves the caller waiting
                // with no result.
                when (response!!.code()) {
                    200 -> {
                        // A 200 with an empty body would throw here, since body() is asserted
                        // non-null.
                        val data = response.body()!!.data
                        completion(Pair(data, null))
                    }
                    404 -> {
                        completion(Pair(null, AppError.NOT_FOUND))
                    }
                }
            }

            // Network failures never reach completion.
            override fun onFailure(call: Call<ApiData<Tag>>, t: Throwable?) {
            }

        })

    }

}
