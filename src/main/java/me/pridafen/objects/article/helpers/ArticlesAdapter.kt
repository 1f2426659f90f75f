/*
 * Shows a fixed list of articles in a RecyclerView. Each row is inflated from the article item
 * layout, and its holder puts that article's title into the row's title view.
 */
package me.pridafen.objects.article.helpers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.pridafen.R
import me.pridafen.objects.article.Article

/**
 * The adapter only reads the list it is given, so the row count is always items.size.
 */
class ArticlesAdapter(val items: List<Article>, val context: Context) :  RecyclerView.Adapter<ArticlesAdapter.ArticleViewHolder>() {
    val mContext: Context = context

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticlesAdapter.ArticleViewHolder {
        // Passing parent with attachToRoot false lets the row use the parent's layout params;
        // RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.article_recycler_item_layout, parent, false)
        return ArticleViewHolder(view, mContext)
    }

    override fun onBindViewHolder(holder: ArticlesAdapter.ArticleViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Looks up the title view once when the holder is created, so each bind only sets text.
     */
    class ArticleViewHolder (view: View, context: Context) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.articleTitle)
        val mView = view
        val mContext = context

        fun bind(item: Article) {
            title.text = item.title
            mView.findViewById<ImageButton>(R.id.openArticle).setOnClickListener {
            }
        }
    }
}
