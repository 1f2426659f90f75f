/*
 * Carries the nullable article slug a fragment receives, written to a Bundle by toBundle and read
 * back by fromBundle under the same "articleSlug" key.
 */
package me.pridafen.objects.article

import android.os.Bundle
import androidx.navigation.NavArgs

data class ArticleFragmentArgs(
  val articleSlug: String?
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("articleSlug", this.articleSlug)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ArticleFragmentArgs {
      bundle.setClassLoader(ArticleFragmentArgs::class.java.classLoader)
      val __articleSlug : String?
      if (bundle.containsKey("articleSlug")) {
        __articleSlug = bundle.getString("articleSlug")
      } else {
        throw IllegalArgumentException("Required argument \"articleSlug\" is missing and does not have an android:defaultValue")
      }
      return ArticleFragmentArgs(__articleSlug)
    }
  }
}
