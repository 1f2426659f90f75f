/*
 * Shows a fixed list of articles as vertical rows with an image, a description, a relative time
 * and a bookmark button. Each of these views is looked up by id and skipped if the layout lacks
 * it. A tap on a row reads the Article from the view tag set during binding and passes it to the
 * optional listener. A tap on the bookmark toggles the article's favourite state and swaps the
 * icon. If the toggle returns false, the app navigates to the login screen through the row's nav
 * controller.
 */
package me.pridafen.objects.article

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import me.pridafen.R
import me.pridafen.helpers.DateUtils
import me.pridafen.objects.article.helpers.OnListFragmentInteractionListener

class SimpleVerticalArticlesRecyclerViewAdapter(
    private val mValues: List<Article>,
    private val mListener: OnListFragmentInteractionListener?
) :
    RecyclerView.Adapter<SimpleVerticalArticlesRecyclerViewAdapter.ViewHolder>() {

    private val mOnClickListener: View.OnClickListener

    init {
        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as Article

            mListener?.onListFragmentInteraction(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.article_list_item_type_d_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]

        val itemView = holder.mView

        val title = itemView.findViewById<TextView>(R.id.articleListTitle)
        title.text = item.title

        val featuredImage = itemView.findViewById<ImageView>(R.id.articleListFeaturedImage)
        if (featuredImage != null) {
            // An article with no image collapses the image with GONE. VISIBLE is set again here
            // because a reused row may have been collapsed earlier.
            if (item.image != null) {
                featuredImage.visibility = View.VISIBLE

                // Always loads the i_960x600 size, with no placeholder or error image.
                Glide.with(itemView)
                    .load(item.image!!.i_960x600)
                    .centerCrop()
                    .into(featuredImage)
            } else {
                featuredImage.visibility = View.GONE
            }
        }

        val description = itemView.findViewById<TextView>(R.id.articleListDescription)
        if (description != null) {
            description.text = item.listContent
        }

        val timeAgo = itemView.findViewById<TextView>(R.id.articleListTimeAgo)
        if (timeAgo != null) {
            timeAgo.text =
                DateUtils().getTimeAgoString(item.published_at, itemView.context)
        }

        val bookmarkButton: ImageButton? =
            itemView.findViewById(R.id.articleListBookmarkImageButton)

        if (bookmarkButton != null) {
            // At bind time the icon comes from isFavorite(). After a successful toggle it is
            // chosen from the is_favorite field instead.
            if (item.isFavorite()) {
                bookmarkButton.setImageResource(R.drawable.icn_bookmark_solid)
            } else {
                bookmarkButton.setImageResource(R.drawable.icn_bookmark_light)
            }

            // The click handler captures the item of this binding. Each rebind replaces the
            // handler, so a reused row never toggles the article it showed before.
            bookmarkButton.setOnClickListener {
                if (item.toggleFavoriteStatus()) {
                    if (item.is_favorite) {
                        bookmarkButton.setImageResource(R.drawable.icn_bookmark_solid)
                    } else {
                        bookmarkButton.setImageResource(R.drawable.icn_bookmark_light)
                    }
                } else {
                    // Toggle failed, open the login screen
                    itemView.findNavController().navigate(R.id.loginFragment)
                }
            }
        }

        with(itemView) {
            // The shared click listener reads this tag to find the tapped article.
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        override fun toString(): String {
            return super.toString() + " '"
        }
    }
}
