/*
 * Reads the app's Kotlin sources as text and checks that each layout and navigation id they name
 * resolves in the built resources. Layout names are inflated under an activity's theme. Navigation
 * ids, the start destination and each containsKey argument in the FragmentArgs files are checked
 * against nav_graph, inflated with a hand-built navigator provider.
 */
package me.pridafen

import android.widget.FrameLayout
import androidx.navigation.NavGraph
import androidx.navigation.NavInflater
import androidx.navigation.NavigatorProvider
import androidx.navigation.NavGraphNavigator
import androidx.navigation.fragment.FragmentNavigator
import me.pridafen.objects.error.AppErrorActivity
import me.pridafen.services.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    /**
     * Keyed by bare file name, so two files with the same name keep only the last one read; the
     * path is relative to the working directory.
     */
    private val sources = File("src/main/java").walk().filter { it.name.endsWith(".kt") }.associate { it.name to it.readText() }

    @Test
    fun everyLayoutTheCodeNamesInflatesUnderTheAppTheme() {
        MyApplication.instance.setUpRetrofit("https://api.dailynews.example/")
        val activity = Robolectric.buildActivity(AppErrorActivity::class.java).setup().get()
        val names = sources.values.flatMap { Regex("""R\.layout\.(\w+)""").findAll(it).map { m -> m.groupValues[1] } }.toSortedSet()
        // The count is pinned, so adding or dropping a layout reference in the code means updating
        // it.
        assertEquals(51, names.size)
        for (name in names) {
            val id = activity.resources.getIdentifier(name, "layout", activity.packageName)
            assertTrue("no layout $name", id != 0)
            // With attachToRoot false, the FrameLayout only supplies layout params and nothing is
            // attached.
            assertNotNull(name, activity.layoutInflater.inflate(id, FrameLayout(activity), false))
        }
    }

    @Test
    fun navigationGraphHoldsEveryDestinationActionAndArgumentTheCodeUses() {
        val activity = Robolectric.buildActivity(AppErrorActivity::class.java).setup().get()
        val provider = NavigatorProvider()
        provider.addNavigator(NavGraphNavigator(provider))
        // NavInflater needs a navigator for each element kind the graph uses.
        provider.addNavigator(FragmentNavigator(activity, activity.supportFragmentManager, 1))
        val graph = NavInflater(activity, provider).inflate(R.navigation.nav_graph)
        assertEquals(R.id.homeFragment, graph.startDestinationId)
        val destinations = graph.toList()

        // Each alternative has its own group: navigate(R.id.homeFragment fills group 1 with
        // homeFragment, while a when branch R.id.articleFragment -> fills group 3 with
        // R.id.articleFragment, which the next line strips to the same form.
        val navigated = Regex("""(?:navigate|popBackStack|ActionOnlyNavDirections)\(R\.id\.(\w+)|(?:actionId: Int =|get\(\) =|id ==) R\.id\.(\w+)|(R\.id\.\w+) ->""")
        val ids = sources.values.flatMap { src -> navigated.findAll(src).map { m -> m.groupValues.drop(1).first { it.isNotEmpty() }.removePrefix("R.id.") } }.toSet()
        assertEquals(33, ids.size)
        for (name in ids) {
            val id = activity.resources.getIdentifier(name, "id", activity.packageName)
            // An id passes as a destination, a graph-level action or an action of any direct
            // child.
            val found = graph.findNode(id) != null || graph.getAction(id) != null || destinations.any { it.getAction(id) != null }
            assertTrue("not in the navigation graph: $name", found)
        }

        for ((file, src) in sources.filterKeys { it.endsWith("FragmentArgs.kt") }) {
            // The id comes from the file name, e.g. ArticleFragmentArgs.kt becomes
            // articleFragment; a missing node fails through !!.
            val destination = graph.findNode(activity.resources.getIdentifier(file.removeSuffix("Args.kt").replaceFirstChar { it.lowercase() }, "id", activity.packageName))!!
            for (arg in Regex("""containsKey\("(\w+)"\)""").findAll(src).map { it.groupValues[1] }) {
                assertTrue("$file: $arg", destination.arguments.containsKey(arg))
            }
        }
    }

    private fun NavGraph.toList() = iterator().asSequence().toList()
}
