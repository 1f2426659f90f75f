/*
 * Builds navigation actions from the search screen by passing the same arguments straight through
 * to NavGraphDirections.
 */
package me.pridafen.objects.search

import androidx.navigation.NavDirections
import me.pridafen.NavGraphDirections
import me.pridafen.objects.article.ArticlesFragment
import me.pridafen.objects.article.ArticlesViewModelMode

class SearchFragmentDirections private constructor() {
    companion object {
        /**
         * By default this opens the category source with no slug in LANDING_PAGE mode.
         */
        fun actionViewArticles(sourceType: ArticlesFragment.SourceType = ArticlesFragment.SourceType.CATEGORY,
                slug: String? = null,
                articlesViewModelMode: ArticlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE):
                NavDirections = NavGraphDirections.actionViewArticles(sourceType, slug,
                articlesViewModelMode)

        /**
         * commentsCount defaults to 0; the article ID, title and image must always be given.
         */
        fun actionViewComments(articleID: Int, commentsCount: Int = 0, articleTitle: String,
                articleImage: String): NavDirections = NavGraphDirections.actionViewComments(articleID,
                commentsCount, articleTitle, articleImage)
    }
}
