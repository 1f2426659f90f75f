/*
 * Builds the navigation directions leaving the account-activation screen. There is one private
 * direction type that carries an AppAction argument, plus two factories that forward to
 * NavGraphDirections with the same defaults. Callers use only the companion functions, since the
 * private constructor blocks instances.
 */
package me.pridafen.objects.auth

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import me.pridafen.NavGraphDirections
import me.pridafen.R
import me.pridafen.objects.article.ArticlesFragment
import me.pridafen.objects.article.ArticlesViewModelMode
import me.pridafen.services.AppAction

class ActivateAccountFragmentDirections private constructor() {
  private data class SuccessfulRegistration(
    val navigationAction: AppAction
  ) : NavDirections {
    override val actionId: Int = R.id.successfulRegistration

    override val arguments: Bundle get() {
      val result = Bundle()
      // The check is on the declared AppAction class, not on the runtime value, so it picks the
      // same branch every time. Parcelable is tried before Serializable. If neither applies, the
      // exception is thrown when arguments is read, not when the direction is built.
      if (Parcelable::class.java.isAssignableFrom(AppAction::class.java)) {
        result.putParcelable("navigationAction", this.navigationAction as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(AppAction::class.java)) {
        result.putSerializable("navigationAction", this.navigationAction as Serializable)
      } else {
        throw UnsupportedOperationException(AppAction::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    fun successfulRegistration(navigationAction: AppAction): NavDirections =
        SuccessfulRegistration(navigationAction)

    fun actionViewArticles(
      sourceType: ArticlesFragment.SourceType = ArticlesFragment.SourceType.CATEGORY,
      slug: String? = null,
      articlesViewModelMode: ArticlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE
    ): NavDirections = NavGraphDirections.actionViewArticles(sourceType, slug, articlesViewModelMode)

    /**
     * Because commentsCount has a default but comes before required parameters, a caller who
     * leaves it out must pass articleTitle and articleImage by name.
     */
    fun actionViewComments(
      articleID: Int,
      commentsCount: Int = 0,
      articleTitle: String,
      articleImage: String
    ): NavDirections = NavGraphDirections.actionViewComments(articleID, commentsCount, articleTitle,
        articleImage)
  }
}
