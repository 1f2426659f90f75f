/*
 * Checks that Robolectric creates the application class named in the manifest and that its
 * onCreate completed, setting MyApplication.instance and switching the default locale to Serbian
 * in Latin script.
 */
package me.pridafen

import org.robolectric.RuntimeEnvironment
import me.pridafen.services.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun applicationStartsFromTheManifest() {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        // onCreate ran: it sets the instance last, after the locale and OneSignal
        assertSame(app, MyApplication.instance)
        assertEquals("sr", Locale.getDefault().language)
        assertEquals("Latn", Locale.getDefault().script)
    }
}
