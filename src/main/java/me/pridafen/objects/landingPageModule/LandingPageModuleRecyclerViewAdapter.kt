/*
 * Binds a landing page made of module rows to a RecyclerView, where each row's layout resource id
 * is also its view type and decides how the row's articles are drawn. Most rows go through
 * setArticle, which fills whichever article views the inflated layout contains and wires up
 * bookmark, share, comment and live-indicator behaviour. Ad rows, embedded WebView rows,
 * auto-advancing pager rows and a trending row each take their own path. Shared state lives in
 * mView, which each bind overwrites before setArticles reads it, and in the trending fields, which
 * hold one set of buttons and one list, so they drive the most recently bound trending row.
 * Animators and timers are kept on views and holders so onViewRecycled can stop them, and article
 * taps go to the listener, which must also be a Fragment because the view model and its observer
 * are scoped to it.
 */
package me.pridafen.objects.landingPageModule

import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

import java.util.Timer
import java.util.TimerTask

import me.pridafen.R
import me.pridafen.activities.IssuuActivity
import me.pridafen.helpers.DateUtils
import me.pridafen.helpers.FunctionsHelper
import me.pridafen.objects.article.Article
import me.pridafen.objects.article.ArticleListLayoutType
import me.pridafen.objects.article.ArticlePagerAdapter
import me.pridafen.objects.article.ArticleViewPager
import me.pridafen.objects.article.ArticlesViewModel
import me.pridafen.objects.article.ArticlesViewModelMode
import me.pridafen.objects.article.SimpleHorizontalArticlesRecyclerViewAdapter
import me.pridafen.objects.article.helpers.OnListFragmentInteractionListener
import me.pridafen.objects.image.ImageSizeEnum
import me.pridafen.services.MyApplication

/**
 * Also acts as the interaction listener for its child pager and horizontal adapters, relaying
 * their article taps upward.
 */
