/*
 * Binds each Category to a row showing its name, its subcategories and two toggles, one for push
 * notifications and one for the email digest. Each toggle pairs a checkbox with an image button,
 * and only one of the two is visible at a time. A tap on either one leaves the checkbox flipped
 * and calls toggleSubscription. That call writes 1 or 0 into the Category and passes the changed
 * item to the OnSubscriptionChangedListener.
 */
package me.pridafen.objects.category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.pridafen.R
import me.pridafen.objects.subscription.OnSubscriptionChangedListener
import me.pridafen.objects.subscription.Subscription

class CategoryRecyclerViewAdapter(
        private val mValues: List<Category>,
        private var subscriptions: List<Subscription>,
        private val mListener: OnSubscriptionChangedListener)
    : RecyclerView.Adapter<CategoryRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.category_recycler_view_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val item = mValues[position]
        with(viewHolder.mView) {
            this.findViewById<TextView>(R.id.categoryName).text = item.name
            var description = viewHolder.mView.findViewById<TextView>(R.id.categorySubcategories)
            var parsedSubCategories = item.getSubcategoriesAsString()
            // Show only the first two subcategories
            if(!parsedSubCategories.isBlank() && item.children?.data != null && item.children?.data!!.size > 2) {
                // For "A, B, C" the first comma is at 1 and the second at 4, so the text becomes
                // "A, B...".
                val index = parsedSubCategories.indexOf(",", parsedSubCategories.indexOf(",") + 1)
                parsedSubCategories = parsedSubCategories.substring(0, index) + "..."
            }
            description.text = parsedSubCategories


            /** Handle Push Notifications */
            val addCategoryImg = viewHolder.mView.findViewById<ImageButton>(R.id.addCategoryImage)
            val checkBox = viewHolder.mView.findViewById<CheckBox>(R.id.addCategoryCheckbox)
            checkBox.isChecked = item.push_notification == 1
            // Binding also runs when rows are recycled, so skipCall is true: it sets only the
            // visibility from the stored value and sends nothing to the listener.
            toggleSubscription(item, checkBox, addCategoryImg, true)
            addCategoryImg.setOnClickListener {
                // The image shows only while the checkbox is hidden, so the checked state is
                // flipped here by hand; a checkbox click has already flipped itself.
                checkBox.isChecked = !checkBox.isChecked
                toggleSubscription(item, checkBox, addCategoryImg)
            }
            checkBox.setOnClickListener {
                toggleSubscription(item, checkBox, addCategoryImg)
            }

            /** Handle Email Notifications */
            val addEmailDigestImg = viewHolder.mView.findViewById<ImageButton>(R.id.addEmailDigestImage)
            val emailCheckbox = viewHolder.mView.findViewById<CheckBox>(R.id.addEmailDigestCheckbox)
            emailCheckbox.isChecked = item.email_digest == 1
            toggleSubscription(item, emailCheckbox, addEmailDigestImg,  true, "email")
            addEmailDigestImg.setOnClickListener {
                emailCheckbox.isChecked = !emailCheckbox.isChecked
                toggleSubscription(item, emailCheckbox, addEmailDigestImg, false, "email")
            }
            emailCheckbox.setOnClickListener {
                toggleSubscription(item, emailCheckbox, addEmailDigestImg, false, "email")
            }
        }
    }

    /**
     * Any type other than "push_notification" writes email_digest, so the value "email" selects
     * the digest.
     */
    private fun toggleSubscription(item: Category, checkBox: CheckBox, addCategoryImage: ImageButton, skipCall: Boolean = false, type: String = "push_notification") {
        if (checkBox.isChecked) {
            // User Checked category
            checkBox.visibility = View.VISIBLE
            addCategoryImage.visibility = View.INVISIBLE
            when(type) {
                "push_notification" ->  item.push_notification = 1
                else -> item.email_digest = 1
            }
        }
        else {
            // User Un-checked category
            checkBox.visibility = View.INVISIBLE
            addCategoryImage.visibility = View.VISIBLE
            when(type) {
                "push_notification" ->  item.push_notification = 0
                else -> item.email_digest = 0
            }
        }
        // The listener gets the whole Category, with both flags as they now stand.
        if(!skipCall) mListener.onSubscriptionChanged(item)
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        override fun toString(): String {
            return super.toString() + " '"
        }
    }

    /**
     * Replaces the stored list but does not rebind the rows.
     */
    fun updateSubscriptions(subscriptions: List<Subscription>) {
        this.subscriptions = subscriptions
    }
}
