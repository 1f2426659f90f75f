/*
 * Holds one comment as Gson fills it through the SerializedName keys, including its parent, a
 * wrapped page of replies, its creator and the current user's reaction. userLiked and userDisliked
 * check that stored reaction against the signed-in user from MyApplication, and equality depends
 * on id alone.
 */
package me.pridafen.objects.comment

import com.google.gson.annotations.SerializedName

import me.pridafen.models.ApiData
import me.pridafen.objects.user.User
import me.pridafen.services.MyApplication

class Comment {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("article_id")
    var article_id: Int = 0
    @SerializedName("parent_id")
    var parent_id: Int = 0
    @SerializedName("parent")
    var parent: Comment? = null
    @SerializedName("replies_count")
    var replies_count: Int = 0
    @SerializedName("replies")
    var replies: ApiData<List<Comment>>? = null
    @SerializedName("creator_id")
    var creator_id: Int = 0
    @SerializedName("creator")
    var creator: User? = null
    @SerializedName("likes")
    var likes: Int = 0
    @SerializedName("dislikes")
    var dislikes: Int = 0
    @SerializedName("level")
    var level: Int = 0
    @SerializedName("user_reaction")
    var user_reaction: CommentReaction? = null
    @SerializedName("user_name")
    var user_name: String = ""
    @SerializedName("avatarColor")
    var avatarColor: Int = 0
    @SerializedName("content")
    var content: String = ""
    @SerializedName("status")
    var status: String = ""
    @SerializedName("created_at")
    var created_at: String = ""

    @SerializedName("visible_replies")
    var visible_replies: Boolean = false

    @SerializedName("firstTime")
    var firstTime: Boolean = true

    fun userLiked(): Boolean {
        val user = MyApplication.instance.user
        // With no signed-in user the ID falls back to 0, so a reaction then matches only if its
        // user_id is also 0.
        val userID = user?.id ?: 0

        user_reaction?.let {
            // Returns from userLiked from inside let; a null user_reaction skips the block and the
            // method answers false.
            return it.user_id == userID && it.like == 1
        }

        return false
    }

    fun userDisliked(): Boolean {
        val user = MyApplication.instance.user
        val userID = user?.id ?: 0

        user_reaction?.let {
            // Reads the dislike flag; a reaction can set like and dislike independently, so both
            // methods may answer true for the same comment.
            return it.user_id == userID && it.dislike == 1
        }

        return false
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        // Only ids are compared, so a copy with new counts or content equals the older instance
        // with the same id.
        return (other as Comment).id == id
    }
}
