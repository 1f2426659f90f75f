/*
 * Binds a mutable list of articles to a RecyclerView, choosing a row layout per item from its
 * list_layout_type. getItemViewType gives that type's value, onCreateViewHolder maps it to a
 * layout, and onBindViewHolder fills whichever optional views that layout contains. Checkbox state
 * lives in MyApplication.instance.selectedArticleIds rather than in the rows, so a selection
 * outlives recycling, and editMode decides whether the boxes show. Each ViewHolder keeps its
 * live-indicator animator so it can be cancelled on rebind and on recycle. Row taps go to the
 * listener through the article stored in the view's tag.
 */
package me.pridafen.objects.article

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import me.pridafen.R
import me.pridafen.helpers.DateUtils
import me.pridafen.objects.article.helpers.OnListFragmentInteractionListener
import me.pridafen.objects.image.ImageSizeEnum
import me.pridafen.services.MyApplication

/**
 * [RecyclerView.Adapter] that displays [Article] items and reports clicks to the
 * specified [OnListFragmentInteractionListener].
 */
class MyArticleRecyclerViewAdapter(
        private val mValues: MutableList<Article>,
        private val mListener: OnListFragmentInteractionListener?)
    : RecyclerView.Adapter<MyArticleRecyclerViewAdapter.ViewHolder>() {
    /**
     * Null leaves checkbox visibility as the layout set it. toggleEditing does not notify the
     * adapter, so rows already bound change only when they are bound again.
     */
    private var editMode: Boolean? = null
    private val mOnClickListener: View.OnClickListener

    fun toggleEditing(mode: Boolean) {
        this.editMode = mode
    }

    init {
        // One listener serves every row; it reads the article from the view tag that
        // onBindViewHolder sets on each bind.
        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as Article
            mListener?.onListFragmentInteraction(item)
        }
    }

    /**
     * Maps the value from getItemViewType to a layout: LIST_TYPE_B.value gives the type B layout,
     * and any unmatched value falls back to the type D layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyArticleRecyclerViewAdapter.ViewHolder {
        var layoutId: Int = R.layout.article_list_item_type_d_layout

        if (viewType == ArticleListLayoutType.LIST_TYPE_A.value) {
            layoutId = R.layout.article_list_item_type_a_layout
        } else if (viewType == ArticleListLayoutType.LIST_TYPE_B.value) {
            layoutId = R.layout.article_list_item_type_b_layout
        } else if (viewType == ArticleListLayoutType.LIST_TYPE_C.value) {
            layoutId = R.layout.article_list_item_type_c_layout
        } else if (viewType == ArticleListLayoutType.LIST_TYPE_D.value) {
            layoutId = R.layout.article_list_item_type_d_layout
        } else if (viewType == ArticleListLayoutType.LIST_TYPE_E.value) {
            layoutId = R.layout.article_list_item_type_e_layout
        } else if (viewType == ArticleListLayoutType.LIST_TYPE_F.value) {
            layoutId = R.layout.article_list_item_type_f_layout
        } else if (viewType == ArticleListLayoutType.LIST_TYPE_G.value) {
            layoutId = R.layout.article_list_item_type_g_layout
        } else if (viewType == ArticleListLayoutType.LIST_TYPE_H.value) {
            layoutId = R.layout.article_list_item_type_h_layout
        } else if (viewType == ArticleListLayoutType.LIST_TYPE_I.value) {
            layoutId = R.layout.article_list_item_type_i_layout
        }

        val view = LayoutInflater.from(parent.context)
                .inflate(layoutId, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyArticleRecyclerViewAdapter.ViewHolder, position: Int) {
        val item = mValues[position]
        val view = holder.mView
        // A recycled holder may still run an animator from its earlier article, so it is stopped
        // before rebinding.
        holder.liveAnimator?.cancel()

        view.findViewById<TextView>(R.id.articleListTitle).text = item.title

        val liveIndicator = view.findViewById<ConstraintLayout>(R.id.articleListLiveIndicator)
        if (item.is_live == 1) {
            val liveImage = view.findViewById<ImageView>(R.id.articleListLiveImage)
            if (liveImage != null) {
                liveIndicator.visibility = View.VISIBLE

                // Pulse the live indicator between merlot and white
                holder.liveAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                    // Each pass from 0 to 1 takes 600 ms and then reverses, so one full pulse
                    // takes 1.2 s. An animated value of 0 gives merlot, 1 gives white and 0.5 an
                    // even blend.
                    duration = 600
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.REVERSE

                    addUpdateListener {
                        liveImage.background.setTint(
                                ColorUtils.blendARGB(
                                        view.resources.getColor(R.color.merlot),
                                        view.resources.getColor(R.color.white),
                                        it.animatedValue as Float
                                ))
                    }
                }
                holder.liveAnimator?.start()
            }
        } else if (liveIndicator != null){
            liveIndicator.visibility = View.GONE
        }

        val categoryView = view.findViewById<TextView>(R.id.articleListCategory)
        if (categoryView != null && item.category != null) {
            categoryView.text = item.category!!.name
        }

        val headlineView = view.findViewById<TextView>(R.id.articleListHeadline)
        if (headlineView != null) {
            headlineView.text = item.headline

        }

        val imageView = view.findViewById<ImageView>(R.id.articleListFeaturedImage)
        if (imageView != null) {
            // With no URL the placeholder is loaded through Glide as well, which replaces any
            // image a recycled row still showed.
            imageView.visibility = View.VISIBLE
            val featuredImageUrl = item.getFeaturedImageUrl(ImageSizeEnum.TYPE_E)
            if (!featuredImageUrl.isNullOrBlank()) {

                // The placeholder shows while loading, for a null model and on a failed load.
                Glide.with(view)
                        .load(featuredImageUrl)
                        .placeholder(R.drawable.gfx_placeholder_card_d)
                        .fallback(R.drawable.gfx_placeholder_card_d)
                        .error(R.drawable.gfx_placeholder_card_d)
                        .centerCrop()

                        .into(imageView)
            } else {
                Glide.with(view)
                        .load(R.drawable.gfx_placeholder_card_d)
                        .centerCrop()
                        .into(imageView)

            }
        }

        val videoIndicator = view.findViewById<ImageView>(R.id.articleListVideoIndicator)
        // Exactly one of the video and gallery indicators shows, or neither; both are hidden for
        // any other media_type.
        if (videoIndicator != null && item.media_type == "video") {
            videoIndicator.visibility = View.VISIBLE
        } else if (videoIndicator != null) {
            videoIndicator.visibility = View.GONE
        }

        val galleryIndicator = view.findViewById<ImageView>(R.id.articleListGalleryIndicator)
        if (galleryIndicator != null && item.media_type == "gallery") {
            galleryIndicator.visibility = View.VISIBLE
        } else if (galleryIndicator != null) {
            galleryIndicator.visibility = View.GONE
        }


        val listDescriptionTextView = view.findViewById<TextView>(R.id.articleListDescription)
        if (listDescriptionTextView != null) {
            val content = item.cleanIntroContent
            // The intro content is preferred; when it is null or blank the full clean content is
            // shown instead.
            listDescriptionTextView.text = if (content.isNullOrBlank()) item.cleanContent else content
        }

        val listTimeTextView = view.findViewById<TextView>(R.id.articleListTimeAgo)
        if (listTimeTextView != null) {
            listTimeTextView.text = DateUtils().getTimeAgoString(item.published_at, view.context)
        }
        
        val bookmarkButton = view.findViewById<ImageButton>(R.id.articleListBookmarkImageButton)
        if (bookmarkButton != null) {
            if (item.isFavorite()) {
                bookmarkButton.setImageResource(R.drawable.icn_bookmark_solid)
            } else {
                bookmarkButton.setImageResource(R.drawable.icn_bookmark_light)
            }

            // Same rule as the fragment: on a true result the icon follows is_favorite, on false
            // the app navigates to login.
            bookmarkButton.setOnClickListener { _ ->
                val status = item.toggleFavoriteStatus()
                if (status) {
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

        val box: CheckBox? = view.findViewById(R.id.checkbox)
        if (box != null) {

            // editMode true shows the box, false hides it, and null leaves it unchanged.
            if (editMode == true) {
                box.visibility = CheckBox.VISIBLE
            } else if (editMode == false) {
                box.visibility = CheckBox.GONE
            }

            // Detach the listener of a recycled row so it does not act on the previous article
            box.setOnCheckedChangeListener(null)
            // Checked state comes from membership in the app-wide list. Setting it before a
            // listener is attached keeps the list unchanged during binding.
            box.isChecked =  MyApplication.instance.selectedArticleIds.indexOf(item.id) > -1
            if (box.isChecked) {
                view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.background))
                box.buttonTintList = ContextCompat.getColorStateList(MyApplication.instance.applicationContext, R.color.link)
            } else if (!box.isChecked) {
                view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.white))
                box.buttonTintList = ContextCompat.getColorStateList(MyApplication.instance.applicationContext, R.color.manatee)
            }

            box.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.background))
                    box.buttonTintList = ContextCompat.getColorStateList(MyApplication.instance.applicationContext, R.color.link)
                    // Added only if absent, so the list holds each id at most once.
                    if (MyApplication.instance.selectedArticleIds.indexOf(item.id) == -1) {
                        MyApplication.instance.selectedArticleIds.add(item.id)
                    }
                } else if (!isChecked) {
                    view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.white))
                    box.buttonTintList = ContextCompat.getColorStateList(MyApplication.instance.applicationContext, R.color.manatee)
                    // Removes the first match, which is the only one given the add rule above.
                    MyApplication.instance.selectedArticleIds.remove(item.id)
                }
            }
        }

        with(holder.mView) {
            // The tag is reset on every bind so the shared click listener gets the article now in
            // this row.
            tag = item
            setOnClickListener(mOnClickListener)
        }

    }

    override fun getItemCount(): Int = mValues.size


    /**
     * Rows with different layout types get separate view types, so RecyclerView reuses a holder
     * only for a row of the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        val listType = mValues[position].list_layout_type

        return listType.value
    }

    /**
     * Stops the pulse on rows that leave the screen.
     */
    override fun onViewRecycled(holder: MyArticleRecyclerViewAdapter.ViewHolder) {
        holder.liveAnimator?.cancel()
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * Null when the bound article is not live or its layout has no live image.
         */
        var liveAnimator: ValueAnimator? = null
        override fun toString(): String {
            return super.toString() + " '"
        }
    }

    /**
     * Toggles the article's favourite status before removing it, and ignores the result.
     * notifyItemRemoved animates only that row. A position outside the list throws.
     */
    fun removeAt(position: Int) {
        mValues[position].toggleFavoriteStatus()
        mValues.removeAt(position)
        notifyItemRemoved(position)
    }
}
