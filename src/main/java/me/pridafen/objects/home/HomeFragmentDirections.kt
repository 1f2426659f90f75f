/*
 * Builds NavDirections for leaving the home screen. One local action opens an article by slug, and
 * two helpers pass their arguments on to NavGraphDirections for the article list and comments
 * screens. The private constructor means callers can only use the companion factories.
 */
package me.pridafen.objects.home

import android.os.Bundle
import androidx.navigation.NavDirections
import me.pridafen.NavGraphDirections
import me.pridafen.R
import me.pridafen.objects.article.ArticlesFragment
import me.pridafen.objects.article.ArticlesViewModelMode

class HomeFragmentDirections private constructor() {
    private data class ViewHomeArticle(
        val articleSlug: String?
    ) : NavDirections {
        override val actionId: Int = R.id.viewHomeArticle

        /**
         * A fresh Bundle is built on each read, and a null slug is still stored under
         * "articleSlug".
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            result.putString("articleSlug", this.articleSlug)
            return result
        }
    }

    companion object {
        fun viewHomeArticle(articleSlug: String?): NavDirections =
            ViewHomeArticle(articleSlug)

        fun actionViewArticles(
            sourceType: ArticlesFragment.SourceType = ArticlesFragment.SourceType.CATEGORY,
            slug: String? = null,
            articlesViewModelMode: ArticlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE
        ): NavDirections = NavGraphDirections.actionViewArticles(sourceType, slug, articlesViewModelMode)

        /**
         * commentsCount defaults to 0 but comes before parameters without defaults, so callers
         * must use named arguments to rely on it.
         */
        fun actionViewComments(
            articleID: Int,
            commentsCount: Int = 0,
            articleTitle: String,
            articleImage: String
        ): NavDirections = NavGraphDirections.actionViewComments(articleID, commentsCount, articleTitle, articleImage)
    }
}
