/*
 * Wraps the comment endpoints of the shared APIService held by MyApplication, enqueuing each
 * Retrofit call asynchronously and reporting back through a completion that takes a Pair of
 * payload and AppError. A successful response puts the payload in the first slot with null error.
 * A rejected response or a transport failure gives null payload and AppError.GENERAL, with the
 * status or throwable dropped. No state is kept between calls besides the service reference, so
 * methods can be called in any order.
 */
package me.pridafen.objects.comment

import me.pridafen.models.ApiData
import me.pridafen.objects.error.AppError
import me.pridafen.services.APIService
import me.pridafen.services.MyApplication

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommentRemote {
    private val apiService: APIService

    init {
        // Read once at construction, so MyApplication.instance must already hold its apiService
        // when a CommentRemote is created.
        apiService = MyApplication.instance.apiService
    }

    fun reportComment(commentId: Int, completion: (Pair<Comment?, AppError?>) -> Unit) {
        apiService.reportComment(commentId).enqueue(object : Callback<ApiData<Comment>> {
            override fun onResponse(call: Call<ApiData<Comment>>, response: Response<ApiData<Comment>>) {
                // Unlike the other methods, this accepts any 2xx status and uses safe calls, so an
                // empty body yields (null, null) instead of throwing.
                if (response.isSuccessful) {
                    completion(Pair(response.body()?.data, null))
                } else {
                    completion(Pair(null, AppError.GENERAL))
                }
            }

            override fun onFailure(call: Call<ApiData<Comment>>, t: Throwable) {
                // Retrofit calls onFailure for network errors and for exceptions while building
                // the request or converting the body; all of them map to the same error here.
                completion(Pair(null, AppError.GENERAL))
            }
        })
    }

    /**
     * An HTTP 200 reaches completion unwrapping two ApiData levels; other statuses and failures
     * give AppError.GENERAL.
     */
    operator fun get(
        articleId: Int,
        params: Map<String, String>? = null,
        completion: (Pair<List<Comment>?, AppError?>) -> Unit
    ) {
        apiService.getComments(articleId, params).enqueue(object : Callback<ApiData<Comments>> {
            override fun onResponse(call: Call<ApiData<Comments>>, response: Response<ApiData<Comments>>) {
                // Only an exact 200 counts; a 201 or 204 is reported as AppError.GENERAL.
                if (response.code() == 200) {
                    // Each !! throws inside onResponse if the body or its data is null, so
                    // completion is never called in that case.
                    completion(Pair(response.body()!!.data!!.data, null))
                } else {
                    completion(Pair(null, AppError.GENERAL))
                }
            }

            override fun onFailure(call: Call<ApiData<Comments>>, t: Throwable) {
                completion(Pair(null, AppError.GENERAL))
            }
        })
    }

    /**
     * Same contract as get; a 200 with a missing body throws.
     */
    fun getReplies(
        commentId: Int,
        params: Map<String, String>? = null,
        completion: (Pair<List<Comment>?, AppError?>) -> Unit
    ) {
        apiService.getReplies(commentId, params).enqueue(object : Callback<ApiData<Comments>> {
            override fun onResponse(call: Call<ApiData<Comments>>, response: Response<ApiData<Comments>>) {
                if (response.code() == 200) {
                    completion(Pair(response.body()!!.data!!.data, null))
                } else {
                    completion(Pair(null, AppError.GENERAL))
                }
            }

            override fun onFailure(call: Call<ApiData<Comments>>, t: Throwable) {
                completion(Pair(null, AppError.GENERAL))
            }
        })
    }

    /**
     * parentID set makes this a reply; a status other than 200 gives AppError.GENERAL.
     */
    fun createComment(
        articleID: Int,
        content: String,
        userName: String,
        parentID: Int? = null,
        extendedFields: String? = null,
        completion: (Pair<Comment?, AppError?>) -> Unit
    ) {
        // parentID and extendedFields are handed to the service unchanged, including when they are
        // null.
        apiService.createComment(articleID, content, userName, parentID, extendedFields).enqueue(object : Callback<ApiData<Comment>> {
            override fun onResponse(call: Call<ApiData<Comment>>, response: Response<ApiData<Comment>>) {
                if (response.code() == 200) {
                    completion(Pair(response.body()!!.data, null))
                } else {
                    completion(Pair(null, AppError.GENERAL))
                }
            }

            override fun onFailure(call: Call<ApiData<Comment>>, t: Throwable) {
                completion(Pair(null, AppError.GENERAL))
            }
        })
    }

    fun createReaction(
        commentID: Int,
        reaction: CommentReaction,
        extendedFields: String? = null,
        completion: (Pair<Comment?, AppError?>) -> Unit
    ) {
        // The direction comes from isLike alone: a reaction with like 0, or any value other than
        // 1, is sent as "dislike", whatever dislike holds. The reaction's comment_id is not read;
        // commentID picks the target.
        apiService.createReaction(commentID, if (reaction.isLike) "like" else "dislike", extendedFields).enqueue(object : Callback<ApiData<Comment>> {
            override fun onResponse(call: Call<ApiData<Comment>>, response: Response<ApiData<Comment>>) {
                if (response.code() == 200) {
                    // completion receives the Comment from the server's response, not a locally
                    // changed copy, so callers should replace their item with it.
                    completion(Pair(response.body()!!.data, null))
                } else {
                    completion(Pair(null, AppError.GENERAL))
                }
            }

            override fun onFailure(call: Call<ApiData<Comment>>, t: Throwable) {
                completion(Pair(null, AppError.GENERAL))
            }
        })

    }

    /**
     * Other statuses than 200 and failures give AppError.GENERAL.
     */
    fun destroyReaction(
        commentId: Int,
        extendedFields: String? = null,
        completion: (Pair<Comment?, AppError?>) -> Unit
    ) {
        // No reaction type is sent; the comment id and extended fields are all the request
        // carries.
        apiService.destroyReaction(commentId, extendedFields).enqueue(object : Callback<ApiData<Comment>> {
            override fun onResponse(call: Call<ApiData<Comment>>, response: Response<ApiData<Comment>>) {

                if (response.code() == 200) {
                    completion(Pair(response.body()!!.data, null))
                } else {
                    completion(Pair(null, AppError.GENERAL))
                }
            }

            override fun onFailure(call: Call<ApiData<Comment>>, t: Throwable) {
                completion(Pair(null, AppError.GENERAL))
            }
        })
    }
}
