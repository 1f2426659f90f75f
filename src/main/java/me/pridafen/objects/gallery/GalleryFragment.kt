/*
 * Shows one gallery as a swipeable pager of images, with a title, a description, an "n/total"
 * counter and previous/next buttons. The gallery comes from a GalleryViewModel shared at activity
 * scope, and its observer fills the text views and hands the image list to
 * GalleryImagePagerAdapter. The fragment listens to its own pager, and onPageSelected keeps
 * selectedPosition, the counter and button visibility in step. The button handlers then use
 * selectedPosition to move one page. Views must be inflated in onCreateView before
 * onActivityCreated looks them up.
 */
package me.pridafen.objects.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager.widget.ViewPager

import me.pridafen.R
import me.pridafen.extensions.gone
import me.pridafen.extensions.visible

class GalleryFragment : Fragment(), ViewPager.OnPageChangeListener {

    private lateinit var viewModel: GalleryViewModel
    private lateinit var mGallery: Gallery
    /**
     * Index of the page last reported by onPageSelected. It starts at 0 and is the base for the
     * left/right button moves.
     */
    var selectedPosition: Int = 0

    private val imagePagerAdapter = GalleryImagePagerAdapter()

    private lateinit var imagePager: GalleryImagePager

    val args: GalleryFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.gallery_fragment_layout, container, false)

        imagePager = view.findViewById(R.id.galleryImagePager)
        imagePager.adapter = imagePagerAdapter
        imagePager.addOnPageChangeListener(this)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Scoped to the activity, so this fragment sees the same selected gallery that another
        // screen set there. Throws if the fragment has no activity.
        viewModel = activity?.run {
            ViewModelProviders.of(this).get(GalleryViewModel::class.java)
        } ?: throw Exception("Invalid Activity")

        viewModel.selected.observe(this@GalleryFragment, { gallery ->
            gallery?.let {
                mGallery = gallery
                requireView().findViewById<TextView>(R.id.galleryArticleTitle).text =
                    mGallery.title
                requireView().findViewById<TextView>(R.id.galleryImageText).text =
                    mGallery.description

                // The counter resets to the first page, e.g. "1/5" for five images.
                requireView().findViewById<TextView>(R.id.imageIndicator).text =
                    "1/${mGallery.media!!.data!!.size}"

                imagePagerAdapter.setData(ArrayList(gallery.media!!.data!!))
                imagePagerAdapter.notifyDataSetChanged()
            }
        })

        requireView().findViewById<ImageButton>(R.id.backImageButton)
            .setOnClickListener {
                findNavController().popBackStack()
            }

        // Hidden at start because page 0 has no previous page; onPageSelected toggles it
        // afterwards.
        requireView().findViewById<ImageButton>(R.id.galleryLeftButtonIndicator).gone()

        requireView().findViewById<ImageButton>(R.id.galleryLeftButtonIndicator)
            .setOnClickListener {
                imagePager.setCurrentItem(selectedPosition - 1, true)
            }

        requireView().findViewById<ImageButton>(R.id.galleryRightButtonIndicator)
            .setOnClickListener {
                imagePager.setCurrentItem(selectedPosition + 1, true)
            }

        super.onActivityCreated(savedInstanceState)
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    /**
     * Runs on every page change, including those the buttons trigger. mGallery must already have
     * been set by the observer.
     */
    override fun onPageSelected(position: Int) {
        selectedPosition = position
        requireView().findViewById<TextView>(R.id.imageIndicator).text =
            "${position + 1}/${mGallery.media!!.data!!.size}"

        if (position == 0) {
            requireView().findViewById<ImageButton>(R.id.galleryLeftButtonIndicator).gone()
        } else {
            requireView().findViewById<ImageButton>(R.id.galleryLeftButtonIndicator).visible()
        }

        // The last index is size - 1, so with 5 images position 4 hides the right button.
        if (position == mGallery.media!!.data!!.size - 1) {
            requireView().findViewById<ImageButton>(R.id.galleryRightButtonIndicator).gone()
        } else {
            requireView().findViewById<ImageButton>(R.id.galleryRightButtonIndicator).visible()
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
