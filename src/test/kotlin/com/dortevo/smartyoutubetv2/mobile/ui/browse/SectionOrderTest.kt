/*
 * Checks section ordering at three levels: how MobilePrefs parses a stored comma-separated order,
 * how BrowsePresenter.order arranges sections, and how orderSections builds the more list.
 * savedOrder writes the raw string under the prefs file and key, clears the prefs singleton and
 * reads the order back, so each call parses from storage.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dortevo.smartyoutubetv2.common.app.models.data.BrowseSection
import com.dortevo.smartyoutubetv2.common.app.presenters.BrowsePresenter
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SectionOrderTest {
    private fun sections(vararg ids: Int) = ids.map { BrowseSection(it, "s$it", 0, 0) }

    private fun savedOrder(saved: String): List<Int> {
        val context = ApplicationProvider.getApplicationContext<Context>()
        context.getSharedPreferences("supertube_prefs", Context.MODE_PRIVATE).edit().putString("section_order", saved).commit()
        MobilePrefs::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        return MobilePrefs.instance(context).sectionOrder.toList()
    }

    @Test
    fun localSectionsGoAfterHistoryOrAtTheEnd() {
        // Non-numeric entries are dropped. Negative ids not already present are inserted after 3
        // when 3 is there, and otherwise appended at the end.
        assertEquals(listOf(5, 3, -1000, -1002, -1001, 8), savedOrder("5,3,8"))
        assertEquals(listOf(5, 8, -1000, -1002, -1001), savedOrder("5,x,8"))
        assertEquals(listOf(-1001, 3, -1000, -1002), savedOrder("-1001,3"))
    }

    @Test
    fun presenterPutsUnorderedSectionsFirst() {
        // Sections absent from the saved order (0, 15, 4, 11) come first, in their given order,
        // followed by 12, 3, 8 and 14 as saved. Ids 6 and -1000 match no section and are skipped.
        val ordered = BrowsePresenter.order(sections(0, 15, 4, 3, 8, 12, 11, 14), listOf(6, 12, 3, -1000, 8, 14))
        assertEquals(listOf(0, 15, 4, 11, 12, 3, 8, 14), ordered.map { it.id })
    }

    @Test
    fun moreListFollowsTheOrderAndAppendsTheRest() {
        // Ordered ids come first (3, then 1, while 9 matches nothing); the remaining section, 2,
        // follows.
        assertEquals(listOf(3, 1, 2), orderSections(sections(1, 2, 3), listOf(3, 9, 1)).map { it.id })
    }
}
