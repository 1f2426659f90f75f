/*
 * Feeds a ViewPager with article cards, inflating cardLayout for each page and filling it from the
 * Article at that position. mData holds the articles, and mViews holds, at the same index, the
 * page's wrapper layout while the page exists or null otherwise. setData and addArticle keep both
 * lists the same length, which instantiateItem relies on when it stores the wrapper. bind sizes
 * the card, fills whichever views the layout provides, and wires the bookmark, share and card
 * clicks. A live article may start an endless pulse animation, which is kept in mAnimators by page
 * view so destroyItem can cancel it.
 */
package me.pridafen.objects.article

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.navigation.findNavController
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import me.pridafen.R
import me.pridafen.helpers.DateUtils
import me.pridafen.helpers.FunctionsHelper
import me.pridafen.objects.article.helpers.OnListFragmentInteractionListener
import me.pridafen.objects.image.ImageSizeEnum

class ArticlePagerAdapter(private val mListener: OnListFragmentInteractionListener?, private val cardLayout: Int = R.layout.article_list_item_type_a_layout): PagerAdapter() {

    val MAX_ELEVATION_FACTOR = 8
    private var mBaseElevation: Float = 0.0f
    /**
     * Each bound card carries its Article as its tag. With no listener given, taps do nothing.
     */
    private val mOnClickListener = View.OnClickListener { v -> mListener?.onListFragmentInteraction(v.tag as Article) }

    /**
     * Index-aligned with mData. A slot is null until instantiateItem binds that page, and it
     * becomes null again after destroyItem.
     */
    private var mViews = ArrayList<ConstraintLayout?>()
    private var mData = ArrayList<Article>()
    private lateinit var mContext: Context
    private var mCurrentPosition = -1
    /**
     * Keyed by page root view and holding the running pulse animator of a live article's
     * indicator.
     */
    private val mAnimators = HashMap<View, ValueAnimator>()

    val baseElevation: Float
        get() = mBaseElevation

    /**
     * Replaces both lists by reference without checking their sizes. instantiateItem needs mViews
     * to have a slot for every index of mData.
     */
    fun setViewsAndData(mViews: ArrayList<ConstraintLayout?>, mData: ArrayList<Article>) {
        this.mViews = mViews
        this.mData = mData
    }

    /**
     * Adds an empty view slot together with the article, so both lists stay the same length.
     */
    fun addArticle(item: Article) {
        mViews.add(null)
        mData.add(item)
    }

    fun getViewAt(position: Int): ConstraintLayout? {
        return mViews.get(position)
    }

    /**
     * Clears the old list only when a different list is passed, so passing the current list keeps
     * its contents. mViews then gets one null slot per article; for example, 3 articles give
     * [null, null, null].
     */
    fun setData(data: ArrayList<Article>) {

        if (mData !== data) mData.clear()
        mViews.clear()

        mData = data

        for (i in 0..(mData.size - 1)) {
            mViews.add(null)
        }

    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * Inflates a new card for every page and binds it. It then records the card's
     * article_list_wrapper in mViews at the page position, so getViewAt can return it.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context)
            .inflate(cardLayout, container, false)

