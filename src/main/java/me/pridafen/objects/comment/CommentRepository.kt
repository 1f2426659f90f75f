/*
 * Every comment request goes through a connectivity gate. Each method first asks NetManager
 * whether the device is online. If it is not, the method calls the completion at once with a null
 * result and AppError.INTERNET and makes no request. Otherwise it passes its arguments unchanged
 * to the CommentRemote instance and returns the outcome through the same completion pair of value
 * and error.
 */
package me.pridafen.objects.comment

import me.pridafen.objects.error.AppError
import me.pridafen.services.NetManager

class CommentRepository {

    /**
     * One remote per repository, created with it; callers in this package build a new repository
     * for each request.
     */
    private val remote = CommentRemote()

    fun reportComment(commentId: Int, completion: (Pair<Comment?, AppError?>) -> Unit) {
        if (!NetManager.instance.isConnectedToInternet()) {
            // The early return keeps the remote from being called, so the completion runs exactly
            // once on this path.
            completion(Pair(null, AppError.INTERNET))
            return
        }

        remote.reportComment(commentId, completion)
    }

    /**
     * params go to the remote as given; null is passed through, not replaced by an empty map.
     */
    fun get(articleId: Int, params: MutableMap<String, String>? = null, completion: (Pair<List<Comment>?, AppError?>) -> Unit) {
        if (!NetManager.instance.isConnectedToInternet()) {
            completion(Pair(null, AppError.INTERNET))
            return
        }

        remote.get(articleId, params, completion)
    }

    fun getReplies(commentId: Int, params: MutableMap<String, String>? = null, completion: (Pair<List<Comment>?, AppError?>) -> Unit) {
        if (!NetManager.instance.isConnectedToInternet()) {
            completion(Pair(null, AppError.INTERNET))
            return
        }

        remote.getReplies(commentId, params, completion)
    }

    /**
     * extendedFields names extra fields the server should include on the returned comment.
     */
    fun createReaction(commentID: Int, reaction: CommentReaction, extendedFields: String? = null, completion: (Pair<Comment?, AppError?>) -> Unit) {
        if (!NetManager.instance.isConnectedToInternet()) {
            completion(Pair(null, AppError.INTERNET))
            return
        }

        remote.createReaction(commentID, reaction, extendedFields , completion)
    }

    fun destroyReaction(commentId: Int, extendedFields: String? = null, completion: (Pair<Comment?, AppError?>) -> Unit) {
        if (!NetManager.instance.isConnectedToInternet()) {
            completion(Pair(null, AppError.INTERNET))
            return
        }

        remote.destroyReaction(commentId, extendedFields, completion)
    }

    /**
     * parentID null makes a top-level comment; a value makes it a reply to that comment.
     */
    fun createComment(articleID: Int, content: String, userName: String, parentID: Int? = null, extendedFields: String? = null, completion: (Pair<Comment?, AppError?>) -> Unit) {
        if (!NetManager.instance.isConnectedToInternet()) {
            completion(Pair(null, AppError.INTERNET))
            return
        }

        remote.createComment(articleID, content, userName, parentID, extendedFields, completion)
    }

}