class LandingPageModuleRecyclerViewAdapter(
    private val mValues: MutableList<LandingPageModuleRow>,
    private val mListener: OnListFragmentInteractionListener?
) : RecyclerView.Adapter<LandingPageModuleRecyclerViewAdapter.ViewHolder>(),
    ViewPager.OnPageChangeListener,
    OnListFragmentInteractionListener {

    /**
     * Root view of the holder most recently created or bound; setArticles reads it instead of the
     * holder, so onBindViewHolder must assign it before calling setArticles.
     */
    lateinit var mView: View

    /**
     * Scoped to the listener fragment, so creating it fails if the listener is null or not a
     * Fragment; it is first touched when a trending row is bound.
     */
    private val viewModel: ArticlesViewModel by lazy { ViewModelProviders.of(mListener as Fragment).get(ArticlesViewModel::class.java) }
    /**
     * This same list instance is handed to the horizontal trending adapter, so clearing or
     * appending here and then calling notifyDataSetChanged on that adapter is how the trending
     * strip updates.
     */
    private var articles: MutableList<Article> = mutableListOf()
    /**
     * Holds either "published_at" or "hits"; it is sent as the orderby query value and decides
     * which trending button is highlighted and which title the show-all article gets.
     */
    private var selectedTrendingType: String = "published_at"
    /**
     * Checked by select; while it is true, taps on the trending buttons are ignored.
     */
    private var animationInProgress: Boolean = false
    private lateinit var mRecyclerView: RecyclerView

    /**
     * These buttons and mRecyclerView are assigned only when a trending row is bound;
     * setListeners, select and the data loaders use them and throw
     * UninitializedPropertyAccessException if called earlier.
     */
    private lateinit var newestButton: Button
    private lateinit var mostReadButton: Button
    private lateinit var showAllButton: Button

    /**
     * Shared handler for views whose tag holds an Article: plain cards tagged in setArticle, and
     * the show-all button tagged with a synthetic article that carries query params.
     */
    private val mOnClickListener: View.OnClickListener = View.OnClickListener { v ->
        val item = v.tag as Article

        mListener?.onListFragmentInteraction(item)
    }


    /**
     * viewType is the row's layout resource id from getItemViewType, so it can be inflated
     * directly without a lookup.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)

        mView = view

        return ViewHolder(mView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = mValues[position]
        mView = holder.mView

        // Every row's background comes from its color string; Color.parseColor throws
        // IllegalArgumentException on a malformed value.
        mView.setBackgroundColor(Color.parseColor(item.backgroundColor))

        // The four typed card layouts pass their layout id so setArticle can apply
        // category-colored headlines and the analysis label, but they pass no holder, so the title
        // overlay views are not looked up for them.
        when (item.layout) {

            R.layout.article_list_item_type_a_layout -> {
                setArticle(item.articles[0], mView, null, item.layout)
            }

            R.layout.article_list_item_type_b_layout -> {
                setArticle(item.articles[0], mView, null, item.layout)
            }

            R.layout.article_list_item_type_h_layout -> {
                setArticle(item.articles[0], mView, null, item.layout)
            }

            R.layout.article_list_item_type_i_layout -> {
                setArticle(item.articles[0], mView, null, item.layout)
            }

            R.layout.recycler_module_row_ad_layout -> {

                // The first bind of an ad holder loads the ad, and marking the holder
                // non-recyclable keeps it out of reuse by other rows; on later binds of the same
                // holder isRecyclable is already false, so no second ad view is added to the
                // container.
                if (holder.isRecyclable) {
                    setAd(item.articles[0], mView)
                }

                holder.setIsRecyclable(false)
            }

            R.layout.recycler_module_row_grid_layout -> {

                // Grid rows show up to two cards side by side; the first article is required, and
                // the second column is left as inflated when the row has only one article.
                val column1 = mView.findViewById<FrameLayout>(R.id.column_1)
                setArticle(item.articles[0], column1, null, null)

                val column2 = mView.findViewById<FrameLayout>(R.id.column_2)
                item.articles.getOrNull(1)?.let { setArticle(it, column2, null, null) }
            }

            R.layout.recycler_module_row_pager_layout -> {

                // Pager rows need the holder because the auto-advance timer is stored on it.
                val articles = item.articles
                setArticles(item, articles, holder)

            }

            // Spacing rows only get the background color set above.
            R.layout.recycler_module_row_spacing_layout -> {
            }

            R.layout.recycler_module_x6 -> {

                item.articles[0].let {

                    // Reads the first article's customContent HTML and loads the URL from its
                    // first src attribute with JavaScript enabled; the plain WebViewClient keeps
                    // navigation inside the view rather than handing it to a browser.
                    val embedWebView: WebView = mView.findViewById(R.id.embedWebView)
                    val overlay: View = mView.findViewById(R.id.click_overlay)
                    val moduleEmbed: String = it.customContent

                    embedWebView.webViewClient = WebViewClient()
                    embedWebView.settings.javaScriptEnabled = true
                    getSrcTag(moduleEmbed)?.let { srcUrl ->
                        embedWebView.loadUrl(srcUrl)
                    }
                    // The overlay above the WebView takes the taps, and a tap opens IssuuActivity
                    // with the same extracted URL, which is null when the HTML has no src
                    // attribute.
                    overlay.setOnClickListener {
                        val issuuIntent = Intent(embedWebView.context, IssuuActivity::class.java)
                        issuuIntent.putExtra(IssuuActivity.ISSUU_DATA, getSrcTag(moduleEmbed))
                        embedWebView.context.startActivity(issuuIntent)
                    }
                }

            }

            R.layout.trending_articles_fragment_layout -> {

                val params = mView.layoutParams
                // The row height is 40% of the screen width plus 190 dp; for example, a 1080 px
                // wide screen at density 3 gives 432 + 570 = 1002 px.
                params.height = (mView.resources.displayMetrics.widthPixels * 0.4 + 190 * mView.resources.displayMetrics.density).toInt()
                mView.layoutParams = params

                newestButton = mView.findViewById(R.id.showNewest)
                // The newest button starts highlighted to match the default "published_at"
                // selection.
                newestButton.setTextColor(ContextCompat.getColor(MyApplication.instance.applicationContext, R.color.white))
                mostReadButton = mView.findViewById(R.id.showMostRead)
                showAllButton = mView.findViewById(R.id.showAllButton)
                mRecyclerView = mView.findViewById(R.id.recycler_view)
                // The horizontal adapter receives this adapter as its listener, so taps there go
                // through onListFragmentInteraction to mListener; the adapter must be set before
                // initializeData, which dereferences it.
                mRecyclerView.adapter = SimpleHorizontalArticlesRecyclerViewAdapter(articles, this@LandingPageModuleRecyclerViewAdapter)
                setListeners(item)

                initializeData(item)

            }

            else -> {

                // The remaining layouts are bound with the holder, so the title overlay images
                // inside the item view are tinted and used for button placement.
                setArticle(item.articles[0], mView, holder, null)
            }

        }
    }

    /**
     * Returning the layout id makes each distinct layout its own view type, so holders are reused
     * only between rows with the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return mValues[position].layout
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * Stops the pager's auto-advance timer and the live-dot animator stored under the
     * liveIndicator tag key, so neither keeps updating a view that is about to show another row.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        holder.timer?.cancel()
        (holder.mView.getTag(R.id.liveIndicator) as? ValueAnimator)?.cancel()
    }

    /**
     * These page-change callbacks do nothing; pager rows register their own listener in
     * setArticles.
     */
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {}

    /**
     * Holds the inflated row view plus a pager row's auto-advance timer, which setArticles
     * replaces on each bind and onViewRecycled cancels.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

        var timer: Timer? = null

        override fun toString(): String {
            return super.toString() + " '"
        }

    }

    private fun getSrcTag(html: String): String? {

        val srcRegex = "src=\"(\\S+)\"".toRegex()

        var srcUrl = srcRegex.find(html)?.value

        if (srcUrl != null) {
            srcUrl = srcUrl.substring(5, srcUrl.length - 1)
            return srcUrl
        }

        return null
    }

    private fun setAd(item: Article, view: View): Unit {

        val adContainer = view.findViewById<FrameLayout>(R.id.ad_container)
        val adRequestBuilder = AdManagerAdRequest.Builder()

        // Each entry of the article's targeting_options becomes a custom targeting key and value
        // on the request.
        for (option in item.targeting_options) {
            adRequestBuilder.addCustomTargeting(option.key, option.value)
        }

        val adRequest = adRequestBuilder.build()

        val publisherAdView = AdManagerAdView(view.context)

        // The ad unit is chosen from the article id; ids outside 1 to 4 leave the unit unset.
        when (item.id) {
            1 -> publisherAdView.adUnitId = "/NETWORK_CODE/adxp_App_homepage"
            2 -> publisherAdView.adUnitId = "/NETWORK_CODE/adxp_App_homepage_1"
            3 -> publisherAdView.adUnitId = "/NETWORK_CODE/adxp_App_homepage_2"
            4 -> publisherAdView.adUnitId = "/NETWORK_CODE/adxp_App_homepage_3"
        }

        // The ad may be filled in any of these three sizes, so the final height is known only
        // after loading, which is why the container is measured and animated in onAdLoaded.
        publisherAdView.setAdSizes(AdSize(300, 250), AdSize(320, 100), AdSize(320, 400))

        publisherAdView.loadAd(adRequest)

        adContainer.addView(publisherAdView)

        publisherAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {

                // Measures the container with the loaded creative inside to learn the height it
                // needs.
                adContainer.measure(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)

                val targetHeight = adContainer.measuredHeight

                // Animates the container height linearly from 0 to that measured height over 500
                // ms, calling requestLayout on each frame so the rows below slide down with it.
                val slideAnimator = ValueAnimator
                    .ofInt(FunctionsHelper().dpToPx(0), targetHeight)
                    .apply {
                        // animatedValue is an Int boxed as Any; it is turned back into an Int
                        // through its string form.
                        addUpdateListener { animator -> adContainer.layoutParams.height = Integer.parseInt(animator.animatedValue.toString()); adContainer.requestLayout() }

                        interpolator = LinearInterpolator()
                        duration = 500
                    }

                    slideAnimator.start()

                super.onAdLoaded()
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {

                // On failure only the ad view is hidden; the container keeps whatever height its
                // layout gives it.
                publisherAdView.visibility = View.GONE

                super.onAdFailedToLoad(adError)
            }

        }
    }

    /**
     * Fills whichever article views exist inside view, null-checking most lookups so one method
     * serves every card layout. Any animator left on this view by an earlier bind is cancelled
     * first, so a recycled card does not keep blinking for an article that is not live. holder is
     * non-null only when the title overlay images need tinting, and layout is non-null only for
     * the typed card layouts, where it selects the headline and category rules.
     */
    private fun setArticle(item: Article, view: View, holder: ViewHolder?, layout: Int?): Unit {
        (view.getTag(R.id.liveIndicator) as? ValueAnimator)?.cancel()

        // The title view is used without a null check, so every layout bound here must contain it.
        val articleListTitle = view.findViewById<TextView>(R.id.articleListTitle)
        val titleOverlayImages: List<View?> = listOf(
            holder?.itemView?.findViewById(R.id.articleOverlayFirstView),
            holder?.itemView?.findViewById(R.id.articleOverlaySecondView),
            holder?.itemView?.findViewById(R.id.articleOverlayThirdView)
        )

        articleListTitle.text = item.title

        // Layouts with a module title wrapper are module headers: the title background and overlay
        // images take the article's color, and the card itself is not made clickable.
        if (view.findViewById<ConstraintLayout?>(R.id.moduleTitleWrapper) != null) {

            val titleBackgroundColor = Color.parseColor(item.color)

            articleListTitle.background.setTint(titleBackgroundColor)
            titleOverlayImages.forEach { image ->
                image?.setBackgroundColor(titleBackgroundColor)
                image?.backgroundTintList = ColorStateList.valueOf(titleBackgroundColor)
            }

            val goToModuleArticles = view.findViewById<Button>(R.id.goToModuleArticles)

            // When title_linkable is 1, the button opens the module in LIST mode and a tap on the
            // title opens it in LANDING_PAGE mode; both store the mode on the article before the
            // same listener call.
            if (item.title_linkable == 1) {

                goToModuleArticles.visibility = View.VISIBLE
                goToModuleArticles.tag = item
                goToModuleArticles.setOnClickListener {
                    item.articlesViewModelMode = ArticlesViewModelMode.LIST

                    mListener?.onListFragmentInteraction(item)
                }

                articleListTitle.setOnClickListener {
                    item.articlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE

                    mListener?.onListFragmentInteraction(item)
                }

                // Runs after layout so that right and left are real positions. If the third
                // overlay image reaches or overlaps the button, the button is pushed down with 70
                // dp of top padding; otherwise padding is reset, because the view may carry
                // padding from an earlier bind.
                titleOverlayImages[2]!!.post {

                    if (titleOverlayImages[2]!!.right >= goToModuleArticles.left) {
                        goToModuleArticles.setPadding(0, FunctionsHelper().dpToPx(70), 0, 0)
                    } else {
                        goToModuleArticles.setPadding(0, 0, 0, 0)
                    }

                }

            } else {

                goToModuleArticles.visibility = View.GONE
                // An empty listener replaces any listener set by an earlier bind of a linkable
                // header.
                articleListTitle.setOnClickListener {}

            }

        } else {
            // If view does not contain title with title background color,
            // we will make it clickable, so we can open article
            view.tag = item
            view.setOnClickListener(mOnClickListener)

        }

        // Animate dot at left of title in live mode
        if (item.is_live == 1) {

            val animImage: ImageView? = view.findViewById(R.id.liveIndicator)

            if (animImage != null) {

                // The dot's tint swings between merlot and white for 600 ms each way with REVERSE
                // repeat, so one full blink takes 1.2 s, and it repeats until cancelled.
                val animator = ValueAnimator.ofFloat(0F, 1F)

                animator.apply {
                    duration = 600
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.REVERSE

                    addUpdateListener {
                        animImage.background.setTint(
                            ColorUtils.blendARGB(
                                view.resources.getColor(R.color.merlot),
                                view.resources.getColor(R.color.white),
                                animatedValue as Float
                            )
                        )

                    }

                }

                // Storing the animator on the view under the liveIndicator id as a tag key is how
                // the start of setArticle and onViewRecycled find and cancel it.
                view.setTag(R.id.liveIndicator, animator)
                animator.start()
            } else {

                // Layouts without a dot get a "● " prefix instead; only the bullet at index 0 is
                // colored and resized, since the span end of 1 is exclusive.
                val liveTitle = SpannableString("● " + item.title)
                liveTitle.setSpan(ForegroundColorSpan(ContextCompat.getColor(MyApplication.instance.applicationContext, R.color.merlot)), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                liveTitle.setSpan(AbsoluteSizeSpan(view.resources.getDimensionPixelSize(R.dimen.text_size_medium)), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

                articleListTitle.text = liveTitle
            }
        }

        val articleListCategory = view.findViewById<TextView?>(R.id.articleListCategory)
        if(articleListCategory != null) {
            // Analysis articles in the h layout show a fixed label and color instead of the
            // category. Otherwise the category name and color are used when a category exists, and
            // with no category the view keeps its earlier text.
            if (item.isTemaAnalitike && layout != null && layout == R.layout.article_list_item_type_h_layout) {
                articleListCategory.text =
                    view.context.getString(R.string.t2_loc_single_news_ctx_card_title_for_tema_analitike)
                articleListCategory.setTextColor(Color.parseColor("#a60509"))
            } else if (item.category != null) {
                articleListCategory.text = item.category!!.name
                articleListCategory.setTextColor(Color.parseColor(item.category!!.color))
            }
        }

        val headline = view.findViewById<TextView>(R.id.articleListHeadline)

        if (headline != null) {

            if (item.headline.isBlank()) {

                headline.visibility = View.GONE

            } else {

                // For the a, b and h layouts, the headline background and its tint take the
                // category color, which requires a non-null category; other layouts keep their own
                // headline styling.
                when (layout) {
                    R.layout.article_list_item_type_a_layout -> {
                        headline.setBackgroundColor(Color.parseColor(item.category!!.color))
                        headline.backgroundTintList =
                            ColorStateList.valueOf(Color.parseColor(item.category!!.color))
                    }
                    R.layout.article_list_item_type_b_layout -> {
                        headline.setBackgroundColor(Color.parseColor(item.category!!.color))
                        headline.backgroundTintList =
                            ColorStateList.valueOf(Color.parseColor(item.category!!.color))
                    }
                    R.layout.article_list_item_type_h_layout -> {
                        headline.setBackgroundColor(Color.parseColor(item.category!!.color))
                        headline.backgroundTintList =
                            ColorStateList.valueOf(Color.parseColor(item.category!!.color))
                    }
                }

                headline.visibility = View.VISIBLE

            }

            // The text is set even when the headline is hidden, so a blank value clears text left
            // by an earlier bind.
            headline.text = item.headline
        }

        val featuredImage = view.findViewById<ImageView>(R.id.articleListFeaturedImage)

        if (featuredImage != null) {

            featuredImage.visibility = View.VISIBLE
            // Starts from the default-sized URL and the type A placeholder; each listed layout
            // type then picks its own image size and placeholder, and any other type keeps both
            // defaults.
            var featuredImageUrl: String? = item.getFeaturedImageUrl()
            var placeholder = R.drawable.gfx_placeholder_card_a

            when (item.list_layout_type) {

                ArticleListLayoutType.LIST_TYPE_A -> {
                    featuredImageUrl = item.getFeaturedImageUrl(ImageSizeEnum.TYPE_A)
                }
                ArticleListLayoutType.LIST_TYPE_B -> {
                    placeholder = R.drawable.gfx_placeholder_card_b
                    featuredImageUrl = item.getFeaturedImageUrl(ImageSizeEnum.TYPE_B)
                }
                ArticleListLayoutType.LIST_TYPE_C -> {
                    placeholder = R.drawable.gfx_placeholder_card_c
                    featuredImageUrl = item.getFeaturedImageUrl(ImageSizeEnum.TYPE_C)
                }
                ArticleListLayoutType.LIST_TYPE_D -> {
                    placeholder = R.drawable.gfx_placeholder_card_d
                    featuredImageUrl = item.getFeaturedImageUrl(ImageSizeEnum.TYPE_D)
                }
                ArticleListLayoutType.LIST_TYPE_E -> {
                    placeholder = R.drawable.gfx_placeholder_card_e
                    featuredImageUrl = item.getFeaturedImageUrl(ImageSizeEnum.TYPE_E)
                }
                ArticleListLayoutType.LIST_TYPE_F -> {
                    placeholder = R.drawable.gfx_placeholder_card_f
                    featuredImageUrl = item.getFeaturedImageUrl(ImageSizeEnum.TYPE_F)
                }
                else -> {
                }

            }

            // With no URL only the placeholder is loaded; otherwise the same drawable covers the
            // loading, null-model and error states.
            if (featuredImageUrl.isNullOrBlank()) {

                Glide.with(view)
                    .load(placeholder)
                    .centerCrop()
                    .into(featuredImage)
            } else {

                Glide.with(view)
                    .load(featuredImageUrl)
                    .placeholder(placeholder)
                    .fallback(placeholder)
                    .error(placeholder)
                    .centerCrop()
                    .into(featuredImage)
            }

            // Clips the image to its view outline, so a rounded background also rounds the image
            // corners.
            featuredImage.clipToOutline = true
        }

        val articleListEventText = view.findViewById<TextView>(R.id.articleListEventText)
        if (articleListEventText != null) {

            if (item.is_event == 1) {

                // Short locations sit on their own line above the date, and longer ones share a
                // line with it: "Zagreb" (6 characters) gives "Zagreb\n" plus the date, while a
                // 30-character location gives the location + " | " + the date.
                var eventLine =
                    if (item.location.length < 25) item.location + "\n" else item.location + " | ";

                if (item.eventDateString.isNotEmpty()) {
                    eventLine += "" + item.eventDateString
                }

                articleListEventText.text = eventLine
                articleListEventText.visibility = View.VISIBLE
            } else {
                articleListEventText.visibility = View.GONE
            }
        }

        val articleListVideoIndicator =
            view.findViewById<ImageView>(R.id.articleListVideoIndicator)
        // media_type "video" or "gallery" shows the matching badge; any other value hides it, so
        // recycled cards lose stale badges.
        if (articleListVideoIndicator != null && item.media_type == "video") {
            articleListVideoIndicator.visibility = View.VISIBLE
        } else if (articleListVideoIndicator != null) {
            articleListVideoIndicator.visibility = View.GONE
        }

        val articleListGalleryIndicator =
            view.findViewById<ImageView>(R.id.articleListGalleryIndicator)
        if (articleListGalleryIndicator != null && item.media_type == "gallery") {
            articleListGalleryIndicator.visibility = View.VISIBLE
        } else if (articleListGalleryIndicator != null) {
            articleListGalleryIndicator.visibility = View.GONE
        }

        val articleListDescription =
            view.findViewById<TextView>(R.id.articleListDescription)

        if (articleListDescription != null) {

            // Prefers the cleaned intro and falls back to the cleaned body content when the intro
            // is null or blank.
            val articleDescription: CharSequence = if (item.cleanIntroContent.isNullOrBlank()) {
                item.cleanContent
            } else {
                item.cleanIntroContent
            }

            articleListDescription.text = articleDescription
        }

        val articleTimeAgo = view.findViewById<TextView>(R.id.articleListTimeAgo)
        if (articleTimeAgo != null) {

            // DateUtils turns published_at into relative text, using the view's context for
            // resources.
            val timeAgo = DateUtils().getTimeAgoString(item.published_at, view.context)

            articleTimeAgo.text = timeAgo
        }

        val liveIndicator = view.findViewById<ConstraintLayout>(R.id.articleListLiveIndicator)

        // This repeats the live-dot handling above. When the dot exists, its animator replaces the
        // one started above, and liveIndicator is assumed non-null.
        if (item.is_live == 1) {

            val liveIndicatorDot: ImageView? = view.findViewById(R.id.liveIndicator)

            if (liveIndicatorDot != null) {

                // The live wrapper is shown here and hidden in the non-live branch below, so a
                // recycled card follows the current article's state.
                liveIndicator.visibility = View.VISIBLE

                val animator = ValueAnimator.ofFloat(0F, 1F)

                animator.apply {

                    duration = 600
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.REVERSE

                    addUpdateListener {
                        liveIndicatorDot.background.setTint(
                            ColorUtils.blendARGB(
                                view.resources.getColor(R.color.merlot),
                                view.resources.getColor(R.color.white),
                                animatedValue as Float
                            )
                        )

                    }

                }

                (view.getTag(R.id.liveIndicator) as? ValueAnimator)?.cancel()
                view.setTag(R.id.liveIndicator, animator)
                animator.start()
            } else {

                val liveTitle = SpannableString("● " + item.title)
                liveTitle.setSpan(ForegroundColorSpan(ContextCompat.getColor(MyApplication.instance.applicationContext, R.color.merlot)), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                liveTitle.setSpan(AbsoluteSizeSpan(view.resources.getDimensionPixelSize(R.dimen.text_size_medium)), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

                articleListTitle.text = liveTitle
            }

        } else if (liveIndicator != null) {
            liveIndicator.visibility = View.GONE
        }

        val commentsButtonWrapper = view.findViewById<ConstraintLayout>(R.id.articleListCommentsButtonWrapper)
        val commentsButtonCount = view.findViewById<TextView>(R.id.articleListCommentsButtonCount)
        val commentsButton = view.findViewById<ImageButton>(R.id.articleListCommentsButton)

        if (commentsButtonCount != null) {

            // The comment controls are hidden when the count is zero or show_comments is 0. The
            // wrapper may be absent, but the button is expected wherever the count view exists.
            if (item.comments_count == 0 || item.show_comments == 0) {

                commentsButtonWrapper?.visibility = View.GONE
                commentsButtonCount.visibility = View.GONE
                commentsButton.visibility = View.GONE

            } else {

                commentsButtonWrapper?.visibility = View.VISIBLE
                commentsButtonCount.visibility = View.VISIBLE
                commentsButton.visibility = View.VISIBLE

                commentsButtonCount.text = item.comments_count.toString()

            }
        }

        // Bookmark
        val articleListBookmarkImageButton =
            view.findViewById<ImageButton>(R.id.articleListBookmarkImageButton)
        if (articleListBookmarkImageButton != null) {

            // The initial icon reflects the stored favorite state.
            if (item.isFavorite())
                articleListBookmarkImageButton.setImageResource(R.drawable.icn_bookmark_solid)
            else
                articleListBookmarkImageButton.setImageResource(R.drawable.icn_bookmark_light)

            articleListBookmarkImageButton.setOnClickListener {

                // toggleFavoriteStatus reports whether the change went through. On success the
                // icon follows the new is_favorite value; on failure the user is sent to the login
                // destination through the navigation controller found from this view.
                val isSuccess: Boolean = item.toggleFavoriteStatus()

                if (isSuccess) {

                    if (item.is_favorite)
                        articleListBookmarkImageButton.setImageResource(R.drawable.icn_bookmark_solid)
                    else
                        articleListBookmarkImageButton.setImageResource(R.drawable.icn_bookmark_light)

                } else {

                    view.findNavController().navigate(R.id.loginFragment)

                }
            }

        }

        // Share
        val articleListShareImageButton =
            view.findViewById<ImageButton>(R.id.articleListShareImageButton)

        if (articleListShareImageButton != null) {

            articleListShareImageButton.setOnClickListener {

                // Shares the article's website URL as plain text through the system chooser, with
                // a fixed subject line.
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                sendIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Example News"
                )
                sendIntent.putExtra(Intent.EXTRA_TEXT, item.website_url)

                view.context.startActivity(
                    Intent.createChooser(
                        sendIntent,
                        "Podjeli članak"
                    )
                )
            }

        }
    }

    /**
     * Sizes and fills a pager row and starts its auto-advance. It reads mView, so it must be
     * called after mView is set to this holder's view; a layout without the pager view is left
     * untouched.
     */
    fun setArticles(item: LandingPageModuleRow, articles: List<Article>, holder: ViewHolder): Unit {

        val articlePager: ArticleViewPager? = mView.findViewById(R.id.article_pager)

        if (articlePager != null) {

            // Card height in dp depends on the card layout: 355 for a, 265 for h, 220 for i and
            // 230 otherwise. It is then converted to pixels.
            var cardHeight = 230f

            when (item.cardLayout) {

                R.layout.article_list_item_type_a_layout -> cardHeight = 355f
                R.layout.article_list_item_type_h_layout -> cardHeight = 265f
                R.layout.article_list_item_type_i_layout -> cardHeight = 220f

            }

            cardHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                cardHeight,
                mView.resources.displayMetrics
            )

            val params = articlePager.layoutParams
            // The pager height is two thirds of (screen width minus 44 dp) plus the card height.
            // For a 1080 px screen at density 3 with card a: (1080 - 132) * 2 / 3 = 632, plus 355
            // * 3 = 1065, giving 1697 px.
            params.height = (mView.resources.displayMetrics.widthPixels - (44 * mView.resources.displayMetrics.density).toInt()) * 2 / 3 + cardHeight.toInt()
            articlePager.layoutParams = params

            // The pager adapter gets this adapter as its listener, so card taps reach mListener
            // through onListFragmentInteraction.
            val pagerAdapter = ArticlePagerAdapter(this, item.cardLayout)
            articlePager.adapter = pagerAdapter

            // The Handler is bound to the binding thread's looper. The TimerTask runs on the
            // Timer's own thread, so page changes are posted back through this handler rather than
            // made directly.
            val handler = Handler()
            val update = Runnable {
                // Advances one page and wraps to 0 past the last one: with 3 articles the page
                // goes 0, 1, 2, 0. The page is kept on the row, so it survives rebinding.
                item.currentPage++

                if (item.currentPage > articles.size - 1) {
                    item.currentPage = 0
                }

                articlePager.setCurrentItem(item.currentPage, true)
            }

            // The listeners of an earlier bind are removed, so only this row's listener restarts the
            // holder timer.
            articlePager.clearOnPageChangeListeners()
            articlePager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // Any page change, whether swiped or automatic, records the page on the row
                    // and restarts the timer, so the next automatic advance comes a full 4.5 s
                    // later.
                    item.currentPage = position

                    if (holder.timer != null) {
                        holder.timer!!.cancel()
                    }

                    holder.timer = Timer()
                    holder.timer!!.schedule(object : TimerTask() {
                        override fun run() {
                            handler.post(update)
                        }
                    }, 4500, 4500)
                }

            })

            // The adapter gets its own copy of the list, so later changes to the row's list do not
            // reach it until the next bind.
            pagerAdapter.setData(ArrayList(articles))
            pagerAdapter.notifyDataSetChanged()

            // Restores the saved page without animation; page 0 is the pager's default.
            if (item.currentPage > 0) articlePager.setCurrentItem(item.currentPage)

            // Any earlier timer on this holder is cancelled before a new one starts; the new one
            // fires first after 4.5 s and then every 4.5 s.
            if (holder.timer != null) {
                holder.timer!!.cancel()
            }

            holder.timer = Timer()
            holder.timer!!.schedule(object : TimerTask() {
                override fun run() {
                    handler.post(update)
                }
            }, 4500, 4500)
        }

    }

    override fun onListFragmentInteraction(article: Article) {
        // Relay for the child adapters; mListener must be non-null here.
        mListener!!.onListFragmentInteraction(article)
    }

    fun removeAt(position: Int) {
        // Flips the favorite status of the row's first article, then drops the row and animates
        // its removal; every later row's position shifts down by one.
        mValues[position].articles[0].toggleFavoriteStatus()
        mValues.removeAt(position)
        notifyItemRemoved(position)
    }

    /* <Functionality for trending articles> */

    private fun setListeners(item: LandingPageModuleRow) {

        // Each button passes the trending type, which serves both as the orderby value and as the
        // highlight key.
        newestButton.setOnClickListener {
            select("published_at", item)
        }

        mostReadButton.setOnClickListener {
            select("hits", item)
        }

        // The show-all button carries a synthetic article whose query params ask for articles from
        // the last two days, ordered by the current type in descending order, with a title that
        // matches the type; the shared click handler forwards it to the listener.
        val article = Article()
        article.title_linkable = 1
        article.queryParams = hashMapOf(
            Pair("published_at_from", DateUtils().getDateFromDaysAgo(2)),
            Pair("orderby", selectedTrendingType),
            Pair("order", "DESC")
        )
        if (selectedTrendingType == "hits") article.title = "Najčitanije"
        else article.title = "Najnovije"

        showAllButton.tag = article
        showAllButton.setOnClickListener(mOnClickListener)

    }

    private fun select(trendingType: String, item: LandingPageModuleRow) {

        // Ignores a tap on the type that is already selected, or any tap while animationInProgress
        // is set. Otherwise it stores the type, swaps the button colors, rebuilds the show-all
        // article for the new order and reloads the strip.
        if (selectedTrendingType != trendingType && !animationInProgress) {

            selectedTrendingType = trendingType

            val hits: Boolean = trendingType == "hits"
            if (hits) {
                newestButton.setTextColor(ContextCompat.getColor(MyApplication.instance.applicationContext, R.color.trending))
                newestButton.setBackgroundColor(ContextCompat.getColor(MyApplication.instance.applicationContext, R.color.transparent))
                mostReadButton.setTextColor(ContextCompat.getColor(MyApplication.instance.applicationContext, R.color.white))
                mostReadButton.setBackgroundColor(ContextCompat.getColor(MyApplication.instance.applicationContext, R.color.trending))
            } else if (trendingType == "published_at") {
                mostReadButton.setTextColor(ContextCompat.getColor(MyApplication.instance.applicationContext, R.color.trending))
                mostReadButton.setBackgroundColor(ContextCompat.getColor(MyApplication.instance.applicationContext, R.color.transparent))
                newestButton.setTextColor(ContextCompat.getColor(MyApplication.instance.applicationContext, R.color.white))
                newestButton.setBackgroundColor(ContextCompat.getColor(MyApplication.instance.applicationContext, R.color.trending))
            }

            val article = Article()
            article.title_linkable = 1
            article.queryParams = hashMapOf(
                Pair("published_at_from", DateUtils().getDateFromDaysAgo(2)),
                Pair("orderby", selectedTrendingType),
                Pair("order", "DESC")
            )
            if (selectedTrendingType == "hits") article.title = "Najčitanije"
            else article.title = "Najnovije"

            showAllButton.tag = article
            showAllButton.setOnClickListener(mOnClickListener)

            loadData(item)

        }

    }

    private fun initializeData(item: LandingPageModuleRow) {

        // Sets the query, empties the strip and observes the view model's LiveData with the
        // fragment as lifecycle owner; each emission appends only the articles that contains,
        // using equals, does not find in the list.
        setTrendingParams()

        articles.clear()
        mRecyclerView.adapter!!.notifyDataSetChanged()

        viewModel.getArticles().observe(mListener as Fragment, Observer { newArticles ->
            for (article in newArticles) if (articles.contains(article).not()) articles.add(article)
            mRecyclerView.adapter!!.notifyDataSetChanged()
        })

    }

    private fun loadData(item: LandingPageModuleRow) {

        // Empties the strip and asks the view model to fetch with the new params; the results
        // arrive through the observer registered in initializeData.
        setTrendingParams()

        articles.clear()
        mRecyclerView.adapter!!.notifyDataSetChanged()

        viewModel.loadArticles()
    }

    private fun setTrendingParams() {

        // The query covers articles published since two days ago, ordered by selectedTrendingType
        // in descending order; it must be set before loading so the fetch uses the new order.
        viewModel.setParams(
            queryParams = hashMapOf(
                Pair("published_at_from", DateUtils().getDateFromDaysAgo(2)),
                Pair("orderby", selectedTrendingType),
                Pair("order", "DESC")
            )
        )
    }

    /* </Functionality for trending articles> */

}
