/*
 * Shows a single article: it works out a slug, loads the article through ArticlesViewModel and,
 * once the article arrives, setUpArticleData builds the photo-story pager, the ads, the main
 * content and the trending and related lists. setContent fills the header views and renders the
 * HTML body in a WebView styled by remote CSS and JS. It also wires every tap target: links, tags,
 * comments, gallery, video, share and bookmark. The fragment keeps its inflated view, a loaded
 * flag, the current article and a live-pulse animator across view recreation. onStart and onStop
 * use lastSeenTimestamp and liveAnimator to refresh a stale article and to pause the pulse.
 * onActivityCreated must look up the shared views before any article data is applied, because the
 * rendering methods use them.
 */
package me.pridafen.objects.article

import android.animation.ValueAnimator
import android.app.ActivityOptions
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.chip.ChipGroup
import com.jsibbold.zoomage.ZoomageView
import me.pridafen.R
import me.pridafen.activities.main.MainActivity
import me.pridafen.extensions.gone
import me.pridafen.extensions.slideDown
import me.pridafen.extensions.slideUp
import me.pridafen.extensions.visible
import me.pridafen.helpers.DateUtils
import me.pridafen.helpers.FunctionsHelper
import me.pridafen.helpers.LollipopFixedWebView
import me.pridafen.objects.article.helpers.ArticleSummaryFragment
import me.pridafen.objects.article.helpers.OnListFragmentInteractionListener
import me.pridafen.objects.articleElement.ArticleElement
import me.pridafen.objects.gallery.GalleryImagePager
import me.pridafen.objects.gallery.GalleryImagePagerAdapter
import me.pridafen.objects.gallery.GalleryViewModel
import me.pridafen.objects.image.Image
import me.pridafen.objects.image.ImageSizeEnum
import me.pridafen.services.MyApplication
import me.pridafen.services.StringManager

/**
 * Also acts as the item-click listener for the trending list, so a tap there opens another article
 * through onListFragmentInteraction.
 */
class ArticleFragment : Fragment(), OnListFragmentInteractionListener {

    companion object {
        fun newInstance(): ArticleFragment {
            return ArticleFragment()
        }
    }

    /**
     * Inflated once and kept for the fragment's lifetime; onCreateView hands back this same
     * instance when the view is recreated, so views filled earlier keep their state.
     */
    lateinit var mView: View
    lateinit var article: Article
    /**
     * Guards onActivityCreated so that the lookups, listeners and article observation run only
     * once, even though the retained view can be attached several times.
     */
    var loaded = false
    private lateinit var galleryViewModel: GalleryViewModel
    lateinit var mSourceAd: AdManagerAdView
    lateinit var mAdView : AdView
    lateinit var mPublisherAdView : AdManagerAdView
    val args: ArticleFragmentArgs by navArgs()
    private val viewModel: ArticlesViewModel by lazy {
        ViewModelProviders.of(this).get(ArticlesViewModel::class.java)
    }
    /**
     * Holds the cleaned slug (query and fragment removed). refreshData relies on it being non-null
     * once set.
     */
    private var articleSlug: String? = ""
    private lateinit var selectedImageWrapper: ConstraintLayout
    private lateinit var contentWrapper: ConstraintLayout
    private lateinit var mPullToRefresh: SwipeRefreshLayout
    private lateinit var selectedImage: ZoomageView
    /**
     * Starts at construction time and is updated in onStop. onStart compares against it to decide
     * whether the article is stale.
     */
    private var lastSeenTimestamp = System.currentTimeMillis()
    /**
     * The only running pulse animation for a live article. It is kept here so it can be paused in
     * onStop, resumed in onStart and cancelled before a new one replaces it.
     */
    private var liveAnimator: ValueAnimator? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates only on the first call. Later calls return the retained view, which matches the
        // loaded flag below.
        if (!this::mView.isInitialized) {
            mView = inflater.inflate(R.layout.article_fragment_layout, container, false)
        }
        val testDeviceIds = listOf("BF94045B40B39E71DA8CCD0E4F57B557")
        // Applies the listed test device ids to every ad request made in the process. It runs on
        // each onCreateView call, before setAds issues any request.
        val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When the retained view is reattached, everything below is already set up and observers
        // are already registered, so it returns early.
        if (loaded) return
        loaded = true

        // The gallery view model is scoped to the activity so that the separate gallery screen
        // reads the same selected gallery. Without an activity the fragment cannot continue, so it
        // throws.
        galleryViewModel = activity?.run {
            ViewModelProviders.of(this).get(GalleryViewModel::class.java)
        } ?: throw Exception("Invalid Activity")

        mPullToRefresh = requireView().findViewById(R.id.pullToRefresh)
        mPullToRefresh.setOnRefreshListener {
            refreshData()
        }
        // Shows the spinner until setUpArticleData turns it off after the first article is
        // applied.
        mPullToRefresh.isRefreshing = true

        contentWrapper = requireView().findViewById(R.id.constraint_content_wapper)
        // Hidden rather than gone, so the layout keeps its space while the article loads.
        contentWrapper.visibility = View.INVISIBLE

        selectedImageWrapper = requireView().findViewById(R.id.selected_image_wrapper)
        selectedImage = requireView().findViewById(R.id.selected_image)

        val closeImageWrapperButton : ImageButton = requireView().findViewById(R.id.close_selected_image_wrapper)
        closeImageWrapperButton.setOnClickListener {
            // Re-enables pull-to-refresh, which showZoomableImage turns off while the overlay is
            // open.
            selectedImageWrapper.visibility = View.GONE
            mPullToRefresh.isEnabled = true
        }

