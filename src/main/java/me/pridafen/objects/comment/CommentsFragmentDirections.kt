/*
 * Builds the NavDirections values used to navigate away from the comments screen. The constructor
 * is private, so the companion object is the only entry point. Two of its factories delegate to
 * NavGraphDirections for global actions, and one wraps a bare action id. The last one builds a
 * private data class whose arguments getter packs every field into a Bundle under fixed string
 * keys.
 */
package me.pridafen.objects.comment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import me.pridafen.NavGraphDirections
import me.pridafen.R
import me.pridafen.objects.article.ArticlesFragment
import me.pridafen.objects.article.ArticlesViewModelMode

class CommentsFragmentDirections private constructor() {
  /**
   * Because this is a data class, two instances built from the same values compare equal. Null
   * strings are written to the Bundle as null entries rather than left out.
   */
  private data class ActionCommentsFragmentToCreateCommentFragment(
    public val userName: String? = null,
    public val tag: String? = null,
    public val parentID: Int = -1,
    public val articleID: Int,
    public val articleImage: String,
    public val articleTitle: String,
    public val parentBody: String? = null,
    public val parentUsername: String? = null
  ) : NavDirections {
    public override val actionId: Int = R.id.action_commentsFragment_to_createCommentFragment

    public override val arguments: Bundle
      get() {
        // A fresh Bundle is built on each read, so changing one returned Bundle does not affect
        // later reads.
        val result = Bundle()
        result.putString("userName", this.userName)
        result.putString("tag", this.tag)
        // When no parent is passed, parentID keeps its default of -1, and -1 is stored like any
        // other int.
        result.putInt("parentID", this.parentID)
        result.putInt("articleID", this.articleID)
        result.putString("articleImage", this.articleImage)
        result.putString("articleTitle", this.articleTitle)
        result.putString("parentBody", this.parentBody)
        result.putString("parentUsername", this.parentUsername)
        return result
      }
  }

  public companion object {
    public fun actionViewComments(
      articleID: Int,
      commentsCount: Int = 0,
      articleTitle: String,
      articleImage: String,
    ): NavDirections = NavGraphDirections.actionViewComments(articleID, commentsCount,
        articleTitle, articleImage)

    public fun actionViewArticles(
      sourceType: ArticlesFragment.SourceType = ArticlesFragment.SourceType.CATEGORY,
      slug: String? = null,
      articlesViewModelMode: ArticlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE,
    ): NavDirections = NavGraphDirections.actionViewArticles(sourceType, slug,
        articlesViewModelMode)

    /**
     * This action carries no arguments, only its action id.
     */
    public fun actionCommentsFragmentToAuthSelectionFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_commentsFragment_to_authSelectionFragment)

    /**
     * The parameters are passed positionally, so their order must match the private class's
     * constructor order.
     */
    public fun actionCommentsFragmentToCreateCommentFragment(
      userName: String? = null,
      tag: String? = null,
      parentID: Int = -1,
      articleID: Int,
      articleImage: String,
      articleTitle: String,
      parentBody: String? = null,
      parentUsername: String? = null,
    ): NavDirections = ActionCommentsFragmentToCreateCommentFragment(
        userName, tag, parentID, articleID,
      articleImage, articleTitle, parentBody, parentUsername)
  }
}
