/*
 * Builds the navigation actions that lead away from the forgot-password screen.
 * changePasswordRequested wraps an AppAction as the navigationAction argument, and the other two
 * factories hand their arguments to NavGraphDirections unchanged. The private constructor leaves
 * the companion functions as the only way to get these actions.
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

class ForgotPasswordFragmentDirections private constructor() {
  private data class ChangePasswordRequested(
    val navigationAction: AppAction
  ) : NavDirections {
    /**
     * Fixed destination id from the navigation resources, the same for every instance.
     */
    override val actionId: Int = R.id.changePasswordRequested

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle get() {
      val result = Bundle()
      // The branch is chosen each time arguments is read. A Parcelable AppAction is stored with
      // putParcelable, and an enum or other Serializable with putSerializable. Any other type
      // throws at that point.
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
    fun changePasswordRequested(navigationAction: AppAction): NavDirections =
        ChangePasswordRequested(navigationAction)

    /**
     * Called with no arguments, it asks for the CATEGORY source, a null slug and LANDING_PAGE
     * mode.
     */
    fun actionViewArticles(sourceType: ArticlesFragment.SourceType = ArticlesFragment.SourceType.CATEGORY, slug: String? = null,
      articlesViewModelMode: ArticlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE):
        NavDirections = NavGraphDirections.actionViewArticles(sourceType, slug,
        articlesViewModelMode)

    /**
     * Only commentsCount has a default, 0; the article id, title and image must be given.
     */
    fun actionViewComments(articleID: Int, commentsCount: Int = 0, articleTitle: String,
      articleImage: String): NavDirections = NavGraphDirections.actionViewComments(articleID,
        commentsCount, articleTitle, articleImage)
  }
}
