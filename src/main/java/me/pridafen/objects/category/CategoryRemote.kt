/*
 * Fetches a single category, a filtered set of categories, or the subscription categories from the
 * app's API service, using Retrofit's asynchronous enqueue. Each method reports its outcome
 * through the completion callback as a pair holding either the data or an AppError. A status of
 * 200 gives the parsed body. Any transport failure gives GENERAL. The two list methods hand back
 * the whole ApiData envelope, while getCategory unwraps it.
 */
package me.pridafen.objects.category

import me.pridafen.models.ApiData
import me.pridafen.objects.error.AppError
import me.pridafen.services.MyApplication
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CategoryRemote {

    /**
     * Read from the application singleton when the object is constructed, so
     * MyApplication.instance must already be set by then.
     */
    private val apiService = MyApplication.instance.apiService

    /**
     * The empty default for extendedFields is forwarded to the service unchanged.
     */
    fun getCategory(categorySlug: String, extendedFields: String = "", completion: (Pair<Category?, AppError?>) -> Unit) {

        val call = apiService.getCategory(categorySlug, extendedFields)
        call.enqueue(object : Callback<ApiData<Category>> {
            override fun onFailure(call: Call<ApiData<Category>>, t: Throwable?) {
                // The throwable is discarded, so timeouts and parse failures both surface as
                // GENERAL.
                completion(Pair(null, AppError.GENERAL))
            }

            override fun onResponse(call: Call<ApiData<Category>>, response: Response<ApiData<Category>>?) {
                // 404 is NOT_FOUND; any other failing status is GENERAL.
                when (response!!.code()) {

                    200 -> {
                        // Only the inner data is passed on here, so the caller receives a Category
                        // rather than an ApiData wrapper.
                        val data = response.body()!!.data
                        completion(Pair(data, null))
                    }

                    404 -> {
                        completion(Pair(null, AppError.NOT_FOUND))
                    }

                    else -> completion(Pair(null, AppError.GENERAL))
                }
            }

        })

    }

    fun getCategories(
        extendedFields: String = "",
        params: Map<String, String>? = null,
        completion: (Pair<ApiData<Categories>?, AppError?>) -> Unit
    ) {

        // A null params map is passed straight through to the service method.
        val call = apiService.allCategories(extendedFields, params)
        call.enqueue(object : Callback<ApiData<Categories>> {
            override fun onFailure(call: Call<ApiData<Categories>>, t: Throwable?) {
                completion(Pair(null, AppError.GENERAL))
            }

            override fun onResponse(call: Call<ApiData<Categories>>, response: Response<ApiData<Categories>>?) {
                when (response!!.code()) {

                    200 -> {
                        // The whole envelope is handed on, and CategoryRepository digs out the
                        // list from it.
                        val data = response.body()!!
                        completion(Pair(data, null))
                    }

                    404 -> {
                        completion(Pair(null, AppError.NOT_FOUND))
                    }

                    else -> completion(Pair(null, AppError.GENERAL))
                }
            }

        })

    }

    fun getSubscriptionCategories(completion: (Pair<ApiData<Categories>?, AppError?>) -> Unit) {

        val call = apiService.getSubscriptionCategories()
        call.enqueue(object : Callback<ApiData<Categories>> {
            // Unlike the other two callbacks, this one declares non-null parameters, so response
            // is used without a null assertion.
            override fun onFailure(call: Call<ApiData<Categories>>, t: Throwable) {
                completion(Pair(null, AppError.GENERAL))
            }

            override fun onResponse(call: Call<ApiData<Categories>>, response: Response<ApiData<Categories>>) {
                when (response.code()) {

                    200 -> {
                        val data = response.body()!!
                        completion(Pair(data, null))
                    }

                    404 -> {
                        completion(Pair(null, AppError.NOT_FOUND))
                    }

                    else -> completion(Pair(null, AppError.GENERAL))
                }
            }

        })

    }
}
