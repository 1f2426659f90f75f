/*
 * Shows a four-page onboarding pager and hides the page indicator on the last page, showing it on
 * every other page. onCreateView builds the pager and gives its adapter a reference back to this
 * fragment. That lets the last page's OK button call okButtonTapped, which navigates home with a
 * general action. The indicator is bound in onCreateView, and onPageSelected depends on that
 * binding.
 */
package me.pridafen.objects.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import me.pridafen.extensions.gone
import me.pridafen.extensions.visible
import me.pridafen.R
import me.pridafen.services.AppAction

class OnboardingFragment : Fragment(), ViewPager.OnPageChangeListener {
    //view bindings
    lateinit var onboardingIndicator: View

    // MARK: - Android's fragment's life cycle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.onboarding_fragment_layout, container, false)

        //initialize onboarding view pager
        val onboardingViewPager = view.findViewById<ViewPager>(R.id.onboardingViewPager)
        // The adapter keeps this fragment so that the last page's button tap comes back to
        // okButtonTapped.
        val onboardingPagerAdapter = OnboardingPagerAdapter(this)
        onboardingViewPager.adapter = onboardingPagerAdapter
        // Registering the fragment as the listener routes page changes into onPageSelected below.
        onboardingViewPager.addOnPageChangeListener(this)

        //initialize page indicator binding
        onboardingIndicator = view.findViewById(R.id.onboardingIndicator)

        return view
    }


    // MARK: - ViewPager's listener methods
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    /**
     * Index 3 is the last page, because the adapter's count is fixed at 4. Swiping from page 2 to
     * page 3 hides the indicator, and swiping back shows it again.
     */
    override fun onPageSelected(position: Int) {
        // hide the indicator on the last page
        if (position == 3) {
            this.onboardingIndicator.gone()
        } else {
            this.onboardingIndicator.visible()
        }
    }

    // MARK: - Button Tapped Method
    fun okButtonTapped() {
        val action =
            OnboardingFragmentDirections.goToHome(navigationAction = AppAction.GENERAL)
        // The goToHome directions carry AppAction.GENERAL in their arguments bundle under the key
        // navigationAction.
        findNavController().navigate(action)
    }

}
