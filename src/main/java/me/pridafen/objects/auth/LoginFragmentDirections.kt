/*
 * Builds the NavDirections for the actions that leave the login screen. Callers use the companion
 * factories, which wrap private data classes holding each action's id and arguments. The arguments
 * Bundle is rebuilt each time the property is read. The article and comment factories pass
 * straight through to the global NavGraphDirections actions.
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

class LoginFragmentDirections private constructor() {
  private data class SuccessfulLogin(val navigationAction: AppAction) : NavDirections {
    override val actionId: Int = R.id.successfulLogin

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Picks the Bundle method by checking at runtime whether AppAction is Parcelable or
        // Serializable. If it is neither, the exception is raised when the arguments are read, not
        // when the directions object is created.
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

  private data class ActivateAccount(val password: String?=null) : NavDirections {
    override val actionId: Int = R.id.activateAccount

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // A null password is stored under the "password" key as null.
        result.putString("password", this.password)
        return result
      }
  }

  companion object {
    public fun successfulLogin(navigationAction: AppAction): NavDirections =
        LoginFragmentDirections.SuccessfulLogin(navigationAction)

    public fun activateAccount(password: String? = null): NavDirections =
        LoginFragmentDirections.ActivateAccount(password)

    /**
     * These two are not login-specific actions. They reuse the global graph actions with the same
     * defaults.
     */
    public fun actionViewArticles(sourceType: ArticlesFragment.SourceType = ArticlesFragment.SourceType.CATEGORY,
        slug: String? = null, articlesViewModelMode: ArticlesViewModelMode =
        ArticlesViewModelMode.LANDING_PAGE): NavDirections =
        NavGraphDirections.actionViewArticles(sourceType, slug, articlesViewModelMode)

    public fun actionViewComments(articleID: Int, commentsCount: Int = 0, articleTitle: String,
        articleImage: String): NavDirections =
        NavGraphDirections.actionViewComments(articleID, commentsCount, articleTitle, articleImage)
  }
}
