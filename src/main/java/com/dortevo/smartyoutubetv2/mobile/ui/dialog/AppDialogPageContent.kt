package com.dortevo.smartyoutubetv2.mobile.ui.dialog

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.OptionCategory

/**
 * Content of one options dialog page: a drag handle (narrow layout only), the page header,
 * the animated page body (either an opened category or the list of categories) and a
 * spacer for the navigation bar.
 */
class AppDialogPageContent(
    private val isLarge: Boolean,
    private val page: DialogPage,
    private val state: DialogUiState,
    private val onBack: () -> Unit,
    private val onChanged: () -> Unit,
    private val onOpenCategory: (DialogPage, OptionCategory) -> Unit,
) {
    /**
     * Operator invoke lets callers render this as instance().
     */
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Large layouts get no drag handle, so the header is the first row.
            if (!isLarge) {
                // Bottom-sheet drag handle (32x4dp pill), narrow layout only.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Box(
                        modifier = Modifier
                            .width(32.dp)
                            .height(4.dp)
                            .background(
                                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
                                shape = CircleShape,
                            ),
                    )
                }
            }
            // The back arrow appears only when state.pages holds more than one page. A null title
            // stays null rather than becoming text.
            DialogHeader(
                title = page.title?.toString(),
                canGoBack = state.pages.size > 1,
                onBack = onBack,
            )
            // Pages at or after the current one in state.pages slide in from the right, and
            // earlier pages slide in from the left. Equal indexes count as forward, and leaving a
            // page no longer in the list (one just popped) counts as back. The offset is a quarter
            // of the width: at 400 px the new page starts 100 px right and the old one leaves
            // 100 px left.
            AnimatedContent(
                targetState = page,
                transitionSpec = {
                    val from = state.pages.indexOf(initialState)
                    val forward = from >= 0 && state.pages.indexOf(targetState) >= from
                    // Directional slide + fade between pages.
                    (slideInHorizontally(initialOffsetX = { full -> if (forward) full / 4 else -full / 4 }) +
                        fadeIn()) togetherWith
                        (slideOutHorizontally(targetOffsetX = { full -> if (forward) -full / 4 else full / 4 }) +
                            fadeOut())
                },
                label = "dialogPage",
            ) { target ->
                // Current state revision, passed down to the page content.
                val revision = state.revision
                Box(modifier = Modifier.padding(bottom = 8.dp)) {
                    // An opened category replaces the category list for this page.
                    if (target.opened != null) {
                        CategoryContent(target.opened, revision, onChanged)
                    } else {
                        CategoriesList(target, revision, onOpenCategory, onChanged)
                    }
                }
            }
            // Keep the last rows clear of the navigation bar.
            Spacer(Modifier.windowInsetsPadding(WindowInsets.navigationBars))
        }
    }
}
