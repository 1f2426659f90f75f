/*
 * Navigation actions reachable from the change-password screen; both companion functions pass
 * their arguments unchanged to NavGraphDirections and return its NavDirections. The private
 * constructor leaves the companion as the only way in.
 */
package me.pridafen.objects.user

import androidx.navigation.NavDirections
import me.pridafen.NavGraphDirections
import me.pridafen.objects.article.ArticlesFragment
import me.pridafen.objects.article.ArticlesViewModelMode

class ChangePasswordFragmentDirections private constructor() {
    companion object {
        fun actionViewArticles(
            sourceType: ArticlesFragment.SourceType = ArticlesFragment.SourceType.CATEGORY,
            slug: String? = null,
            articlesViewModelMode: ArticlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE
        ): NavDirections = NavGraphDirections.actionViewArticles(sourceType, slug, articlesViewModelMode)
        /**
         * commentsCount defaults to 0, while articleID, articleTitle and articleImage must be
         * given.
         */
        fun actionViewComments(
            articleID: Int,
            commentsCount: Int = 0,
            articleTitle: String,
            articleImage: String
        ): NavDirections = NavGraphDirections.actionViewComments(articleID, commentsCount, articleTitle, articleImage)
    }
}
