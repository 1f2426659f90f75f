/*
 * Shows a fixed list of articles as horizontal cards, each set to 40% of the screen width, with an
 * image size and placeholder chosen by the article's list layout type and loaded through Glide. A
 * tap on a card goes through one shared click listener, which reads the Article from the view's
 * tag set during binding and passes it to the optional listener. An article with is_live equal to
 * 1 gets one of two live markers. If the layout has a bullet view, an endless colour animator
 * pulses it; otherwise a coloured bullet is put in front of the title. The animator is kept on the
 * ViewHolder and cancelled on rebind and on recycle, so a reused card stops pulsing.
 */
package me.pridafen.objects.article

import android.animation.ValueAnimator
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import me.pridafen.R
import me.pridafen.helpers.DateUtils
import me.pridafen.objects.article.helpers.OnListFragmentInteractionListener
import me.pridafen.objects.image.ImageSizeEnum

class SimpleHorizontalArticlesRecyclerViewAdapter(
    private val mValues: List<Article>,
    private val mListener: OnListFragmentInteractionListener?
) :
    RecyclerView.Adapter<SimpleHorizontalArticlesRecyclerViewAdapter.ViewHolder>() {

    private val mOnClickListener: View.OnClickListener

    init {
        // One listener serves every card; it depends on the tag set at the end of
        // onBindViewHolder, and the cast throws if the tag is not an Article.
        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as Article

            mListener?.onListFragmentInteraction(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.article_list_item_type_f_layout, parent, false)

        val layoutParams = view.layoutParams

        val displaymetrics: DisplayMetrics = view.resources.displayMetrics
        val width = displaymetrics.widthPixels

        // The width comes from the display, not from the parent. On a screen 1080 px wide, each
        // card is 432 px wide whatever the RecyclerView's own width is.
        layoutParams.width = (width * 0.4).toInt()

        view.layoutParams = layoutParams

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        val itemView = holder.mView
        // Cancels any animator left from this holder's earlier binding before a new one may start;
        // otherwise the old animator keeps tinting the bullet of the reused row.
        holder.liveAnimator?.cancel()

        val title = itemView.findViewById<TextView>(R.id.articleListTitle)
        title.text = item.title

        val featuredImage = itemView.findViewById<ImageView>(R.id.articleListFeaturedImage)

        if (featuredImage != null) {
            featuredImage.visibility = View.VISIBLE

            // This default URL and the card A placeholder stay in use when list_layout_type
            // matches none of the six cases.
            var imageLink = item.getFeaturedImageUrl()
            var defaultImage: Int = R.drawable.gfx_placeholder_card_a

            when (item.list_layout_type) {
                ArticleListLayoutType.LIST_TYPE_A -> {
                    imageLink = item.getFeaturedImageUrl(ImageSizeEnum.TYPE_A)
                    defaultImage = R.drawable.gfx_placeholder_card_a
                }

                ArticleListLayoutType.LIST_TYPE_B -> {
                    imageLink = item.getFeaturedImageUrl(ImageSizeEnum.TYPE_B)
                    defaultImage = R.drawable.gfx_placeholder_card_b
                }

                ArticleListLayoutType.LIST_TYPE_C -> {
                    imageLink = item.getFeaturedImageUrl(ImageSizeEnum.TYPE_C)
                    defaultImage = R.drawable.gfx_placeholder_card_c
                }

                ArticleListLayoutType.LIST_TYPE_D -> {
                    imageLink = item.getFeaturedImageUrl(ImageSizeEnum.TYPE_D)
                    defaultImage = R.drawable.gfx_placeholder_card_d
                }

                ArticleListLayoutType.LIST_TYPE_E -> {
                    imageLink = item.getFeaturedImageUrl(ImageSizeEnum.TYPE_E)
                    defaultImage = R.drawable.gfx_placeholder_card_e
                }

                ArticleListLayoutType.LIST_TYPE_F -> {
                    imageLink = item.getFeaturedImageUrl(ImageSizeEnum.TYPE_F)
                    defaultImage = R.drawable.gfx_placeholder_card_f
                }

                else -> {}
            }

            // A null or blank URL loads the placeholder drawable directly. Otherwise that same
            // drawable shows while the image loads, when the model is null, and when the load
            // fails.
            if (imageLink.isNullOrBlank()) {
                Glide.with(itemView)
                    .load(defaultImage)
                    .centerCrop()
                    .into(featuredImage)
            } else {
                Glide.with(itemView)
                    .load(imageLink)
                    .placeholder(defaultImage)
                    .fallback(defaultImage)
                    .error(defaultImage)
                    .centerCrop()
                    .into(featuredImage)
            }

            // Clips the image to the view's outline, so the image follows the outline's shape.
            featuredImage.clipToOutline = true
        }

        val timeAgo = itemView.findViewById<TextView>(R.id.articleListTimeAgo)

        if (timeAgo != null) {
            timeAgo.text = DateUtils().toDateTime(item.published_at)
        }

        val liveIndicatorLayout =
            itemView.findViewById<ConstraintLayout>(R.id.articleListLiveIndicator)

        // If the layout has a bullet view, the bullet is animated; if not, the bullet becomes a
        // character in the title text.
        if (item.is_live == 1) {
            val liveIndicator = itemView.findViewById<ImageView>(R.id.articleLiveIndicatorBulletView)
            if (liveIndicator != null) {
                liveIndicatorLayout.visibility = View.VISIBLE
                // The bullet fades from merlot to white and back every 600 ms until the row is
                // rebound or recycled.
                val fadeAnimator = ValueAnimator.ofFloat(0f, 1f)
                fadeAnimator.duration = 600
                fadeAnimator.repeatCount = ValueAnimator.INFINITE
                // REVERSE makes the value run from 0 to 1 over 600 ms and then from 1 back to 0,
                // so one full pulse takes 1200 ms.
                fadeAnimator.repeatMode = ValueAnimator.REVERSE
                fadeAnimator.addUpdateListener { animation ->
                    val progress = animation.animatedValue as Float
                    // Progress 0 gives merlot, 1 gives white, and 0.5 gives the colour halfway
                    // between them.
                    val transitionColor = ColorUtils.blendARGB(
                        itemView.resources.getColor(R.color.merlot),
                        itemView.resources.getColor(R.color.white),
                        progress
                    )
                    liveIndicator.background.setTint(transitionColor)
                }
                // Kept so that the cancel at the start of binding and onViewRecycled can stop this
                // endless animator.
                holder.liveAnimator = fadeAnimator
                fadeAnimator.start()
            } else {
                // Replaces the plain title set above with a title that starts with a bullet and a
                // space.
                val text = "\u25cf " + item.title

                val spannable = SpannableString(text)
                val colorSpan =
                    ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.merlot))
                // The span runs from 0 to 1 with the end excluded, so it covers only the bullet
                // character; the title text keeps its normal colour and size.
                spannable.setSpan(colorSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val bulletSpan =
                    AbsoluteSizeSpan(itemView.resources.getDimensionPixelSize(R.dimen.text_size_medium))
                spannable.setSpan(bulletSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                title.text = spannable
            }
        } else if (liveIndicatorLayout != null) {
            // Needed because a reused view may still show the indicator from a live article it
            // displayed earlier.
            liveIndicatorLayout.visibility = View.GONE
        }

        with(itemView) {
            // The shared click listener reads this tag to find the tapped article.
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int = mValues.size

    override fun onViewRecycled(holder: ViewHolder) {
        // Stops the endless animator when the card leaves the screen, so it no longer runs against
        // a detached view.
        holder.liveAnimator?.cancel()
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * Null until a binding starts an animation. After a cancel it still holds the stopped
         * animator.
         */
        var liveAnimator: ValueAnimator? = null
        override fun toString(): String {
            return super.toString() + " '"
        }
    }
}
