/*
 * Provides navigation actions from the interests screen, and each one hands its arguments
 * unchanged to the matching global action in NavGraphDirections.
 */
package me.pridafen.objects.profile

import androidx.navigation.NavDirections
import me.pridafen.NavGraphDirections
import me.pridafen.objects.article.ArticlesFragment
import me.pridafen.objects.article.ArticlesViewModelMode

/**
 * The private constructor leaves the companion functions as the only entry points.
 */
class InterestsFragmentDirections private constructor() {
    companion object {
        /**
         * The defaults open the category article list in landing-page mode with no slug.
         */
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