        val argsSlug = args.articleSlug
        // Prefers the navigation argument. When that is blank, it falls back to a plain
        // "articleSlug" entry in the arguments bundle, which is empty if the entry is absent.
        articleSlug = if (argsSlug.isNullOrBlank()) {
            arguments?.getString("articleSlug", "")
        }else{
            argsSlug
        }

        // With a blank slug nothing is requested, so the spinner keeps running and the content
        // stays invisible.
        if (!articleSlug.isNullOrBlank()) {
            var localSlug = articleSlug!!
            // Removes the query first and then the fragment. For example, "some-slug?ref=x#top"
            // becomes "some-slug" and "some-slug#c2" becomes "some-slug".
            if (localSlug.contains("?")) {
                localSlug = localSlug.substring(0, localSlug.indexOf("?"))
            }
            if (localSlug.contains("#")) {
                localSlug = localSlug.substring(0, localSlug.indexOf("#"))
            }
            articleSlug = localSlug
            // An article with id -1000 is treated as a failed load: a toast is shown and the
            // screen leaves through goBackOrHome. Any other emission renders the article again,
            // including later reloads.
            viewModel.getArticle(localSlug).observe(this, { selectedArticle ->
                if (selectedArticle.id == -1000) {
                    Toast.makeText(requireContext(), R.string.t2_loc_general_ctx_general_error, Toast.LENGTH_SHORT).show()
                    goBackOrHome()
                } else {
                    setUpArticleData(selectedArticle)
                }
            })
        }

