/*
 * Builds the two navigation actions that open the articles list and the comments screen. Each
 * action pairs an action id with an argument bundle. Callers get them from the companion
 * factories, which hide the private data classes behind the NavDirections interface. The
 * navigation controller then reads actionId and arguments from the returned object. The keys
 * written here, such as "sourceType", "slug" and "articleID", are the names under which the values
 * are stored.
 */
package me.pridafen

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import java.io.Serializable

import me.pridafen.objects.article.ArticlesFragment
import me.pridafen.objects.article.ArticlesViewModelMode

/**
 * The constructor is private, so the class is never instantiated and only its companion factories
 * are used.
 */
class NavGraphDirections private constructor() {

  public companion object {
    /**
     * Every parameter has a default, so actionViewArticles() with no arguments gives a category
     * source, no slug and landing-page mode.
     */
    public fun actionViewArticles(
      sourceType: ArticlesFragment.SourceType = ArticlesFragment.SourceType.CATEGORY,
      slug: String? = null,
      articlesViewModelMode: ArticlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE,
    ): NavDirections = ActionViewArticles(sourceType, slug, articlesViewModelMode)

    /**
     * commentsCount defaults to 0 but sits between required parameters, so a caller who skips it
     * must name the later ones, e.g. actionViewComments(articleID = 5, articleTitle = t,
     * articleImage = i).
     */
    public fun actionViewComments(
      articleID: Int,
      commentsCount: Int = 0,
      articleTitle: String,
      articleImage: String,
    ): NavDirections = ActionViewComments(articleID, commentsCount, articleTitle, articleImage)
  }

  /**
   * As a data class, two directions built from the same values compare equal.
   */
  private data class ActionViewArticles(
    public val sourceType: ArticlesFragment.SourceType = ArticlesFragment.SourceType.CATEGORY,
    public val slug: String? = null,
    public val articlesViewModelMode: ArticlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_view_articles

    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        // The type check picks the Bundle writer at runtime, and Parcelable is preferred when both
        // apply; if the type is neither, no "sourceType" entry is written.
        if (Parcelable::class.java.isAssignableFrom(ArticlesFragment.SourceType::class.java)) {
          result.putParcelable("sourceType", this.sourceType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ArticlesFragment.SourceType::class.java)) {
          result.putSerializable("sourceType", this.sourceType as Serializable)
        }
        // A null slug is still stored, as a null string under "slug".
        result.putString("slug", this.slug)
        if (Parcelable::class.java.isAssignableFrom(ArticlesViewModelMode::class.java)) {
          result.putParcelable("articlesViewModelMode", this.articlesViewModelMode as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ArticlesViewModelMode::class.java)) {
          result.putSerializable("articlesViewModelMode", this.articlesViewModelMode as Serializable)
        }
        return result
      }
  }

  private data class ActionViewComments(
    public val articleID: Int,
    public val commentsCount: Int = 0,
    public val articleTitle: String,
    public val articleImage: String,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_view_comments

    /**
     * A new Bundle is built on every read, so changing one returned bundle does not affect later
     * reads.
     */
    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        result.putInt("articleID", this.articleID)
        result.putInt("commentsCount", this.commentsCount)
        result.putString("articleTitle", this.articleTitle)
        result.putString("articleImage", this.articleImage)
        return result
      }
  }
}
