/*
 * Builds navigation directions that lead away from the onboarding screen. goToHome wraps an
 * AppAction in a private data class that writes it into a bundle under the key navigationAction.
 * The other two factories pass their arguments and defaults straight to NavGraphDirections. The
 * constructor is private, so callers use only the companion functions.
 */
package me.pridafen.objects.onboarding

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import me.pridafen.NavGraphDirections
import me.pridafen.R
import me.pridafen.objects.article.ArticlesFragment
import me.pridafen.objects.article.ArticlesViewModelMode
import me.pridafen.services.AppAction

class OnboardingFragmentDirections private constructor() {
  private data class GoToHome(
    val navigationAction: AppAction
  ) : NavDirections {
    override val actionId: Int = R.id.goToHome

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle get() {
      val result = Bundle()
      // Parcelable is checked before Serializable, so a type that implements both is stored as
      // Parcelable. A Kotlin enum is Serializable, so it takes the second branch.
      if (Parcelable::class.java.isAssignableFrom(AppAction::class.java)) {
        result.putParcelable("navigationAction", this.navigationAction as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(AppAction::class.java)) {
        result.putSerializable("navigationAction", this.navigationAction as Serializable)
      } else {
        // This is reached only when AppAction implements neither interface, and it throws when
        // arguments is read rather than when the directions are built.
        throw UnsupportedOperationException(AppAction::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    /**
     * Callers see only NavDirections, because GoToHome stays private.
     */
    fun goToHome(navigationAction: AppAction): NavDirections = GoToHome(navigationAction)

    fun actionViewArticles(
      sourceType: ArticlesFragment.SourceType = ArticlesFragment.SourceType.CATEGORY,
      slug: String? = null,
      articlesViewModelMode: ArticlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE
    ): NavDirections = NavGraphDirections.actionViewArticles(sourceType, slug, articlesViewModelMode)

    fun actionViewComments(
      articleID: Int,
      commentsCount: Int = 0,
      articleTitle: String,
      articleImage: String
    ): NavDirections = NavGraphDirections.actionViewComments(articleID, commentsCount, articleTitle,
        articleImage)
  }
}