        val backImageButton = requireView().findViewById<ImageButton>(R.id.backImageButton)
        backImageButton.setOnClickListener {
            val controller = findNavController()
            // popBackStack returns false when there is nothing to pop, for example when the
            // article was opened as the first screen. In that case it goes to home instead.
            if (!controller.popBackStack()) {
                controller.navigate(R.id.homeFragment)
            }
        }
        val logoImage = mView.findViewById<ImageView>(R.id.logoImage)
        logoImage.setOnClickListener {
            // Pops back to the home destination if it is on the stack, keeping it (inclusive
            // false).
            findNavController().popBackStack(R.id.homeFragment, false)
        }
    }

    /**
     * Fifteen minutes is 15 * 60 * 1000 = 900000 ms. If more than that has passed since onStop,
     * the article is reloaded before the pulse animation resumes.
     */
    override fun onStart() {
        super.onStart()
        //if last seen more than 15min ago do refreshData()
        if ((System.currentTimeMillis() - lastSeenTimestamp) > 15 * 60 * 1000) {
            refreshData()
        }
        liveAnimator?.resume()
    }

    override fun onStop() {
        super.onStop()
        liveAnimator?.pause()
        // Recorded when the fragment stops, so the staleness check in onStart measures how long it
        // was in the background.
        lastSeenTimestamp = System.currentTimeMillis()
    }

    /**
     * Runs for every article emission. It stores the article and then builds the pager, ads and
     * content before it reveals the content and stops the spinner.
     */
    private fun setUpArticleData(selectedArticle: Article) {
        article = selectedArticle

        // Photo stories use the swipeable pager in place of the single featured image. setContent
        // hides that image when is_photo_story is not 0.
        if (article.is_photo_story == 1) {
            requireView().findViewById<ConstraintLayout>(R.id.galleryImagePagerContainer).visibility = View.VISIBLE
            // Any missing link in featured_gallery.media.data throws at the !! operator and falls
            // back to an empty list, so the pager just shows nothing.
            val galleryImageList: List<Image> = try {
                article.featured_gallery!!.media!!.data!!
            } catch (e: Exception) {
                mutableListOf()
            }
            val adapter = GalleryImagePagerAdapter()
            val imagePager: GalleryImagePager = requireView().findViewById(R.id.galleryImagePager)
            imagePager.adapter = adapter
            // Captured by the page listener and the arrow buttons. It stays at 0 until the first
            // page change, which matches the pager's starting page.
            var selectedPosition = 0

            imagePager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    selectedPosition = position
                    /*Left image button*/
                    val leftNavButton = requireView().findViewById<ImageButton>(R.id.galleryLeftButtonIndicator)
                    // The left arrow is hidden on the first page. The right arrow is hidden on the
                    // last page: with 5 images, position 4 hides it and positions 0 to 3 show it.
                    if (position == 0) {
                        leftNavButton.gone()
                    } else {
                        leftNavButton.visible()
                    }
                    /*Right image button*/
                    val rightNavButton = requireView().findViewById<ImageButton>(R.id.galleryRightButtonIndicator)
                    if (position == galleryImageList.size - 1) {
                        rightNavButton.gone()
                    } else {
                        rightNavButton.visible()
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })

            // A copy of the list is handed to the adapter, and then the adapter is told to redraw.
            adapter.setData(ArrayList(galleryImageList))
            adapter.notifyDataSetChanged()
            // Hidden by hand because onPageSelected does not fire for the initial page 0.
            requireView().findViewById<ImageButton>(R.id.galleryLeftButtonIndicator).gone()

            requireView().findViewById<ImageButton>(R.id.galleryLeftButtonIndicator).setOnClickListener {
                // Moves one page from the position recorded by the listener, with a smooth scroll
                // animation.
                requireView().findViewById<GalleryImagePager>(R.id.galleryImagePager)
                        .setCurrentItem(selectedPosition - 1, true)
            }

            requireView().findViewById<ImageButton>(R.id.galleryRightButtonIndicator).setOnClickListener {
                requireView().findViewById<GalleryImagePager>(R.id.galleryImagePager)
                        .setCurrentItem(selectedPosition + 1, true)
            }

        }

        // setAds and setContent both read article.category with !!, so an article without a
        // category stops here.
        setAds()
        setContent(selectedArticle)

        // The trending list is an embedded child fragment. It gets this fragment as its click
        // listener and is narrowed to the article's category.
        val trendingFragment = childFragmentManager.findFragmentById(R.id.trendingArticlesFragment) as TrendingArticlesFragment
        trendingFragment.setOnListFragmentInteractionListener(this)
        trendingFragment.setCategory(article.category!!)

        // Revealed only after the content above has been applied, so partly filled views are never
        // shown.
        contentWrapper.visibility = View.VISIBLE
        // Related articles are requested by id along with their category and intro image. The
        // child list is filled each time the LiveData emits, and the category title is set from
        // the article.
        viewModel.getRelatedArticles(selectedArticle.id, "category,intro_image").observe(this, { relatedArticles ->
            val fragment = childFragmentManager.findFragmentById(R.id.relatedArticlesFragment) as FixedArticlesFragment
            fragment.setArticles(relatedArticles)

            selectedArticle.category?.let { category ->
                val categoryTitle = requireView().findViewById<TextView>(R.id.categoryTitle)
                categoryTitle.text = category.name
                val filters : MutableMap<String, String> = mutableMapOf()
                filters["limit"] = "4"
                filters["orderby"] = "published_at"
                filters["category_id"] = category.id.toString()
                filters["order"] = "desc"

                val excludedIds = relatedArticles.map { article -> article.id }.toMutableList()
                excludedIds.add(selectedArticle.id)
                filters["exclude_ids"] = excludedIds.joinToString(",")
            }
        })

        // Stops the spinner started in onActivityCreated or by a pull-to-refresh gesture.
        mPullToRefresh.isRefreshing = false
    }

    /**
     * Assumes a slug was resolved. It clears the rendered live elements and resets the summary so
     * that the next render does not stack on top of the old ones, because setSummary only appends.
     */
    private fun refreshData() {
        viewModel.reloadArticle(articleSlug!!)
        val fullElementsContainer = requireView().findViewById<LinearLayout>(R.id.fullElements)
        fullElementsContainer.removeAllViews()
        resetSummary()
    }

    /**
     * Chooses the solid icon for a favorite and the light one otherwise. It reads the current
     * article, so it is called again after every toggle.
     */
    private fun setBookmarkButton() {
        if (article.is_favorite) {
            requireView().findViewById<ImageButton>(R.id.bookmarkButton).setImageResource(R.drawable.icn_bookmark_solid)
        } else {
            requireView().findViewById<ImageButton>(R.id.bookmarkButton).setImageResource(R.drawable.icn_bookmark_light)
        }
    }

    /**
     * Fills every article view and sets up listeners. Because it can run again after a refresh,
     * most branches set both the visible and the hidden state. A few, such as the image caption
     * and author fields, only ever set the visible case.
     */
    private fun setContent(article: Article) {

        /*Check if summary is displayed and animate summary closing*/
        if (requireView().findViewById<ConstraintLayout>(R.id.articleSummaryWrapper).visibility == View.VISIBLE) {
            // A summary left open from the previous render is closed instantly (duration 0) before
            // the new content is shown.
            requireView().findViewById<ConstraintLayout>(R.id.articleSummaryWrapper).slideDown(0)
        }

        /*Bookmarks*/
        setBookmarkButton()

        /*Event*/
        setEventData()

        /*Set share intent*/
        requireView().findViewById<ImageButton>(R.id.shareButton).setOnClickListener {
            // Shares the article's website URL as plain text through the system chooser.
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "Daily News")
                putExtra(Intent.EXTRA_TEXT, article.website_url)
            }
            requireContext().startActivity(Intent.createChooser(shareIntent, "Podjeli članak"))
        }

        /*Add to favorites*/
        requireView().findViewById<ImageButton>(R.id.bookmarkButton).setOnClickListener {
            // When the toggle reports false, the login screen opens and the icon stays as it is.
            if (article.toggleFavoriteStatus()) {
                setBookmarkButton()
            } else {
                findNavController().navigate(R.id.loginFragment)
            }
        }

        /*Toggle summary*/
        requireView().findViewById<AppCompatButton>(R.id.buttonOpenSummary).setOnClickListener {
            // Both buttons animate the same summary panel over 300 ms, one up and one down.
            requireView().findViewById<ConstraintLayout>(R.id.articleSummaryWrapper).slideUp(300)
        }

        requireView().findViewById<AppCompatButton>(R.id.buttonCloseSummary).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.articleSummaryWrapper).slideDown(300)
        }

        // Comments switched off hide the whole block. A positive count is shown as text. A count
        // of zero hides only the number, so the block can still be tapped to write the first
        // comment.
        if (article.show_comments == 0) {
            requireView().findViewById<ConstraintLayout>(R.id.commentsCountConstraintLayout).visibility = View.GONE
        } else if (article.comments_count > 0) {
            requireView().findViewById<TextView>(R.id.commentsCount).text = article.comments_count.toString()
        } else {
            requireView().findViewById<TextView>(R.id.commentsCount).visibility = View.GONE
        }
        val imageUrl = article.getFeaturedImageUrl(ImageSizeEnum.TYPE_A)
        // The single featured image is shown only when there is a URL and the article is not a
        // photo story, which already shows the pager above.
        if (!imageUrl.isNullOrBlank() && article.is_photo_story == 0) {
            requireView().findViewById<ImageView>(R.id.articleDetailFeaturedImage).visibility = View.VISIBLE
            Glide.with(this)
                    .load(imageUrl)
                    .centerCrop()
                    .fallback(R.drawable.gfx_placeholder_card_a)
                    .error(R.drawable.gfx_placeholder_card_a)
                    .into(requireView().findViewById(R.id.articleDetailFeaturedImage))
        } else {
            requireView().findViewById<ImageView>(R.id.articleDetailFeaturedImage).visibility = View.GONE
        }

        /*Image description*/
        if (!article.image_description.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.imageAuthor).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.imageAuthor).text = article.image_description
        }
        if (!article.image_title.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.imageCaption).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.imageCaption).text = article.image_title
        }

        /*Set default category color*/
        article.category?.let { category ->
            category.color?.let { color ->
                if (color.isNotBlank()) {
                    // Tints the toolbar with the category color. The divider color puts "66" in
                    // front of the digits as an alpha byte, so "#336699" becomes "#66336699", a
                    // partly transparent version of the same color. This assumes a six-digit
                    // #RRGGBB value.
                    requireView().findViewById<ConstraintLayout>(R.id.toolbarWrapper).setBackgroundColor(Color.parseColor(color))
                    val dividerColor = color.replace("#", "#66")
                    requireView().findViewById<View>(R.id.contentDivider).backgroundTintList = ColorStateList.valueOf(Color.parseColor(dividerColor))
                }
            }
        }
        /*Media type specific handling*/
        val mediaType = article.media_type
        // Each media type gives the featured image its own tap action. Video also overrides the
        // toolbar color set just above. Any other media type leaves the image without a tap
        // action.
        if (mediaType == "video") {
            requireView().findViewById<ConstraintLayout>(R.id.featuredVideoIndicator).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.articleDetailFeaturedImage).setOnClickListener {
                playVideo(article)
            }
            requireView().findViewById<ConstraintLayout>(R.id.toolbarWrapper).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.video))
        } else if (mediaType == "gallery" && article.is_photo_story == 0) {
            requireView().findViewById<ConstraintLayout>(R.id.featuredGalleryIndicator).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.articleDetailFeaturedImage).setOnClickListener {
                // The gallery screen reads the selected gallery from the shared activity-scoped
                // view model, so the selection must be set before navigating.
                galleryViewModel.selectGallery(article.featured_gallery!!)
                val action = ArticleFragmentDirections.viewArticleGallery(article.title, article.slug)
                findNavController().navigate(action)
            }
        } else if (mediaType == "image"){
            // Opens the default-size featured image in the in-screen zoom overlay and not on a new
            // screen.
            requireView().findViewById<ImageView>(R.id.articleDetailFeaturedImage).setOnClickListener {
                val featuredImage = article.getFeaturedImageUrl()
                showZoomableImage(featuredImage!!)
            }
        }

        // Fills the relative "last edited" text on every render. The container that shows it is
        // made visible only for live articles further below.
        requireView().findViewById<TextView>(R.id.liveLastEditedLabel).text =
                getString(R.string.h4_loc_single_news_ctx_live_article_last_edited, DateUtils().getTimeAgo(article.updated_at, requireContext()))

        if (article.headline.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.articleDetailHeadline).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.articleDetailHeadline).text = article.headline
        }

        /*Show live highlight on category color*/
        if (article.is_live == 1) {
            // For live articles, a single animator replaces any earlier one. It runs a value from
            // 0 to 1 and back every 600 ms without end, and the circle's tint blends from white at
            // 0 to the category color at 1.
            requireView().findViewById<ConstraintLayout>(R.id.liveArticleNotificationWrapper).visibility = View.VISIBLE
            if (requireView().findViewById<ImageButton>(R.id.liveImageCircle) != null){
                // Cancelling first keeps a refresh from leaving an older animator running
                // alongside the new one.
                liveAnimator?.cancel()
                val colorAnim = ValueAnimator.ofFloat(0f, 1f).apply {
                    duration = 600
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.REVERSE
                }
                // Each frame looks up the circle again and parses the category color again. The
                // color must parse, or the frame throws.
                colorAnim.addUpdateListener { animator ->
                    if(requireView().findViewById<ImageButton>(R.id.liveImageCircle) != null) {
                        val white = ContextCompat.getColor(requireContext(), R.color.white)
                        val categoryColor = Color.parseColor(article.category!!.color)
                        requireView().findViewById<ImageButton>(R.id.liveImageCircle).background.setTint(ColorUtils.blendARGB(white, categoryColor, animator.animatedValue as Float))
                    }
                }
                liveAnimator = colorAnim
                colorAnim.start()
            }

            // Live articles show the last-edited row, hide the category title and set the toolbar
            // back to the category color. Because this runs after the media-type branch, it wins
            // over the video color.
            requireView().findViewById<ConstraintLayout>(R.id.liveLastEditedContainerView).visible()
            requireView().findViewById<TextView>(R.id.categoryTitle).gone()
            val categoryColor = Color.parseColor(article.category!!.color)
            requireView().findViewById<ConstraintLayout>(R.id.toolbarWrapper).setBackgroundColor(categoryColor)
        }

        /*Add summary*/
        setSummary(article)

        /*Set initial values*/
        requireView().findViewById<TextView>(R.id.articleTitle).text = article.title

        // Makes the author image clip to its outline, so the circular crop also shows as a rounded
        // shape.
        requireView().findViewById<RelativeLayout>(R.id.articleDetailAuthorImageWrapper).clipChildren = true
        requireView().findViewById<ImageView>(R.id.articleDetailAuthorImage).clipToOutline = true

        if (article.author != null) {
            requireView().findViewById<ConstraintLayout>(R.id.authorWrapper).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.articleDetailAuthorImage).visibility = View.VISIBLE

            // The author photo is loaded only when one exists and initials are not requested.
            // Otherwise a generic user icon is shown.
            if (article.author!!.image != null && article.show_author_initials == 0) {
                Glide.with(this)
                        .load(article.author!!.image!!.thumbnail)
                        .apply(RequestOptions.circleCropTransform())
                        .into(requireView().findViewById(R.id.articleDetailAuthorImage))
            } else {
                Glide.with(this)
                        .load(R.drawable.icn_user_solid)
                        .fitCenter()
                        .into(requireView().findViewById(R.id.articleDetailAuthorImage))
            }

            // Gender "m" and "z" pick the matching author label. Any other value, including null,
            // hides the label.
            if (article.author!!.gender == "m") {
                requireView().findViewById<TextView>(R.id.articleDetailAuthorLabel).text =
                        resources.getString(R.string.label_loc_single_news_ctx_author)
            } else if (article.author!!.gender == "z") {
                requireView().findViewById<TextView>(R.id.articleDetailAuthorLabel).text =
                        resources.getString(R.string.label_loc_single_news_ctx_female_author)
            } else {
                requireView().findViewById<TextView>(R.id.articleDetailAuthorLabel).gone()
            }

            // A value of 1 shows the author's initials. Any other value shows the full name.
            if (article.show_author_initials == 1) {
                requireView().findViewById<TextView>(R.id.articleDetailAuthor).text = article.author!!.initials
            } else {
                requireView().findViewById<TextView>(R.id.articleDetailAuthor).text = article.author!!.full_name
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.authorWrapper).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.articlePublishDate).text = DateUtils().toDateTime(article.published_at)

        /*Fill content*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The flag-based fromHtml is used from API 24 (N) on and the older single-argument
            // form below it. trim drops the leading and trailing whitespace the conversion leaves
            // around block tags.
            requireView().findViewById<TextView>(R.id.articleIntroContent).text =
                    Html.fromHtml(article.intro_content, Html.FROM_HTML_MODE_LEGACY).trim()
        } else {
            requireView().findViewById<TextView>(R.id.articleIntroContent).text =
                    Html.fromHtml(article.intro_content).trim()
        }

        // The stylesheet and script URLs come from the activity's remote config, so this assumes
        // the host activity is MainActivity.
        val cssUrl = (activity as MainActivity).getRemoteConfigStringValue(StringManager.CSS_URL)
        val jsUrl = (activity as MainActivity).getRemoteConfigStringValue(StringManager.JS_URL)
        val head = "<LINK href=\"$cssUrl\" type=\"text/css\" rel=\"stylesheet\"/>"
        // Sets the CSS custom property --cat-color on the document root, so the remote stylesheet
        // can use the category color.
        val categoryColorDefinition = "<script>" +
                " var categoryColor = \"${article.category!!.color}\";" +
                " document.documentElement.style.setProperty('--cat-color', categoryColor); " +
                "</script>"
        val body = article.content.data!!.trim()
                .replace("src=\"//", "src=\"https://")
                .replace("href=\"//", "href=\"https://")

        val wv = requireView().findViewById<LollipopFixedWebView>(R.id.mainContentWebView)
        // Registers a bridge object named androidImg. Script calls arrive off the main thread, so
        // the overlay is shown through runOnUiThread.
        wv.addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun performClick(imageSrc: String) {
                requireActivity().runOnUiThread {
                    showZoomableImage(imageSrc)
                }
            }
        }, "androidImg")
        wv.settings.javaScriptEnabled = true
        wv.setBackgroundColor(Color.TRANSPARENT)
        // Uses cached resources whenever they exist, even stale ones, and goes to the network only
        // on a cache miss.
        wv.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        wv.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                if (view != null && requireView().findViewById<LollipopFixedWebView>(R.id.mainContentWebView) != null) {
                    // After each page load, a script tag for the remote JS is appended. Then every
                    // img gets a jQuery click handler that passes its src to
                    // androidImg.performClick. This relies on jQuery, which the page HTML loads.
                    super.onPageFinished(view, url)
                    //get code (HTML script) and concatenate it to the running page
                    requireView().findViewById<LollipopFixedWebView>(R.id.mainContentWebView).loadUrl(
                            "javascript:(function() { var script=document.createElement('script'); " +
                                    " script.setAttribute('type','text/javascript'); "+ 
                                    " script.setAttribute('src', '$jsUrl'); "+
                                    "document.body.appendChild(script);"+
                                    " $(\"img\").click(function() { "+
                                    "androidImg.performClick($(this).attr(\"src\")); "+
                                    "});" +
                                "var images = document.querySelectorAll('img');" +
                                "images.forEach(function (image) {" +
                                "return image.addEventListener('click', function (el) {" +
                                "window.webkit.messageHandlers.open_image.postMessage({" +
                                "url: el.target.src});});" +
                                "});})();"
                    )
                }
            }

            // Every link tap is handled here: returning true for any non-null request stops the
            // WebView from navigating by itself.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (request != null && request.url != null) {
                    val strUrl = request.url.toString()
                    // Article links open in-app, using the text after the last "/" as the slug.
                    // For example, ".../clanak/my-story" gives "my-story". Any query on that URL
                    // stays inside the slug.
                    if (strUrl.contains("://www.dailynews.example/clanak/")) {
                        val slug: String = strUrl.substring(strUrl.lastIndexOf("/") + 1)
                        requireActivity().runOnUiThread {
                            val action = ArticleFragmentDirections.articleToArticle(slug)
                            findNavController().navigate(action)
                        }
                    } else {
                        // Other links go to an external viewer as a new task. If no app can handle
                        // the link, the tap does nothing.
                        val i = Intent(Intent.ACTION_VIEW, request.url)
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        try {
                            view!!.context.startActivity(i)
                        } catch (e: ActivityNotFoundException) {
                        }
                    }
                    return true
                }
                return false
            }
        }
        // The page combines the head (stylesheet and color script), the body and a set of
        // third-party embed scripts. The embed scripts are loaded async and deferred, after the
        // body content.
        val html = "<HTML><HEAD>$head$categoryColorDefinition</HEAD><body>$body" +
                "<script src=\"https://code.jquery.com/jquery-2.2.4.min.js\" charset=\"UTF-8\"></script>" +
                "<script async defer=\"defer\" src=\"https://cdn.embed.ly/jquery.embedly-3.1.1.min.js\" " +
                "charset=\"UTF-8\"></script>" +
                "<script async defer=\"defer\" src=\"https://www.instagram.com/embed.js\" " +
                "charset=\"UTF-8\"></script>" +
                "<script async defer=\"defer\" src=\"https://cdn.iframe.ly/embed.js\" " +
                "charset=\"utf-8\"></script></body></HTML>"
        // A real https base URL is given so that relative links and the embedded scripts resolve
        // against it, not against a blank origin.
        wv.loadDataWithBaseURL(
                "https://api.dailynews.example/",
                html,
                "text/html",
                "utf-8",
                null
        )

        article.source?.let { source ->
            requireView().findViewById<LinearLayout>(R.id.sourceContainerView).visible()
            requireView().findViewById<TextView>(R.id.articleDetailSource).text = source.name
        }

        // The in-article gallery uses the cover image when there is one. Otherwise it uses the
        // first media item's 960x600 rendition, which needs at least one item.
        article.gallery?.let { gallery ->
            requireView().findViewById<ImageView>(R.id.articleDetailGallery).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.galleryIndicator).visibility = View.VISIBLE

            if (gallery.cover.isNotEmpty()) {
                Glide.with(this)
                        .load(gallery.cover)
                        .thumbnail(0.3f)
                        .into(requireView().findViewById(R.id.articleDetailGallery))
            } else if (gallery.media != null) {
                Glide.with(this)
                        .load(gallery.media!!.data!![0].i_960x600)
                        .into(requireView().findViewById(R.id.articleDetailGallery))
            }
            requireView().findViewById<ImageView>(R.id.articleDetailGallery).setOnClickListener {
                galleryViewModel.selectGallery(gallery)
                val action = ArticleFragmentDirections.viewArticleGallery(article.title, article.slug)
                findNavController().navigate(action)
            }
        }

        article.tags?.let { tags ->
            tags.data?.let { tagList ->
                val chipGroup = requireView().findViewById<ChipGroup>(R.id.articleDetailTags)
                // The chip group is cleared first, so a refresh does not duplicate tags. Each tag
                // becomes one themed chip that opens the article list filtered by that tag's slug.
                chipGroup.removeAllViews()
                for (tag in tagList) {
                    val chip = Chip(ContextThemeWrapper(context, R.style.BaseChipTheme), null, R.style.ChipTheme)
                    val drawable = ChipDrawable.createFromResource(requireContext(), R.xml.tag_chip)
                    chip.setChipDrawable(drawable)
                    chip.text = tag.name
                    chip.setOnClickListener {
                        val action = ArticleFragmentDirections.articleToArticleList(ArticlesFragment.SourceType.TAG, tag.slug)
                        findNavController().navigate(action)
                    }
                    requireView().findViewById<ChipGroup>(R.id.articleDetailTags).addView(chip)
                }
            }
        }

        /*Comments*/
        requireView().findViewById<ConstraintLayout>(R.id.commentsCountConstraintLayout).setOnClickListener {
            // With zero comments, the tap goes straight to writing one. The article id, image and
            // title are passed, plus the username when a user is signed in.
            if (article.comments_count == 0) {
                val bundle = bundleOf(
                        "articleID" to article.id,
                        "articleImage" to article.getFeaturedImageUrl(ImageSizeEnum.TYPE_E),
                        "articleTitle" to article.title)
                if (MyApplication.instance.user != null) {
                    bundle.putString("userName", MyApplication.instance.user!!.username)
                }
                findNavController().navigate(R.id.createCommentFragment, bundle)
            } else {
                val navController = findNavController()
                // Only navigates while this fragment is the current destination, so the action is
                // resolved from the article screen.
                if (navController.currentDestination != null && navController.currentDestination!!.id == R.id.articleFragment) {
                    val action = ArticleFragmentDirections.goToComments(
                            article.id,
                            article.comments_count,
                            article.title,
                            article.getFeaturedImageUrl(ImageSizeEnum.TYPE_E) ?: ""
                    )
                    navController.navigate(action)
                }
            }
        }
    }

    /**
     * Shows the full-screen zoom overlay and turns off pull-to-refresh so drag and pinch gestures
     * do not start a refresh. The close button in onActivityCreated reverses both.
     */
    private fun showZoomableImage(imageSrc: String) {
        selectedImageWrapper.visibility = View.VISIBLE
        mPullToRefresh.isEnabled = false
        Glide.with(this)
                .load(imageSrc)
                .fallback(R.drawable.gfx_placeholder_card_a)
                .error(R.drawable.gfx_placeholder_card_a)
                .fitCenter()
                .into(selectedImage)
        mPullToRefresh.isEnabled = false
    }

    /**
     * Only event articles show this block. Its background puts "CC" in front of the category color
     * as an alpha byte, for example "#336699" becomes "#CC336699", so a six-digit color is
     * expected.
     */
    private fun setEventData() {
        if (article.is_event == 1) {
            requireView().findViewById<ConstraintLayout>(R.id.eventContentWrapper).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.eventContentWrapper).setBackgroundColor(Color.parseColor(article.category!!.color.replace("#", "#CC")))
            requireView().findViewById<TextView>(R.id.location_text).text = article.location
            requireView().findViewById<TextView>(R.id.event_date_text).text = article.eventDateString
        }
    }

    /**
     * Inflates one card for a live element, fills it and appends it to the container. Every call
     * adds a new card, so callers must clear the container before rendering again.
     */
    private fun addFullLiveElement(fullElements: LinearLayout, element: ArticleElement, elementPosition: Int) {
        val fullElementLayout = LayoutInflater.from(fullElements.context).inflate(R.layout.article_element_full_layout, fullElements, false)

        val elementView = fullElementLayout.findViewById<ConstraintLayout>(R.id.fullElementContainerView)
        val timeView = fullElementLayout.findViewById<TextView>(R.id.elementTime)
        val titleView = fullElementLayout.findViewById<TextView>(R.id.elementTitle)
        val contentView = fullElementLayout.findViewById<WebView>(R.id.elementContent)

        timeView.text = element.date_time
        if (!element.title.isNullOrBlank()) {
            titleView.text = element.title
            titleView.visibility = View.VISIBLE
        }

        // Highlighted elements (value 1) get the dark outline and merlot time color. Any other
        // value gets the light outline and the normal title color.
        if (element.highlighted == 1) {
            elementView.background = ResourcesCompat.getDrawable(resources, R.drawable.rounded_white_background_16dp_outlined_dark, null)
            timeView.setTextColor(ContextCompat.getColor(requireContext(), R.color.merlot))
        } else {
            elementView.background = ResourcesCompat.getDrawable(resources, R.drawable.rounded_white_background_16dp_outlined_light, null)
            timeView.setTextColor(ContextCompat.getColor(requireContext(), R.color.textTitle))
        }

        val cssUrl = (activity as MainActivity).getRemoteConfigStringValue(StringManager.CSS_URL)
        val jsUrl = (activity as MainActivity).getRemoteConfigStringValue(StringManager.JS_URL)

        // Builds a small standalone page per element, with the same remote stylesheet and an embed
        // platform script. A wrapper div class marks whether the element is highlighted.
        val sb = StringBuilder()
        sb.append("<HTML><HEAD>")
        sb.append("<LINK href=\"$cssUrl\" type=\"text/css\" rel=\"stylesheet\"/>")
        sb.append("<script src=\"https://cdn.embedly.com/widgets/platform.js\" charset=\"UTF-8\"></script>")
        sb.append("</HEAD><body>")
        if (element.highlighted == 1) {
            sb.append("<div class=\"wv-highlighted\">")
        } else {
            sb.append("<div class=\"wv\">")
        }
        sb.append(element.content).append("</div>")
        sb.append("</body></HTML>")

        contentView.settings.javaScriptEnabled = true
        contentView.setBackgroundColor(Color.TRANSPARENT)
        contentView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                if (view != null && contentView != null) {
                    // After loading, the remote JS is appended and each table is moved into a new
                    // div with class article-table-wrapper, which the stylesheet can target. For
                    // example, <table> becomes <div
                    // class="article-table-wrapper"><table>…</table></div>.
                    super.onPageFinished(view, url)
                    //get code (HTML script) and concatenate it to the running page
                    contentView.loadUrl(
                            "javascript:(function() {" +
                                    "var script=document.createElement('script'); " +
                                    " script.setAttribute('type','text/javascript'); "+ 
                                    " script.setAttribute('src', '$jsUrl'); "+
                                    "document.body.appendChild(script); "+
                                    "var tables = document.getElementsByTagName('table');" +
                                    "for (var i = 0; i < tables.length; i++) {" +
                                    "var wrapper = document.createElement('div');" +
                                    "wrapper.classList.add(\"article-table-wrapper\");" +
                                    "tables[i].parentNode.insertBefore(wrapper, tables[i]);" +
                                    "wrapper.appendChild(tables[i]);" +
                                    "}" +
                                    "})()"
                    )
                }
            }

            // Link handling matches the main content WebView: article URLs navigate in-app by
            // their last path segment, and all other URLs open externally.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (request != null && request.url != null) {
                    val strUrl = request.url.toString()
                    if (strUrl.contains("://www.dailynews.example/clanak/")) {
                        val slug: String = strUrl.substring(strUrl.lastIndexOf("/") + 1)
                        requireActivity().runOnUiThread {
                            val action = ArticleFragmentDirections.articleToArticle(slug)
                            findNavController().navigate(action)
                        }
                    } else {
                        val i = Intent(Intent.ACTION_VIEW, request.url)
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        try {
                            view!!.context.startActivity(i)
                        } catch (e: ActivityNotFoundException) {
                        }
                    }
                    return true
                }
                return false
            }
        }
        // Loaded against the same https base as the main body, so relative URLs in element content
        // resolve the same way.
        contentView.loadDataWithBaseURL("https://api.dailynews.example/", sb.toString(), "text/html", "utf-8", null)
        fullElements.addView(fullElementLayout)
    }

    private fun setSummary(article: Article) {
        // Requires a non-empty element list. Then the summary child fragment gets the elements and
        // builds its content, and each element is rendered in order as a full card below.
        if (article.elements != null && article.elements!!.data != null && article.elements!!.data!!.size > 0) {
            val elements = article.elements!!.data!!
            val articleSummaryFragment = (childFragmentManager.findFragmentById(R.id.articleSummary) as ArticleSummaryFragment)
            articleSummaryFragment.setElements(elements)
            articleSummaryFragment.setContent()

            requireView().findViewById<ConstraintLayout>(R.id.showSummaryContainerView).visible()
            requireView().findViewById<LinearLayout>(R.id.fullElements).visible()
            //Full elements
            val fullElements = requireView().findViewById<LinearLayout>(R.id.fullElements)
            elements.forEachIndexed { index, element ->
                addFullLiveElement(fullElements, element, index)
            }
        } else {
            // Without elements, the button that opens the summary is hidden.
            requireView().findViewById<ConstraintLayout>(R.id.buttonShowSummaryContainerView).gone()
        }
    }

    /**
     * Builds one ad request targeted by category name and type "article" and loads it into three
     * ad views. Each view hides itself if its load fails.
     */
    private fun setAds() {
        val adRequest = AdManagerAdRequest.Builder()
                .addCustomTargeting("category", article.category!!.name)
                .addCustomTargeting("type", "article")
                .build()

        // Stores the wrapper's measured height once the top ad has loaded. The height animation
        // grows the wrapper from dpToPx(0) to that height plus 32, linearly over 500 ms.
        var measuredHeight = 0
        val adViewWrapper = mView.findViewById<RelativeLayout>(R.id.publisherAdViewWrapper)

        mPublisherAdView = mView.findViewById(R.id.publisherAdView)
        mPublisherAdView.loadAd(adRequest)
        mPublisherAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                adViewWrapper.measure(RelativeLayout.LayoutParams.MATCH_PARENT, 0)
                measuredHeight = adViewWrapper.measuredHeight
                val animator: ValueAnimator = ValueAnimator.ofInt(FunctionsHelper().dpToPx(0), measuredHeight + 32)
                animator.addUpdateListener {
                    val value = it.animatedValue
                    // The animated value is converted through its string form to an Int and
                    // written as the layout height. requestLayout applies each step.
                    adViewWrapper.layoutParams.height = value.toString().toInt()
                    adViewWrapper.requestLayout()
                }
                animator.interpolator = LinearInterpolator()
                animator.duration = 500
                animator.start()
                super.onAdLoaded()
            }

            // A failed top ad removes the whole wrapper, so no empty space is left behind.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                adViewWrapper.visibility = View.GONE
                super.onAdFailedToLoad(adError)
            }
        }

        mSourceAd = mView.findViewById(R.id.sourceAd)
        mSourceAd.loadAd(adRequest)
        mSourceAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                mSourceAd.visibility = View.GONE
                super.onAdFailedToLoad(adError)
            }
        }

        val adBelowTags = mView.findViewById<AdManagerAdView>(R.id.adBelowTags)

        adBelowTags.loadAd(adRequest)
        adBelowTags.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                adBelowTags.visibility = View.GONE
                super.onAdFailedToLoad(adError)
            }
        }
    }

    /**
     * Clears the summary child fragment's content. refreshData calls this so the reloaded elements
     * replace the old ones.
     */
    private fun resetSummary() {
        (childFragmentManager.findFragmentById(R.id.articleSummary) as ArticleSummaryFragment).resetContent()
    }

    /**
     * Opens the video screen with the article's video code. The featured image is used as the
     * shared element named "video", so the transition animates from it.
     */
    private fun playVideo(article: Article) {
        val intent = Intent(requireContext(), ActivityVideo::class.java)
        intent.putExtra(ActivityVideo.VIDEO_ID, article.video_code)
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity,
                requireView().findViewById<ImageView>(R.id.articleDetailFeaturedImage), "video").toBundle())
    }

    /**
     * Called by the trending list. Opens the tapped article through the article-to-article action,
     * which puts a new instance on the back stack.
     */
    override fun onListFragmentInteraction(article: Article) {
        val action = ArticleFragmentDirections.articleToArticle(article.slug)
        findNavController().navigate(action)
    }

    /**
     * Used when the article fails to load. It leaves by popping the back stack, or goes to home
     * when there is nothing to pop.
     */
    private fun goBackOrHome() {
        val controller = findNavController()
        if (!controller.popBackStack()) {
            controller.navigate(R.id.homeFragment)
        }
    }
}
