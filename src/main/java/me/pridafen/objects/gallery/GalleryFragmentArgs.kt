/*
 * Holds the two navigation arguments GalleryFragment receives, the article title and slug.
 * Converts them to and from a Bundle under matching string keys.
 */
package me.pridafen.objects.gallery

import android.os.Bundle

import androidx.navigation.NavArgs

data class GalleryFragmentArgs(
    val articleTitle: String
, val articleSlug: String
) : NavArgs {
    /**
     * These keys must match the ones fromBundle reads, so a round trip yields an equal object.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("articleTitle", this.articleTitle)
        result.putString("articleSlug", this.articleSlug)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): GalleryFragmentArgs {
            // Sets the bundle's class loader to this class's loader before any value is read.
            bundle.classLoader = GalleryFragmentArgs::class.java.classLoader
            val __articleTitle : String?
            if (bundle.containsKey("articleTitle")) {
                __articleTitle = bundle.getString("articleTitle")
                if (__articleTitle == null) {
                    throw IllegalArgumentException("Argument \"articleTitle\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"articleTitle\" is missing and does not have an android:defaultValue")
            }
            val __articleSlug : String?
            if (bundle.containsKey("articleSlug")) {
                __articleSlug = bundle.getString("articleSlug")
                if (__articleSlug == null) {
                    throw IllegalArgumentException("Argument \"articleSlug\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"articleSlug\" is missing and does not have an android:defaultValue")
            }
            return GalleryFragmentArgs(__articleTitle, __articleSlug)
        }
    }
}
