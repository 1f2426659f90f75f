/*
 * Shows one article in the type C list item layout as a standalone fragment. onCreateView inflates
 * the layout and keeps it in mView. A caller then passes the article to setArticleData, which
 * fills the view and tags it with that article. A tap on the view reads the tag back and forwards
 * the article to the listener given through setListener, so setArticleData needs onCreateView to
 * have run and taps need setListener to have been called.
 */
package me.pridafen.objects.article

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import me.pridafen.R
import me.pridafen.helpers.DateUtils
import me.pridafen.objects.article.helpers.OnListFragmentInteractionListener

class ArticleListItemFragment : Fragment() {

    lateinit var article: Article
    lateinit var mView: View
    private lateinit var mListener: OnListFragmentInteractionListener

    private lateinit var viewModel: ArticlesViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.article_list_item_type_c_layout, container, false)
        return mView
    }

    /**
     * Reads the Article back from the tag that setArticleData stores on mView. mListener is
     * lateinit, so a tap before setListener throws.
     */
    private val mOnClickListener = View.OnClickListener { view ->
        val article = view.tag as Article
        mListener.onListFragmentInteraction(article)
    }

    /**
     * Needs onCreateView to have run first, because mView is lateinit. The title and category
     * views must exist (!!), while the other views are filled only when the layout has them. The
     * category is always hidden here.
     */
    fun setArticleData(article: Article) {

        mView.findViewById<TextView>(R.id.articleListTitle)!!.text = article.title
        mView.findViewById<TextView>(R.id.articleListCategory)!!.visibility = View.GONE

        val headline = mView.findViewById<TextView>(R.id.articleListHeadline)
        headline?.text = article.headline

        var image = mView.findViewById<ImageView>(R.id.articleListFeaturedImage)
        if (image != null) {

            // An article with an image loads its i_960x600 variant with centre crop. An article
            // without one hides the image view.
            if (article.image != null) {
                image.visibility = View.VISIBLE
                Glide.with(mView)
                    .load(article.image!!.i_960x600)
                    .centerCrop()
                    .into(image)
            } else {
                image.visibility = View.GONE
            }
        }

        val description = mView.findViewById<TextView>(R.id.articleListDescription)
        description?.text = article.cleanIntroContent

        val timeAgo = mView.findViewById<TextView>(R.id.articleListTimeAgo)
        if (timeAgo != null) {
            timeAgo.text = DateUtils().getTimeAgoString(article.published_at, mView.context)
        }

        val bookmarkButton = mView.findViewById<ImageButton>(R.id.articleListBookmarkImageButton)
        if (bookmarkButton != null) {
            if (article.isFavorite()) {
                bookmarkButton.setImageResource(R.drawable.icn_bookmark_solid)
            } else {
                bookmarkButton.setImageResource(R.drawable.icn_bookmark_light)
            }
            // When toggleFavoriteStatus returns true, the icon is redrawn from the new is_favorite
            // value. When it returns false, the fragment's NavController opens loginFragment
            // instead.
            bookmarkButton.setOnClickListener {
                if (article.toggleFavoriteStatus()) {
                    if (article.is_favorite) {
                        bookmarkButton.setImageResource(R.drawable.icn_bookmark_solid)
                    } else {
                        bookmarkButton.setImageResource(R.drawable.icn_bookmark_light)
                    }
                } else {
                    findNavController().navigate(R.id.loginFragment)
                }
            }
        }

        mView.setTag(article)
        mView.setOnClickListener(mOnClickListener)

    }

    fun setListener(listener: OnListFragmentInteractionListener){
        mListener =  listener
    }


    companion object {
        fun newInstance(): ArticleListItemFragment {
            return ArticleListItemFragment()
        }
    }
}
