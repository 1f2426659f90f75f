/*
 * Gates page loading on connectivity: offline, it answers at once with the INTERNET error and
 * sends no request; otherwise it hands off to PageRemote unchanged.
 */
package me.pridafen.objects.page

import me.pridafen.objects.error.AppError
import me.pridafen.services.NetManager

class PageRepository {
    private val remote = PageRemote()

    fun getPage(slug: String, extendedFields: String = "", completion: (Pair<Page?,AppError?>)->Unit) {
        if (!NetManager.instance.isConnectedToInternet()) {
            completion(Pair(null, AppError.INTERNET))
            return
        }

        remote.getPage(slug, extendedFields, completion)
    }
}
