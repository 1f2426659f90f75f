/*
 * Builds navigation actions from the saved-articles screen. One is a local action that carries an
 * article slug, and two pass straight through to the global actions in NavGraphDirections.
 */
package me.pridafen.objects.profile

import android.os.Bundle
import androidx.navigation.NavDirections
import me.pridafen.NavGraphDirections
import me.pridafen.R
import me.pridafen.objects.article.ArticlesFragment
import me.pridafen.objects.article.ArticlesViewModelMode

class SavedArticlesFragmentDirections private constructor() {
    /**
     * Because this is a data class, two instances with the same slug compare equal.
     */
    private data class GoToSavedArticle(val articleSlug: String?) : NavDirections {
        override val actionId: Int = R.id.goToSavedArticle

        /**
         * A new Bundle is built on each read, and a null slug is stored as a null string under the
         * articleSlug key.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            result.putString("articleSlug", this.articleSlug)
            return result
        }
    }
    companion object {
        /**
         * Returns the private action type as NavDirections, so callers see only its id and
         * arguments.
         */
        fun goToSavedArticle(articleSlug: String?): NavDirections =
            GoToSavedArticle(
                articleSlug
            )
        fun actionViewArticles(
            sourceType: ArticlesFragment.SourceType = ArticlesFragment.SourceType.CATEGORY,
            slug: String? = null,
            articlesViewModelMode: ArticlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE
        ): NavDirections {
            return NavGraphDirections.actionViewArticles(sourceType, slug, articlesViewModelMode)
        }

        fun actionViewComments(
            articleID: Int,
            commentsCount: Int = 0,
            articleTitle: String,
            articleImage: String
        ): NavDirections {
            return NavGraphDirections.actionViewComments(articleID, commentsCount, articleTitle, articleImage)
        }
    }
}
