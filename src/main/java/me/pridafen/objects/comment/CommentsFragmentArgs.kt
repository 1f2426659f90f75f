/*
 * Carries the arguments for the comments fragment through navigation: article ID, comment count,
 * title and image. toBundle writes all four under keys equal to the property names. fromBundle
 * reads them back with the same keys. It throws IllegalArgumentException when articleID,
 * articleTitle or articleImage is missing, or when a title or image is stored as null. A missing
 * commentsCount falls back to 0, the same default as the constructor.
 */
package me.pridafen.objects.comment

import android.os.Bundle
import androidx.navigation.NavArgs

data class CommentsFragmentArgs(
    val articleID: Int,
    val commentsCount: Int = 0,
    val articleTitle: String,
    val articleImage: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("articleID", this.articleID)
        result.putInt("commentsCount", this.commentsCount)
        result.putString("articleTitle", this.articleTitle)
        result.putString("articleImage", this.articleImage)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CommentsFragmentArgs {
            // The class loader is set on the bundle before any value is read from it.
            bundle.classLoader = CommentsFragmentArgs::class.java.classLoader
            val __articleID : Int
            // The containsKey check is needed because getInt returns 0 for a missing key, which
            // would hide a missing articleID.
            if (bundle.containsKey("articleID")) {
                __articleID = bundle.getInt("articleID")
            } else {
                throw IllegalArgumentException("Required argument \"articleID\" is missing and does not have an android:defaultValue")
            }
            val __commentsCount : Int
            if (bundle.containsKey("commentsCount")) {
                __commentsCount = bundle.getInt("commentsCount")
            } else {
                __commentsCount = 0
            }
            val __articleTitle : String?
            if (bundle.containsKey("articleTitle")) {
                __articleTitle = bundle.getString("articleTitle")
                // The key can be present with a null value; that is rejected because the property
                // is non-null.
                if (__articleTitle == null) {
                    throw IllegalArgumentException("Argument \"articleTitle\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"articleTitle\" is missing and does not have an android:defaultValue")
            }
            val __articleImage : String?
            if (bundle.containsKey("articleImage")) {
                __articleImage = bundle.getString("articleImage")
                if (__articleImage == null) {
                    throw IllegalArgumentException("Argument \"articleImage\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"articleImage\" is missing and does not have an android:defaultValue")
            }
            // Arguments follow the constructor order, so a bundle built by toBundle gives back an
            // equal object.
            return CommentsFragmentArgs(__articleID, __commentsCount, __articleTitle, __articleImage)
        }
    }
}
