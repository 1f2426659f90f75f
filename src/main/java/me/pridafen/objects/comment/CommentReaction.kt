/*
 * Records one user's reaction to one comment; a flag counts as set only when exactly 1.
 */
package me.pridafen.objects.comment

class CommentReaction(var comment_id: Int,
                      var user_id: Int,
                      var like: Int = 0,
                      var dislike: Int = 0) {

    val isLike: Boolean get() = like == 1

    val isDislike: Boolean get() = dislike == 1
}
