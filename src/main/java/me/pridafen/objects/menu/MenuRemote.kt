/*
 * Fetches a menu for a chain through Retrofit's asynchronous enqueue and reports the result to
 * completion as a pair of a menu and an error. Only HTTP 200 counts as success, and any other
 * status or a transport failure gives AppError.GENERAL.
 */
package me.pridafen.objects.menu

import me.pridafen.models.ApiData
import me.pridafen.objects.error.AppError
import me.pridafen.services.APIService
import me.pridafen.services.MyApplication
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MenuRemote {
    private val apiService: APIService = MyApplication.instance.apiService

    /**
     * The default asks for nested items, but MenuRepository always passes its own value.
     */
    fun getMenu (chain: String, extendedFields: String = "menuitems.items.menuable", completion: (Pair<ApiMenu?, AppError?>) -> Unit) {
        val call: Call<ApiData<ApiMenu>> = apiService.getMenu(chain, extendedFields)
        call.enqueue(object : Callback<ApiData<ApiMenu>> {
            override fun onResponse(call: Call<ApiData<ApiMenu>>, response: Response<ApiData<ApiMenu>>) {
                if (response.code() == 200) {
                    val apiData = response.body()
                    val menu = apiData!!.data
                    completion(Pair(menu, null))
                } else {
                    completion(Pair(null, AppError.GENERAL))
                }
            }

            override fun onFailure(call: Call<ApiData<ApiMenu>>, t: Throwable) {
                completion(Pair(null, AppError.GENERAL))
            }
        })
    }
}
