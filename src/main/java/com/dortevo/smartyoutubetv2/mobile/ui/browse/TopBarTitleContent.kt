/*
 * Chooses the top bar title from the browse state and the selected section. It then draws the
 * title in bold with FitText, using a size range from 15sp up to the theme's titleLarge size.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.dortevo.smartyoutubetv2.common.app.models.data.BrowseSection
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.ui.components.FitText

internal class TopBarTitleContent(
    private val state: BrowseUiState,
    private val inSecondarySection: Boolean,
    private val selected: BrowseSection?
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Branches are checked in order, so the more list wins: when isMoreListShown is true the
        // title is the more string, even inside a secondary section. A secondary section with a
        // null selected section or a null title gives an empty title, and every other case gives
        // the app name.
        val title = when {
            state.isMoreListShown -> stringResource(R.string.mobile_more)
            inSecondarySection -> selected?.title ?: ""
            else -> stringResource(R.string.mobile_app_name)
        }
        val style = MaterialTheme.typography.titleLarge
            .copy(fontWeight = FontWeight.Bold)
        // The titleLarge font size sets the upper bound and 15sp sets the lower bound for
        // FitText's size range.
        FitText(
            title,
            style = style,
            maxFontSize = style.fontSize,
            minFontSize = 15.sp
        )
    }
}
