/*
 * Shows a search box that opens expanded with the keyboard up, optionally prefilled from the
 * "searchPrefix" argument. A submitted query of at least three characters opens the article list
 * in search mode. onCreateView inflates the layout and stores it in mView, which onActivityCreated
 * and the listeners read afterwards, so the view must be created first. Closing the search view
 * pops back one screen, and tapping the logo returns to the home screen.
 */
package me.pridafen.objects.search

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import me.pridafen.NavGraphDirections
import me.pridafen.R
import me.pridafen.objects.article.ArticlesFragment
import me.pridafen.services.ToastManager

class SearchFragment: Fragment() {

    /**
     * Set in onCreateView; reading it before that throws, because it is lateinit.
     */
    lateinit var mView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.search_fragment_layout, container, false)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val sv = requireView().findViewById(R.id.searchKeywordView) as SearchView

        // Expands the search view so the text field shows instead of only the icon.
        sv.isIconified = false

        arguments?.getString("searchPrefix")?.let {
            // Passing false only fills the field and does not submit a search.
            sv.setQuery(it, false)
        }

        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Show the keyboard shortly after the search view takes focus
        Handler().postDelayed({
            imm.showSoftInput(sv.findFocus(), 0)
        }, 200)

        sv.setOnCloseListener {
            findNavController().popBackStack()

            sv.clearFocus()
            sv.requestFocusFromTouch()
        }

        sv.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // Returning true consumes each text change, so nothing happens until the query is
                // submitted.
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                query ?: return true

                // For example "ab" (2 chars) shows the toast and stays on this screen, while "abc"
                // goes on to navigate.
                if (query.length < 3) {
                    ToastManager.displayLongToast(
                        mView.context,
                        getString(R.string.form_validation_loc_search_ctx_minimum_three_chars_for_search)
                    )

                    return true
                }

                sv.clearFocus()
                mView.clearFocus()

                val imm: InputMethodManager =
                    requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(mView.windowToken, 0)

                val action = NavGraphDirections.actionViewArticles(ArticlesFragment.SourceType.SEARCH, query)

                // Inclusive pop removes this screen before navigating, so Back from the results
                // skips the search screen.
                findNavController().popBackStack(R.id.searchFragment, true)

                findNavController().navigate(action)

                return true
            }
        })

        val logoImage = mView.findViewById<ImageView>(R.id.logoImage)
        logoImage.setOnClickListener {
            // Passing false keeps homeFragment and pops only the screens above it.
            findNavController().popBackStack(R.id.homeFragment, false)
        }
    }
}
