/*
 * Gives the auth selection screen the graph-wide article and comment navigation actions,
 * delegating each to NavGraphDirections with the same arguments.
 */
package me.pridafen.objects.auth

import androidx.navigation.NavDirections
import me.pridafen.NavGraphDirections
import me.pridafen.objects.article.ArticlesFragment
import me.pridafen.objects.article.ArticlesViewModelMode

/**
 * The private constructor leaves the companion functions as the only entry point.
 */
class AuthSelectionFragmentDirections private constructor() {
    companion object {
        fun actionViewArticles(
            sourceType: ArticlesFragment.SourceType = ArticlesFragment.SourceType.CATEGORY,
            slug: String? = null,
            articlesViewModelMode: ArticlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE
        ): NavDirections {
            return NavGraphDirections.actionViewArticles(sourceType,slug,articlesViewModelMode)
        }
        
        /**
         * commentsCount defaults to 0, while articleID, articleTitle and articleImage must always
         * be given.
         */
        fun actionViewComments(
            articleID: Int,
            commentsCount: Int = 0,
            articleTitle: String,
            articleImage: String
        ): NavDirections {
            return NavGraphDirections.actionViewComments(articleID,commentsCount,articleTitle,articleImage)
        }
    }
    
}
