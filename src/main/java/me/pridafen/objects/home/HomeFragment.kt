/*
 * Shows the home screen: a list of landing-page module rows from an activity-scoped
 * LandingPageViewModel, under a header that shows either a profile initial or a login button.
 * onCreateView builds the views, requests rows only while the local list is empty, and observes
 * the model's LiveData, which refills the shared modules list and stops the refresh spinner.
 * Pull-to-refresh, and onStart after more than 15 minutes stopped, clear the list and reload. A
 * one-time banner follows the navigation action in args, and tapping a row opens either one
 * article or an article list whose source comes from the row's link data.
 */
package me.pridafen.objects.home

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import me.pridafen.NavGraphDirections
import me.pridafen.R
import me.pridafen.activities.main.MainActivity
import me.pridafen.extensions.slideDown
import me.pridafen.extensions.slideUp
import me.pridafen.objects.article.Article
import me.pridafen.objects.article.ArticlesFragment
import me.pridafen.objects.article.helpers.OnListFragmentInteractionListener
import me.pridafen.objects.landingPageModule.LandingPageModuleRecyclerViewAdapter
import me.pridafen.objects.landingPageModule.LandingPageModuleRow
import me.pridafen.objects.landingPageModule.LandingPageViewModel
import me.pridafen.services.AppAction
import me.pridafen.services.MyApplication
import me.pridafen.services.NetManager
import me.pridafen.services.SharedPreferences

class HomeFragment : Fragment(), OnListFragmentInteractionListener {
    /**
     * Taken from the hosting activity's ViewModel store, so the rows outlive this fragment's view
     * and are shared with other fragments of that activity.
     */
    lateinit var model: LandingPageViewModel
    private lateinit var loginButton: ImageButton
    private lateinit var profileButton: Button
    private lateinit var pullToRefresh: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView

