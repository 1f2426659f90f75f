/*
 * Lists an article's elements as plain text lines in a vertical LinearLayout built in code.
 */
package me.pridafen.objects.article.helpers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import me.pridafen.objects.articleElement.ArticleElement

/**
 * The summary of an article: one line per element, its list title (or title).
 */
class ArticleSummaryFragment : Fragment() {

    private var elements: List<ArticleElement> = emptyList()
    private lateinit var mList: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mList = LinearLayout(inflater.context)
        mList.orientation = LinearLayout.VERTICAL
        return mList
    }

    /**
     * This only stores the list; nothing is shown until setContent runs.
     */
    fun setElements(elements: List<ArticleElement>) {
        this.elements = elements
    }

    /**
     * onCreateView must have run first, since mList is lateinit. Old lines are cleared first so
     * repeated calls don't duplicate them, and elements are ordered by position.
     */
    fun setContent() {
        resetContent()
        for (element in elements.sortedBy { it.position }) {
            val line = TextView(requireContext())
            line.text = if (element.list_title.isNotBlank()) element.list_title else element.title
            mList.addView(line)
        }
    }

    fun resetContent() {
        mList.removeAllViews()
    }
}
