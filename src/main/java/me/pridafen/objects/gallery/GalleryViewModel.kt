/*
 * Holds the selected gallery as LiveData, and setting it requires the main thread.
 */
package me.pridafen.objects.gallery

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class GalleryViewModel : ViewModel() {
  val selected = MutableLiveData<Gallery>()

  fun selectGallery(gallery: Gallery) { selected.value = gallery }
}