    // Customize parameters
    private var columnCount = 1
    private var listener: OnListFragmentInteractionListener? = null
    /**
     * The adapter holds this same list, which is why updates clear and refill it in place and then
     * notify the adapter.
     */
    private val modules = ArrayList<LandingPageModuleRow>()
    val args: HomeFragmentArgs by navArgs()
    /**
     * Set when the fragment is constructed and again in onStop; onStart compares it with the
     * current time to decide whether the rows are stale.
     */
    private var lastSeenTimestamp = System.currentTimeMillis()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments columnCount stays 1; with arguments but no key, getInt yields 0, which
        // still selects the linear layout below.
        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }

        // Throws if the fragment is not attached to an activity when created.
        model = activity?.let {
            ViewModelProviders.of(it)[LandingPageViewModel::class.java]
        } ?: throw Exception("Invalid Activity")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.home_fragment_layout, container, false)
        pullToRefresh = view.findViewById(R.id.pullToRefresh)

        pullToRefresh.setOnRefreshListener { refreshData() }

        profileButton = view.findViewById(R.id.profileButton)
        loginButton = view.findViewById(R.id.loginButton)

        profileButton.setOnClickListener {
            findNavController().navigate(R.id.profileFragment)
        }

        loginButton.setOnClickListener {
            findNavController().navigate(R.id.loginFragment)
        }

        // The in-memory user takes precedence; blank colour or username are replaced on the user
        // object itself, so username.first() below never meets an empty string.
        if (MyApplication.instance.user != null) {
            val user = MyApplication.instance.user!!

            if (user.color.isBlank())
                user.color = "#ad181f"

            if (user.username.isBlank())
                user.username = "PA"

            profileButton.background.setTint(Color.parseColor(user.color))
            profileButton.text = user.username.first().uppercaseChar().toString()
            profileButton.visibility = View.VISIBLE
            loginButton.visibility = View.GONE
        } else {
            // With no in-memory user, the values saved in SharedPreferences drive the header; a
            // blank saved colour falls back to the same default.
            if (!SharedPreferences.username.isNullOrBlank()) {
                val backgroundColor = if (SharedPreferences.userColor.isNullOrBlank())
                    "#ad181f"
                else SharedPreferences.userColor!!

                profileButton.background.setTint(Color.parseColor(backgroundColor))

                val username = if (SharedPreferences.username.isNullOrBlank())
                    "PA"
                else SharedPreferences.username!!

                profileButton.text = username.first().uppercaseChar().toString()
                profileButton.visibility = View.VISIBLE
                loginButton.visibility = View.GONE
            } else {
                // Nothing known about the user: the tinted background is swapped for the user icon
                // and only the login button is visible.
                profileButton.text = ""
                profileButton.background = ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.icn_user_solid,
                    null
                )

                profileButton.visibility = View.GONE
                loginButton.visibility = View.VISIBLE
            }
        }

        view.findViewById<ImageButton>(R.id.menuButton)
            .setOnClickListener { (activity as MainActivity).onMenuClicked() }

        recyclerView = view.findViewById<RecyclerView>(R.id.homeArticles)

        // The banner needs args and, for login or register, a non-null user; any exception is
        // swallowed so the rest of the screen is still built.
        try {
            showHomeNotification(view)
        } catch (e: Exception) {

        }

        // Set the adapter
        with(recyclerView) {
            // A columnCount of 1 or less (including 0) gives a single list; for example, 2 gives a
            // two-column grid.
            layoutManager = when {
                columnCount <= 1 -> LinearLayoutManager(MyApplication.instance.applicationContext)
                else -> GridLayoutManager(MyApplication.instance.applicationContext, columnCount)
            }

            adapter = LandingPageModuleRecyclerViewAdapter(modules, this@HomeFragment)
        }
        
        // The fragment instance keeps modules when only its view is recreated, so rows are
        // requested only on the first build; setting isRefreshing by hand shows the spinner
        // without invoking the refresh listener.
        if (modules.size == 0) {
            model.loadModuleRows()
            pullToRefresh.isRefreshing = true
        }

        // Bound to the view's lifecycle, so the observer goes away with the view; on
        // re-observation LiveData redelivers its latest rows, refilling modules. Each emission
        // replaces the whole list.
        model.getModuleRows().observe(viewLifecycleOwner) {
            modules.clear()
            modules.addAll(it)
            recyclerView.adapter!!.notifyDataSetChanged()
            pullToRefresh.isRefreshing = false
        }

        checkInternetConnection()

        return view
    }

    override fun onStart() {
        super.onStart()

        // The limit is 15 * 60 * 1000 = 900000 ms; stopping and returning 16 minutes later gives
        // 960000 > 900000, so the rows reload.
        if (System.currentTimeMillis() - lastSeenTimestamp > 15 * 60 * 1000)
            refreshData()
    }

    /**
     * Clears at once so stale rows disappear; the observer in onCreateView refills the list when
     * the model publishes. Needs recyclerView, so it must run only after onCreateView.
     */
    private fun refreshData() {
        modules.clear()
        recyclerView.adapter!!.notifyDataSetChanged()
        model.loadModuleRows()
    }

    override fun onStop() {

        super.onStop()
        // Marks the moment the screen left view, for the staleness check in onStart.
        lastSeenTimestamp = System.currentTimeMillis()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }


    companion object {

        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int) =
            HomeFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
            }
    }

    /**
     * The flag is cleared before the action is read, so it is consumed once even when the action
     * has no banner.
     */
    private fun showHomeNotification(view : View) {
        if (!SharedPreferences.shouldShowNotification)
            return

        SharedPreferences.shouldShowNotification = false

        when (val navigationAction = args.navigationAction) {
            AppAction.LOGIN -> {
                // Reads the user with !!, so a login action with no user throws here and the
                // caller's catch skips the banner.
                view.findViewById<TextView>(R.id.homeNotificationText).text = resources.getString(R.string.notif_loc_general_ctx_welcome_message, MyApplication.instance.user!!.username)
                val notification = view.findViewById<ConstraintLayout>(R.id.homeNotificationWrapper)

                // Both delays count from now: the banner slides in at 1 s, finishing at 1.5 s, and
                // starts sliding out at 6 s, so it stays fully shown about 4.5 s.
                Handler(Looper.getMainLooper()).postDelayed({
                    notification.slideDown(500, View.INVISIBLE, View.VISIBLE, false)
                }, 1000)
                Handler(Looper.getMainLooper()).postDelayed({
                    notification.slideUp(500, View.VISIBLE, View.INVISIBLE)
                }, 6000)

            }

            AppAction.REGISTER -> {
                view.findViewById<TextView>(R.id.homeNotificationText).text = resources.getString(R.string.notif_loc_general_ctx_welcome_message, MyApplication.instance.user!!.username)
                val notification = view.findViewById<ConstraintLayout>(R.id.homeNotificationWrapper)

                Handler(Looper.getMainLooper()).postDelayed({
                    notification.slideDown(500, View.INVISIBLE, View.VISIBLE, false)
                }, 1000)
                Handler(Looper.getMainLooper()).postDelayed({
                    notification.slideUp(500, View.VISIBLE, View.INVISIBLE)
                }, 6000)
            }

            AppAction.FORGOT_PASSWORD_REQUESTED -> {
                view.findViewById<TextView>(R.id.homeNotificationText).text = resources.getString(R.string.notif_loc_general_ctx_password_reset_instructions_sent)
                val notification = view.findViewById<ConstraintLayout>(R.id.homeNotificationWrapper)

                // Same sequence, but sliding out at 5 s leaves the banner fully shown about 3.5 s.
                Handler(Looper.getMainLooper()).postDelayed({
                    notification.slideDown(500, View.INVISIBLE, View.VISIBLE, false)
                }, 1000)
                Handler(Looper.getMainLooper()).postDelayed({
                    notification.slideUp(500, View.VISIBLE, View.INVISIBLE)
                }, 5000)
            }

            else -> {

            }
        }
    }

    private fun checkInternetConnection() {
        // Checked only when the view is built: while offline, the dialog's close button and any
        // other dismissal both finish the activity.
        if (!NetManager.instance.isConnectedToInternet()) {
            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle(R.string.t2_loc_general_ctx_no_internet_connection)
            builder.setMessage(R.string.p1_loc_general_ctx_connect_to_internet)
            builder.setPositiveButton(R.string.btn_1_loc_info_popup_ctx_close_popup_confirmation) { dialog, which ->
                requireActivity().finish()
            }
            builder.setOnDismissListener {
                requireActivity().finish()
            }
            val dialog = builder.create()
            // The dialog's buttons exist only once it is shown, so their colour is set in the show
            // listener.
            dialog.setOnShowListener {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.link))
            }
            dialog.show()
        }
    }


    override fun onListFragmentInteraction(article: Article) {
    // A title_linkable of 0 opens one article by slug; any other value opens a list of articles.
    if (article.title_linkable == 0) {
            try {
                // A failing navigation is swallowed, so the tap then does nothing.
                val action = HomeFragmentDirections.viewHomeArticle(article.slug)
                findNavController().navigate(action)
            } catch (e: Exception) {
            }
        } else {
            val sourceType: ArticlesFragment.SourceType
            // Cleared first so only the search branch leaves an article for the articles screen to
            // read.
            MyApplication.instance.article = null

            // Only "topic", "tag" and "category" map to their own source types; every other value,
            // null included, is treated as a search.
            when (article.link_data_source) {
                "topic" -> {
                    sourceType = ArticlesFragment.SourceType.TOPIC
                }

                "tag" -> {
                    sourceType = ArticlesFragment.SourceType.TAG
                }

                "category" -> {
                    sourceType = ArticlesFragment.SourceType.CATEGORY
                }

                else -> {
                    // link_params is read as "a=1&b=2", giving queryParams {a=1, b=2}; a pair
                    // is split at its first "=", one without "=" gets an empty value, and a
                    // repeated key keeps the last value.
                    if (article.link_params.isNotBlank()) {
                        // A fresh map replaces any earlier parameters, so repeated taps do not
                        // pile up old keys.
                        article.queryParams = HashMap()
                        for (pair in article.link_params.split("&")) {
                            article.queryParams!![pair.substringBefore("=")] = pair.substringAfter("=", "")
                        }
                    }

                    MyApplication.instance.article = article
                    sourceType = ArticlesFragment.SourceType.SEARCH
                }
            }

            // link_slugs is passed as the slug for every source type, together with the row's own
            // view-model mode.
            val action = NavGraphDirections.actionViewArticles(
                sourceType = sourceType,
                slug = article.link_slugs,
                articlesViewModelMode = article.articlesViewModelMode
            )
            findNavController().navigate(action)
        }
    }
}