        container.addView(view)
        mContext = container.context
        val item: Article = mData[position]
        bind(item, view)
        val listWrapper = view.findViewById<ConstraintLayout>(R.id.article_list_wrapper)
        mViews.set(position, listWrapper)
        return view
    }

    /**
     * Cancels the page's pulse animator, if there is one, since it repeats forever. The size check
     * covers data that was replaced by a shorter list while the page was still shown.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
        mAnimators.remove(`object`)?.cancel()
        if (position < mViews.size) mViews.set(position, null)
    }

    override fun getItemPosition(item: Any): Int {
        var idx = mData.indexOf(item)
        if (idx == -1)
            idx = POSITION_NONE
        return idx
    }

    /**
     * Fills a card from item, checking most views for null because the layouts differ. Only the
     * title and articleCard views are required in every layout.
     */
    private fun bind(item: Article, view: View) {
        val articleTitleTextView = view.findViewById<TextView>(R.id.articleListTitle)!!
        articleTitleTextView.text = item.title

        val imageHeight = when (cardLayout) {
            R.layout.article_list_item_type_a_layout -> 305.0f
            R.layout.article_list_item_type_h_layout -> 220.0f
            R.layout.article_list_item_type_i_layout -> 180.0f
            else -> {330.0f}
        }

        val pixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            imageHeight,
            view.resources.displayMetrics
        )

        val wrapper = view.findViewById<ConstraintLayout>(R.id.contentWrapper)
        if (wrapper != null) {
            val lp = wrapper.layoutParams
            lp.height = pixels.toInt()
            wrapper.layoutParams = lp
        }

        val card = view.findViewById<MaterialCardView>(R.id.articleCard)!!

        val lp = card.layoutParams as ViewGroup.MarginLayoutParams
        // Both horizontal card margins take the value of dpToPx(8).
        lp.rightMargin = FunctionsHelper().dpToPx(8)
        lp.leftMargin = FunctionsHelper().dpToPx(8)
        card.layoutParams = lp

        // A live article pulses its indicator when the layout has the inner circle view. Otherwise
        // its title gets a coloured leading mark instead.
        if (item.is_live == 1) {
            val liveIndicator = view.findViewById<ConstraintLayout>(R.id.articleListLiveIndicator)
            val liveIndicatorIconView = view.findViewById<ImageView>(R.id.brand_brand_news_live_indicator_inner_circle)

            if (liveIndicatorIconView != null) {

                // Assumes the indicator container exists whenever its inner circle does.
                liveIndicator!!.visibility = View.VISIBLE

                // Pulse the indicator between merlot and white
                val anim = ValueAnimator.ofFloat(0.0f, 1.0f)
                // Each half cycle takes 600 ms. Reverse mode with infinite repeats makes it fade
                // back and forth until destroyItem removes the page.
                anim.setDuration(600)
                anim.setRepeatCount(ValueAnimator.INFINITE);
                anim.setRepeatMode(ValueAnimator.REVERSE);
                // animatedValue runs from 0 to 1 and back. blendARGB gives pure merlot at 0, white
                // at 1 and an even mix at 0.5.
                anim.addUpdateListener { animation ->
                    val value = animation.animatedValue as Float
                    liveIndicatorIconView.background!!.setTint(
                        ColorUtils.blendARGB(
                            view.resources.getColor(R.color.merlot),
                            view.resources.getColor(R.color.white),
                        value))
                }
                // Stored so destroyItem can cancel it, with one animator per page view.
                mAnimators[view] = anim
                anim.start()
            } else {
                // One escaped character and a space are placed before the title. Both spans cover
                // only index 0 to 1, so only that first character gets the merlot colour and the
                // medium text size.
                val bulletTitle = "\u25cf ${item.title}"

                val spannable = SpannableString(bulletTitle).apply {
                    setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.merlot)),
                        0,
                        1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    setSpan(
                        AbsoluteSizeSpan(
                            view.resources.getDimensionPixelSize(R.dimen.text_size_medium)
                        ),
                        0,
                        1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                articleTitleTextView.text = spannable
            }
        } else {
            if (view.findViewById<ConstraintLayout>(R.id.articleListLiveIndicator) != null) {
                view.findViewById<ConstraintLayout>(R.id.articleListLiveIndicator).visibility = View.GONE
            }

        }

        val category = view.findViewById<TextView>(R.id.articleListCategory)
        if (category != null) {

            // The fixed label and colour apply only to type H cards; in other layouts such an
            // article falls through to the category branch. Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse, so category.color must be a
            // valid colour string.
            if (item.isTemaAnalitike && cardLayout == R.layout.article_list_item_type_h_layout) {
                category.text = view.context.getString(R.string.t2_loc_single_news_ctx_card_title_for_tema_analitike)
                category.setTextColor(Color.parseColor("#a60509"))
            }
            else if (item.category != null) {
                category.setTextColor(Color.parseColor(item.category!!.color))
                category.text = item.category!!.name
            }
        }

        val headline = view.findViewById<TextView>(R.id.articleListHeadline)
        if (headline != null) {

            // A blank headline hides the view, but its text is still set below.
            if (item.headline.isBlank()) {
                headline.visibility = View.GONE
            } else {
                // Types A, B and H tint the headline with the category colour, when the article
                // has a category.
                if (item.category != null) when (cardLayout) {
                    R.layout.article_list_item_type_a_layout -> {
                        headline.setBackgroundColor(Color.parseColor(item.category!!.color))
                        headline.backgroundTintList =
                            ColorStateList.valueOf(Color.parseColor(item.category!!.color));
                    }
                    R.layout.article_list_item_type_b_layout -> {
                        headline.setBackgroundColor(Color.parseColor(item.category!!.color))
                        headline.backgroundTintList =
                            ColorStateList.valueOf(Color.parseColor(item.category!!.color));
                    }
                    R.layout.article_list_item_type_h_layout -> {
                        headline.setBackgroundColor(Color.parseColor(item.category!!.color))
                        headline.backgroundTintList =
                            ColorStateList.valueOf(Color.parseColor(item.category!!.color));
                    };
                }

                headline.visibility = View.VISIBLE
            }

            headline.text = item.headline
        }

        val image = view.findViewById<ImageView>(R.id.articleListFeaturedImage)
        if (image != null) {
            image.visibility = View.VISIBLE

            val featuredImageUrl = item.getFeaturedImageUrl(ImageSizeEnum.TYPE_A)

            // A null or blank URL loads the placeholder directly. Otherwise the same placeholder
            // is shown while loading, for a null model and on a load error.
            if (featuredImageUrl.isNullOrBlank()) {
                Glide.with(view).load(R.drawable.gfx_placeholder_card_a)
                    .centerCrop().into(image)
            } else {
                Glide.with(view)
                    .load(featuredImageUrl)
                    .placeholder(R.drawable.gfx_placeholder_card_a)
                    .fallback(R.drawable.gfx_placeholder_card_a)
                    .error(R.drawable.gfx_placeholder_card_a)
                    .centerCrop()
                    .into(image)
            }

            // Clips the image to the view's outline, so a shaped background also trims the
            // picture.
            image.setClipToOutline(true)
        }

        val eventText = view.findViewById<TextView>(R.id.articleListEventText)
        if (eventText != null) {
            if (item.is_event == 1) {
                // Locations shorter than 25 characters go on their own line above the date, while
                // longer ones share the line with a " | " separator. For example, a 10-character
                // location gives the location, a newline, then eventDateString.
                var eventString = if (item.location.length < 25) {
                    "${item.location}\n"
                } else {
                    "${item.location} | "
                }

                eventString+= item.eventDateString

                eventText.text = eventString
                eventText.visibility = View.VISIBLE
            } else {
                eventText.visibility = View.GONE
            }
        }

        val videoIndicator = view.findViewById<ImageView>(R.id.articleListVideoIndicator)
        // Each media indicator shows only for an exact media_type match and is hidden otherwise.
        // When the layout lacks the view, the ?. call does nothing.
        if (videoIndicator != null && item.media_type == "video") {
            videoIndicator.visibility = View.VISIBLE
        } else {
            videoIndicator?.visibility = View.GONE
        }

        val galleryIndicator = view.findViewById<ImageView>(R.id.articleListGalleryIndicator)
        if (galleryIndicator != null && item.media_type == "gallery") {
            galleryIndicator.visibility = View.VISIBLE
        } else {
            galleryIndicator?.visibility = View.GONE
        }

        val description = view.findViewById<TextView>(R.id.articleListDescription)
        if (description != null) {
            val introContent = item.cleanIntroContent

            // Falls back to the full cleanContent when the intro text is blank.
            if (introContent.isBlank()) {
                description.text = item.cleanContent
            } else {
                description.text = introContent
            }

        }

        val timeAgo = view.findViewById<TextView>(R.id.articleListTimeAgo)
        if (timeAgo != null) {
            timeAgo.text = DateUtils().getTimeAgoString(item.published_at, view.context)
        }

        val commentsButtonWrapper = view.findViewById<ConstraintLayout>(R.id.articleListCommentsButtonWrapper)
        val commentsCounter = view.findViewById<TextView>(R.id.articleListCommentsCountTextView)
        val commentsImage = view.findViewById<ImageButton>(R.id.articleListCommentsButton)
        if (commentsCounter != null) {
            // Hides the whole comments block when the count is 0 or show_comments is 0. The
            // wrapper is optional, but the comments button must exist whenever the counter does.
            if (item.comments_count == 0 || item.show_comments == 0) {
                if (commentsButtonWrapper != null) {
                    commentsButtonWrapper.visibility = View.GONE
                }
                commentsCounter.visibility = View.GONE
                commentsImage!!.visibility = View.GONE
            } else {
                if (commentsButtonWrapper != null) {
                    commentsButtonWrapper.visibility = View.VISIBLE
                }
                commentsCounter.visibility = View.VISIBLE
                commentsImage!!.visibility = View.VISIBLE
                commentsCounter.text = "${item.comments_count}"
            }
        }

        val bookmarkButton = view.findViewById<ImageButton>(R.id.articleListBookmarkImageButton)
        if (bookmarkButton != null) {
            if (item.isFavorite()) {
                bookmarkButton.setImageResource(R.drawable.icn_bookmark_solid)
            } else {
                bookmarkButton.setImageResource(R.drawable.icn_bookmark_light)
            }
            // When toggleFavoriteStatus returns true, the icon is redrawn from is_favorite. When
            // it returns false, view.findNavController opens loginFragment, which needs the pager
            // to sit inside a navigation host.
            bookmarkButton.setOnClickListener {
                if (item.toggleFavoriteStatus()) {
                    if (item.is_favorite) {
                        bookmarkButton.setImageResource(R.drawable.icn_bookmark_solid)
                    } else {
                        bookmarkButton.setImageResource(R.drawable.icn_bookmark_light)
                    }
                } else {
                    view.findNavController().navigate(R.id.loginFragment)
                }
            }
        }

        val shareButton = view.findViewById<ImageButton>(R.id.articleListShareImageButton)
        if (shareButton != null) {
            // Shares the article's website_url as plain text through a system chooser, with a
            // fixed subject.
            shareButton.setOnClickListener {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND

                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, "Daily Reader")
                    putExtra(Intent.EXTRA_TEXT, item.website_url)
                }

                view.context.startActivity(Intent.createChooser(sendIntent, "Podjeli članak"))
            }
        }

        // mOnClickListener reads this tag back, so it must be set for a card tap to reach
        // mListener.
        view.tag = item
        view.setOnClickListener(mOnClickListener)
    }
}
