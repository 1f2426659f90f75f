/*
 * Fetches a landing page through the app-wide APIService and reports it to a callback as a pair of
 * page and error. Retrofit's enqueue runs the request asynchronously, and the callback receives
 * either the unwrapped landing page or AppError.GENERAL.
 */
package me.pridafen.objects.landingPage

import me.pridafen.models.ApiData
import me.pridafen.objects.error.AppError
import me.pridafen.objects.page.Page
import me.pridafen.services.APIService
import me.pridafen.services.MyApplication
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LandingPageRemote {

    /**
     * Read when the object is built, so MyApplication.instance must already be set by then.
     */
    private val apiService: APIService = MyApplication.instance.apiService

    /**
     * A response that succeeds with a non-null data body gives its landing page; failures, error
     * responses and a missing data body give AppError.GENERAL.
     */
    fun getSlimLandingPage(extendedFields: String? = null, completion: (Pair<LandingPage?, AppError?>) -> Unit) {
        apiService.getSlimLandingPage(extendedFields).enqueue(object : Callback<ApiData<Page>> {
            override fun onFailure(call: Call<ApiData<Page>>, t: Throwable) {
                completion(Pair(null, AppError.GENERAL))
            }

            override fun onResponse(call: Call<ApiData<Page>>, response: Response<ApiData<Page>>) {
                if (response.isSuccessful) response.body()!!.data?.let {
                    completion(Pair(it.landing_page, null))
                    // Returning here keeps the general error below from being reported as well, so
                    // completion runs once.
                    return
                }
                completion(Pair(null, AppError.GENERAL))
            }
        })
    }

}
