/*
 * Fetches one page by slug through the application's shared API service and reduces every outcome
 * to a single callback carrying either the page or an error. The request runs asynchronously
 * through Retrofit's enqueue, so completion fires later, after getPage has returned, and callers
 * must not expect a result synchronously.
 */
package me.pridafen.objects.page

import me.pridafen.models.ApiData
import me.pridafen.objects.error.AppError
import me.pridafen.services.MyApplication

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PageRemote {
    private val apiService = MyApplication.instance.apiService

    /**
     * 404 reports NOT_FOUND; other failing codes and network failures report GENERAL.
     */
    fun getPage(slug: String, extendedFields: String = "", completion: (Pair<Page?,AppError?>)->Unit) {
        apiService
            .getPage(slug, extendedFields)
            .enqueue(object : Callback<ApiData<Page>> {
                override fun onResponse(call: Call<ApiData<Page>>?, response: Response<ApiData<Page>>?) {
                    when (response!!.code()) {
                        200 -> {
                            // On 200 the payload is unwrapped from the ApiData envelope's data
                            // field and cast to Page.
                            completion(Pair(response.body()!!.data as Page, null))
                        }
                        404 -> {
                            completion(Pair(null, AppError.NOT_FOUND))
                        }
                        else -> completion(Pair(null, AppError.GENERAL))
                    }
                }
                // Failures with no HTTP response at all land here and share the GENERAL error with
                // non-200, non-404 codes.
                override fun onFailure(call: Call<ApiData<Page>>?, t: Throwable?) {
                    completion(Pair(null, AppError.GENERAL))
                }
            })
    }
   
}
