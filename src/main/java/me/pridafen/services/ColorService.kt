package me.pridafen.services

import android.graphics.Color

import me.pridafen.objects.comment.Comment

class ColorService {

val colors = listOf(
    "#e3518f", "#ec92db", "#fd76e3", "#db40bd", "#9c27b0", "#673ab7", "#3f51b5", "#2496f4", "#07a9f4", "#00bcd4",
    "#009688", "#4daf51", "#8cc34a", "#bdcb33", "#ffc108", "#ff9901", "#c77d0f", "#d96755", "#c13636", "#e11717",
    "#860c0c", "#7a5548", "#9e9e9e", "#607e8b", "#3e5b67", "#24404c"
)

fun getRandomColorHex(): String {
    // Picks one entry uniformly; shuffling copies the whole list on each call.
    return colors.shuffled().take(1)[0]
}

/**
 * Order of precedence: the comment's own color, then its creator's, then the logged-in user's when
 * they wrote it, else a random color. A null comment uses the logged-in user's color or a random
 * one.
 */
fun getCommentAvatarColor(comment: Comment?): Int {
    //set avatar
    return if (comment != null) {
        //has avatar color attribute
        if (comment.avatarColor != 0) {
            comment.avatarColor
        //has creator (and not have avatar color attribute)
        } else if (comment.creator != null) {
            //parse color from creator attributes
            Color.parseColor(comment.creator!!.color)
        //has creator id which IS logged in user id
        } else if (MyApplication.instance.isLoggedIn() && comment.creator_id == MyApplication.instance.user!!.id) {
            //use logged in user color
            Color.parseColor(MyApplication.instance.user!!.color)
            } else {
            // Random on every call, so the same comment can show a different color each time it is
            // drawn.
            Color.parseColor(getRandomColorHex())
        }
    //do not have comment
    } else {
        //has logged in user
        if (MyApplication.instance.user != null) {
            //use logged in user avatar
            Color.parseColor(MyApplication.instance.user!!.color)
            //do not have logged in user
        } else {
            Color.parseColor(getRandomColorHex())
        }
    }
}

}
