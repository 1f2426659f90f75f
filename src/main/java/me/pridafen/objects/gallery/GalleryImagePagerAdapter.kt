/*
 * Shows gallery images as ViewPager pages. setData replaces the image list and builds a parallel
 * list of empty slots of the same size. instantiateItem inflates and binds a page, then stores the
 * page's inner image wrapper in the slot for that position. destroyItem removes the page and
 * clears that slot. Both lists are indexed by position, so they must stay the same length.
 */
package me.pridafen.objects.gallery

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.jsibbold.zoomage.ZoomageView

import me.pridafen.R
import me.pridafen.objects.image.Image

class GalleryImagePagerAdapter : PagerAdapter() {
  private lateinit var mContext: Context
  private var mViews = ArrayList<ConstraintLayout?>()
  private var mData = ArrayList<Image>()

  /**
   * The caller's list is kept by reference. One null slot is added per image, so three images give
   * slots 0..2 and an empty list gives none.
   */
  fun setData(data: ArrayList<Image>) {
    mData.clear()
    mViews.clear()
    mData = data
    (0..(mData.size - 1)).forEach { _ -> mViews.add(null) }
  }

  override fun getCount(): Int {
    return mData.size
  }

  /**
   * The page key is the inflated root view that instantiateItem returns.
   */
  override fun isViewFromObject(view: View, `object`: Any): Boolean {
    return view == `object`
  }


  /**
   * The page is added to the container before binding. The root view is returned as the key, while
   * the slot keeps the inner wrapper.
   */
  override fun instantiateItem(container: ViewGroup, position: Int): Any {
    val inflater = LayoutInflater.from(container.context)
    val wrapper = inflater.inflate(R.layout.gallery_image_pager_item, container, false)
    container.addView(wrapper)
    mContext = container.context
    val image = mData[position]
    bind(image, wrapper)
    val imageWrapper = wrapper.findViewById<ConstraintLayout>(R.id.galleryImagePagerImageWrapper)
    mViews[position] = imageWrapper
    return wrapper
  }

  override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
    container.removeView(`object` as View)
    mViews[position] = null
  }

  /**
   * The key is looked up in the image list, and a key not found there gives POSITION_NONE, so the
   * pager rebuilds that page.
   */
  override fun getItemPosition(item: Any): Int {
    val index = mData.indexOf(item)
    return if (index == -1) {
      PagerAdapter.POSITION_NONE
    } else {
      index
    }
  }

  /**
   * The caption shows only when it is present and not blank, so an all-space caption hides the
   * text view with GONE.
   */
  private fun bind(image: Image, item: View) {
    val infoTV = item.findViewById<TextView>(R.id.galleryImagePagerImageInfoTextView)
    val pivot = image.pivot
    if (pivot?.caption != null && !pivot.caption!!.isBlank()) {
      infoTV.text = pivot.caption
      infoTV.visibility = View.VISIBLE
    } else {
      infoTV.visibility = View.GONE
    }

    val imageView = item.findViewById<ZoomageView>(R.id.galleryImagePagerImage)
    Glide.with(item)
      .load(image.filename)
      .centerCrop()
      .into(imageView)
    // Panning is only enabled while two fingers are on the image
    imageView.setOnTouchListener { v, event ->
      if (event != null && event.pointerCount == 2) {
        // The flag is set before the event is passed on, so the view's own handler sees it.
        imageView.isTranslatable = true
      } else {
        imageView.isTranslatable = false
      }
      return@setOnTouchListener v.onTouchEvent(event)
    }
  }

}
