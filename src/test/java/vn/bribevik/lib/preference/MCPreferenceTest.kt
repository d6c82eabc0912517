/*
 * Writes one value of each type through the MC preference classes, then reads each back through a
 * new instance with the same key and context. Because fresh instances see the values, they live in
 * shared storage and not in the object. Finally one key is cleared.
 */
package vn.bribevik.lib.preference

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MCPreferenceTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun valueSetUnderAKeyIsReadByAnotherInstanceAndCleared() {
        MCIntegerPreference(context, "count").setValue(7)
        MCStringPreference(context, "name").setValue("galtavel")
        MCBooleanPreference(context, "flag").setValue(true)
        // 1L shl 40 is 1099511627776, above the Int range, so a value cut to 32 bits would fail
        // the read-back.
        MCLongPreference(context, "big").setValue(1L shl 40)
        MCFloatPreference(context, "ratio").setValue(0.5f)

        assertEquals(7, MCIntegerPreference(context, "count").getValue(0))
        assertEquals("galtavel", MCStringPreference(context, "name").getValue(null))
        assertEquals(true, MCBooleanPreference(context, "flag").getValue(false))
        assertEquals(1L shl 40, MCLongPreference(context, "big").getValue(0L))
        assertEquals(0.5f, MCFloatPreference(context, "ratio").getValue(0f), 0f)

        MCIntegerPreference(context, "count").clearValue()
        // With the key cleared the default -1 comes back, while "name" keeps its value, so
        // clearing touches only its own key.
        assertEquals(-1, MCIntegerPreference(context, "count").getValue(-1))
        assertEquals("galtavel", MCStringPreference(context, "name").getValue(null))
    }
}
