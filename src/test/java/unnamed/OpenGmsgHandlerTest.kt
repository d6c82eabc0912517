/*
 * Feeds OpenGmsgHandler parameter maps and reads what it logs under the "Ads" tag. A map with no
 * "a" key gives an error line, "webapp" gives the web app action, and any other value gives the
 * intent action, each logging its map.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class OpenGmsgHandlerTest {
    private fun handle(vararg params: Pair<String, String>): List<String> {
        // Clearing first keeps lines from earlier calls out of each result.
        ShadowLog.clear()
        OpenGmsgHandler().handleOpenGmsg(GmsgContext(), hashMapOf(*params), null)
        return ShadowLog.getLogsForTag("Ads").map { it.msg }
    }

    @Test
    fun eachActionValueTakesItsOwnBranch() {
        assertEquals(listOf("Could not get the action parameter for open GMSG."), handle("u" to "x"))
        assertEquals(listOf("Launch webapp action: {a=webapp}"), handle("a" to "webapp"))
        assertEquals(listOf("Launch intent action: {a=other}"), handle("a" to "other"))
    }
}
