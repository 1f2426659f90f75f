/*
 * Guards each CategoryRemote call with a connectivity check. When NetManager reports no
 * connection, completion receives INTERNET right away, on the calling thread, and no request is
 * made. For the list calls, it turns the ApiData<Categories> envelope into a plain List<Category>
 * and passes remote errors on unchanged.
 */
package me.pridafen.objects.category

import me.pridafen.objects.error.AppError
import me.pridafen.services.NetManager

class CategoryRepository {

    private val remote = CategoryRemote()

    fun getCategory(categorySlug: String, extendedFields: String = "", completion: (Pair<Category?, AppError?>) -> Unit) {

        if (!NetManager.instance.isConnectedToInternet()) {
            completion(Pair(null, AppError.INTERNET))
            return
        }

        // Passed straight through because the remote already unwraps a single category.
        remote.getCategory(categorySlug, extendedFields, completion)

    }

    fun getCategories(extendedFields: String = "", params: Map<String, String>? = null,completion: (Pair<List<Category>?, AppError?>) -> Unit) {

        if (!NetManager.instance.isConnectedToInternet()) {
            completion(Pair(null, AppError.INTERNET))
            return
        }

        remote.getCategories(extendedFields, params) { (data, e) ->

            if (e != null) {
                completion(Pair(null, e))
                // The labelled return leaves only the lambda, which skips the unwrapping below.
                return@getCategories
            }

            // Steps from ApiData to Categories to the list itself, relying on a null error meaning
            // the remote saw a 200 response.
            val list = data!!.data!!.data

            completion(Pair(list, null))

        }

    }

    fun getSubscriptionCategories(completion: (Pair<List<Category>?, AppError?>) -> Unit) {

        if (!NetManager.instance.isConnectedToInternet()) {
            completion(Pair(null, AppError.INTERNET))
            return
        }

        remote.getSubscriptionCategories { (data, e) ->

            if (e != null) {
                completion(Pair(null, e))
                return@getSubscriptionCategories
            }

            val list = data!!.data!!.data

            completion(Pair(list, null))

        }

    }
}
