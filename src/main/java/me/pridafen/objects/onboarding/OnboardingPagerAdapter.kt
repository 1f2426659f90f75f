/*
 * Supplies the onboarding ViewPager with four pages, each inflated from its own layout by
 * position. The inflated view is itself the page's key object, which is why isViewFromObject
 * compares by equality and destroyItem casts the object back to a View. On the last page the OK
 * button is wired to the owning fragment's okButtonTapped, so navigation runs through that
 * fragment reference.
 */
package me.pridafen.objects.onboarding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter
import me.pridafen.R

class OnboardingPagerAdapter(
    var fragment: OnboardingFragment
) : PagerAdapter() {
    private var mViews = ArrayList<CardView?>()
    private var mData = ArrayList<Onboarding>()

    /**
     * Replaces both lists.
     */
    fun setViewsAndData(mViews: ArrayList<CardView?>, mData: ArrayList<Onboarding>) {
        this.mViews = mViews
        this.mData = mData
    }

    fun addOnboardingItem(item: Onboarding) {
        // Adds a null view slot next to each item, so the two lists stay the same length.
        mViews.add(null)
        mData.add(item)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        // Fixed at four, matching layouts 0 to 3 and the fragment's check for position 3.
        return 4
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        //inflate layout
        val onboardingLayout = when (position) {
            0 -> {
                R.layout.onboarding_layout_0
            }
            1 -> {
                R.layout.onboarding_layout_1
            }
            2 -> {
                R.layout.onboarding_layout_2
            }
            3 -> {
                R.layout.onboarding_layout_3
            }
            else -> {
                // Any position outside 0 to 3 falls back to the layout used for position 1.
                R.layout.onboarding_layout_1
            }
        }

        // let's inflate
        val view = LayoutInflater.from(container.context).inflate(
            onboardingLayout,
            container,
            false
        )

        //add view to the root container
        container.addView(view)

        //define button actions
        if (position == 3) {
            // Only the last page's layout is searched for the OK button. Its tap hands control to
            // the fragment.
            val okButton = view.findViewById<Button>(R.id.onboardingOkButton)
            okButton.setOnClickListener {
                fragment.okButtonTapped()
            }
        }

        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The object is the view that instantiateItem returned, so the cast matches and the page
        // leaves the container.
        container.removeView(`object` as View)
    }
}
