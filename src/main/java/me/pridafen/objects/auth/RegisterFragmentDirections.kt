/*
 * Builds the navigation requests available from the registration screen. activateAccount wraps an
 * optional password in a private NavDirections whose bundle carries it under "password", and
 * goToLogin is a plain action with no arguments. The article and comment actions pass their
 * parameters and defaults straight through to NavGraphDirections. The private constructor leaves
 * the companion functions as the only entry points.
 */
package me.pridafen.objects.auth

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import me.pridafen.NavGraphDirections
import me.pridafen.R
import me.pridafen.objects.article.ArticlesFragment
import me.pridafen.objects.article.ArticlesViewModelMode

class RegisterFragmentDirections private constructor() {
  private data class ActivateAccount(
    val password: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.activateAccount

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // A null password is still stored under the key, so the target receives the key with a
        // null value.
        result.putString("password", this.password)
        return result
      }
  }

  companion object {
    fun activateAccount(password: String? = null): NavDirections =
      ActivateAccount(password)

    fun goToLogin(): NavDirections = ActionOnlyNavDirections(R.id.goToLogin)

    fun actionViewArticles(
      sourceType: ArticlesFragment.SourceType = ArticlesFragment.SourceType.CATEGORY,
      slug: String? = null,
      articlesViewModelMode: ArticlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE
    ): NavDirections = NavGraphDirections.actionViewArticles(sourceType, slug,
        articlesViewModelMode)

    fun actionViewComments(
      articleID: Int,
      commentsCount: Int = 0,
      articleTitle: String,
      articleImage: String
    ): NavDirections = NavGraphDirections.actionViewComments(articleID, commentsCount,
        articleTitle, articleImage)
  }
}
