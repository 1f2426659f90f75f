/*
 * Navigation arguments for ArticlesFragment, written to and read from a Bundle under the keys
 * "sourceType", "slug" and "articlesViewModelMode". toBundle stores each of the two typed values
 * as Parcelable or Serializable, depending on which interface its class implements. fromBundle
 * reads them back and uses CATEGORY, null and LANDING_PAGE when a key is absent.
 */
package me.pridafen.objects.article

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import java.io.Serializable

import me.pridafen.objects.article.ArticlesFragment.SourceType

data class ArticlesFragmentArgs(
    val sourceType: SourceType = SourceType.CATEGORY,
    val slug: String? = null,
    val articlesViewModelMode: ArticlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // If SourceType implements neither interface, no "sourceType" entry is written, and
        // fromBundle later falls back to CATEGORY.
        if (Parcelable::class.java.isAssignableFrom(SourceType::class.java)) {
            result.putParcelable("sourceType", this.sourceType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SourceType::class.java)) {
            result.putSerializable("sourceType", this.sourceType as Serializable)
        }
        // A null slug still stores the key, and fromBundle then reads back null.
        result.putString("slug", this.slug)
        if (Parcelable::class.java.isAssignableFrom(ArticlesViewModelMode::class.java)) {
            result.putParcelable("articlesViewModelMode",
                    this.articlesViewModelMode as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ArticlesViewModelMode::class.java)) {
            result.putSerializable("articlesViewModelMode",
                    this.articlesViewModelMode as Serializable)
        }
        return result
    }


    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ArticlesFragmentArgs {
            // Sets the class loader so that values of this app's own classes can be unmarshalled
            // from the bundle.
            bundle.classLoader = ArticlesFragmentArgs::class.java.classLoader
            val __sourceType : SourceType
            if (bundle.containsKey("sourceType")) {
                if (Parcelable::class.java.isAssignableFrom(SourceType::class.java) ||
                        Serializable::class.java.isAssignableFrom(SourceType::class.java)) {
                    // A present key holding null throws, while an absent key gives CATEGORY: a
                    // bundle with "sourceType" mapped to null throws IllegalArgumentException.
                    __sourceType = bundle.get("sourceType") as SourceType? ?: throw
                            IllegalArgumentException("Argument \"sourceType\" is marked as non-null but was passed a null value.")
                } else {
                    // Reached only when the key is present and the type is neither Parcelable nor
                    // Serializable.
                    throw UnsupportedOperationException(SourceType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __sourceType = SourceType.CATEGORY
            }
            val __slug : String?
            if (bundle.containsKey("slug")) {
                __slug = bundle.getString("slug")
            } else {
                __slug = null
            }
            val __articlesViewModelMode : ArticlesViewModelMode
            if (bundle.containsKey("articlesViewModelMode")) {
                if (Parcelable::class.java.isAssignableFrom(ArticlesViewModelMode::class.java) ||
                        Serializable::class.java.isAssignableFrom(ArticlesViewModelMode::class.java)) {
                    // Same rule as sourceType: a present key with a null value throws, and an
                    // absent key gives LANDING_PAGE.
                    __articlesViewModelMode = bundle.get("articlesViewModelMode") as ArticlesViewModelMode? ?: throw
                            IllegalArgumentException("Argument \"articlesViewModelMode\" is marked as non-null but was passed a null value.")
                } else {
                    throw UnsupportedOperationException(ArticlesViewModelMode::class.java.name
                            + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __articlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE
            }
            return ArticlesFragmentArgs(__sourceType, __slug, __articlesViewModelMode)
        }
    }
}
