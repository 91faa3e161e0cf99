/*
 * Draws a modal options dialog in Jetpack Compose: a dimmed, tap-to-dismiss backdrop holding an
 * animated panel whose body comes from AppDialogPageContent. A page either lists categories, where
 * switch and button categories toggle in place and every other type calls onOpenCategory, or
 * renders one category's options as a radio, checkbox, string, long-text, chat or comments view.
 * Each accepted tap calls the option's onSelect listener first and onChanged second. The revision
 * value passed down keys the remembered checked states, so they are reread from
 * OptionItem.isSelected whenever the caller supplies a new revision.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.dialog

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.OptionCategory
import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.OptionItem

/**
 * Any tap on the scrim calls onDismiss with no ripple, because indication is null. The panel is
 * sized and placed from the space left after the safe-drawing insets.
 */
@Composable
fun AppDialogScreen(
    state: DialogUiState,
    onOpenCategory: (DialogPage, OptionCategory) -> Unit,
    onChanged: () -> Unit,
    onBack: () -> Unit,
    onDismiss: () -> Unit,
) {
    // With no current page nothing is drawn at all, not even the scrim.
    val current = state.current ?: return
    // Transparent and overlay dialogs get a lighter scrim so the video stays visible.
    val scrim = if (state.isTransparent || state.isOverlay) 0.12f else 0.45f

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = scrim))
            .clickable(
                indication = null,
                interactionSource = remember { MutableInteractionSource() },
                onClick = onDismiss,
            ),
    ) {
        // Insets padding keeps the panel clear of system bars and cutouts, so maxWidth and
        // maxHeight below measure only the usable area.
        BoxWithConstraints(modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing)) {
            // For example, a 411dp-wide phone gets the bottom sheet capped at 88% of height, while
            // an 800dp tablet with 700dp usable height gets a centered panel at most 560dp wide
            // and 595dp tall.
            val isWide = maxWidth >= 600.dp
            // Wide screens get a centered panel, narrow ones a bottom sheet.
            val sheetMaxModifier =
                if (isWide) Modifier.align(Alignment.Center).widthIn(max = 560.dp).heightIn(max = maxHeight * 0.85f)
                else Modifier.align(Alignment.BottomCenter).fillMaxWidth().heightIn(max = maxHeight * 0.88f)

            // The state starts hidden with its target set to visible, so the enter animation runs
            // once on first composition; remember keeps it from replaying on recomposition.
            val visibleState = remember { MutableTransitionState(false).apply { targetState = true } }
            // The initial offset equals the panel's own height, so it slides up from one full
            // height below its resting place while fading in.
            AnimatedVisibility(
                visibleState = visibleState,
                enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
                exit = fadeOut(),
                modifier = sheetMaxModifier,
            ) {
                Surface(
                    modifier = if (isWide) Modifier.padding(16.dp) else Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
                    shape = MaterialTheme.shapes.extraLarge,
                ) {
                    // AppDialogPageContent returns a composable lambda, which is invoked here
                    // straight away with the trailing ().
                    AppDialogPageContent(isWide, current, state, onBack, onChanged, onOpenCategory)()
                }
            }
        }
    }
}

/**
 * A blank title still gets a header row when going back is possible; a null title is drawn as
 * empty text.
 */
@Composable
internal fun DialogHeader(title: String?, canGoBack: Boolean, onBack: () -> Unit) {
    // Without a title or a way back only a small top gap is shown.
    if (title.isNullOrBlank() && !canGoBack) {
        Spacer(Modifier.height(8.dp))
        return
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 4.dp, top = 4.dp, end = 16.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back arrow has no content description, so screen readers get no label for it.
        if (canGoBack) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
        } else {
            // Without a back button a fixed gap takes the icon's place, so the title is not flush
            // with the panel edge.
            Spacer(Modifier.width(20.dp))
        }
        // Long titles wrap to two lines at most and then end in an ellipsis.
        Text(
            text = title ?: "",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The container is transparent, so rows show the enclosing Surface color; the getter is composable
 * and runs on each read.
 */
private val TransparentListItem
    @Composable get() = ListItemDefaults.colors(containerColor = Color.Transparent)

/**
 * The revision parameter only resets the in-place switch states; it does not change which
 * categories are shown.
 */
@Composable
internal fun CategoriesList(
    page: DialogPage,
    revision: Int,
    onOpenCategory: (DialogPage, OptionCategory) -> Unit,
    onChanged: () -> Unit,
) {
    LazyColumn {
        // Each row's onClick captures its own category, option and checked state from this item
        // scope.
        itemsIndexed(page.categories) { index, category ->
            // Switch and button categories act in place on their first option; the other types open as a sub-page.
            val isInPlaceCategory = category.type == OptionCategory.TYPE_SINGLE_SWITCH || category.type == OptionCategory.TYPE_SINGLE_BUTTON
            // An empty category yields a null option, so its switch shows off and a tap does
            // nothing.
            val option = category.options.firstOrNull()
            // Keyed on revision, the local value is reread from isSelected only when revision
            // changes; in between it keeps the toggled value, so the switch flips at once.
            val checked = remember(revision) { mutableStateOf(option?.isSelected == true) }
            ListItem(
                headlineContent = { Text(category.title.orEmpty()) },
                supportingContent = summaryOf(category)?.let { { Text(it) } },
                trailingContent = if (isInPlaceCategory) ({
                    // A null onCheckedChange makes the switch display-only; the row's clickable
                    // handles the tap instead.
                    Switch(checked = checked.value, onCheckedChange = null)
                }) else ({
                    Text(
                        text = "›",
                        style = MaterialTheme.typography.titleLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }),
                colors = TransparentListItem,
                modifier = Modifier.clickable {
                    if (isInPlaceCategory) {
                        if (option != null) {
                            checked.value = !checked.value
                            // The listener gets the new value after the flip, for example true
                            // when the switch moves from off to on, and onChanged follows.
                            option.onSelect?.onSelect(checked.value)
                            onChanged()
                        }
                    } else {
                        // Non-in-place categories hand the enclosing page along, so the caller
                        // knows which page to return to.
                        onOpenCategory(page, category)
                    }
                },
            )
            // Dividers go only between rows, for example two dividers for three categories.
            if (index != page.categories.lastIndex) HorizontalDivider()
        }
    }
}

private fun summaryOf(category: OptionCategory): String? {
    // Only radio and checkbox lists get a summary; every other type returns null, so its row has
    // no supporting line.
    return when (category.type) {
        // A radio list shows the first selected title, or null if none is selected.
        OptionCategory.TYPE_RADIO_LIST -> category.options.firstOrNull { it.isSelected }?.title?.toString()
        OptionCategory.TYPE_CHECKBOX_LIST -> {
            // A checkbox list joins the selected titles, for example "Low, High". When nothing is selected
            // the empty string becomes null, so no supporting line is drawn.
            category.options.filter { it.isSelected }
                .joinToString(", ") { it.title ?: "" }
                .ifEmpty { null }
        }

        else -> null
    }
}

/**
 * Types not matched here render nothing.
 */
@Composable
internal fun CategoryContent(category: OptionCategory, revision: Int, onChanged: () -> Unit) {
    when (category.type) {
        OptionCategory.TYPE_RADIO_LIST -> RadioList(category.options, onChanged)
        OptionCategory.TYPE_CHECKBOX_LIST -> CheckedList(category.options, revision, onChanged)
        OptionCategory.TYPE_SINGLE_SWITCH, OptionCategory.TYPE_SINGLE_BUTTON -> {
            // Shown as a one-category list that never opens a sub-page.
            CategoriesList(DialogPage(listOf(category), null), revision, { _, _ -> }, onChanged)
        }
        OptionCategory.TYPE_STRING_LIST -> StringList(category.options, onChanged)
        // Long text shows the first option's title as the body text. With no options the text is
        // empty.
        OptionCategory.TYPE_LONG_TEXT -> LongText(category.options.firstOrNull()?.title?.toString())
        // Chat appears only when the first option carries a chat receiver; otherwise the page body
        // stays empty.
        OptionCategory.TYPE_CHAT -> category.options.firstOrNull()?.chatReceiver?.let { ChatContent(it) }
        // Comments follow the same rule with the first option's comments receiver.
        OptionCategory.TYPE_COMMENTS -> category.options.firstOrNull()?.commentsReceiver?.let { CommentsContent(it) }
        else -> Unit
    }
}

@Composable
private fun RadioList(list: List<OptionItem>, onChanged: () -> Unit) {
    // The start index is the first selected option, or -1 when none is selected, so no button is
    // marked; a different list instance resets it.
    var selected by remember(list) { mutableIntStateOf(list.indexOfFirst { it.isSelected }) }
    LazyColumn {
        itemsIndexed(list) { index, option ->
            ListItem(
                headlineContent = { Text(option.title?.toString().orEmpty()) },
                supportingContent = option.description?.let { { Text(it) } },
                leadingContent = {
                    RadioButton(
                        selected = selected == index,
                        enabled = option.isEnabled,
                        onClick = null,
                    )
                },
                colors = TransparentListItem,
                modifier = Modifier.alpha(if (option.isEnabled) 1f else 0.38f).clickable {
                    // Disabled rows are dimmed to 0.38 alpha and ignore taps.
                    if (option.isEnabled) {
                        selected = index
                        // Only the tapped option is told true; the previously selected option gets
                        // no call from here.
                        option.onSelect?.onSelect(true)
                        onChanged()
                    }
                },
            )
        }
    }
}

@Composable
private fun CheckedList(list: List<OptionItem>, revision: Int, onChanged: () -> Unit) {
    // The context is read during composition because the click lambda cannot read composition
    // locals.
    val context = LocalContext.current
    LazyColumn {
        // Each row remembers its checked value keyed on revision, so it rereads isSelected when
        // revision changes and otherwise keeps local toggles.
        itemsIndexed(list) { _, option ->
            val checked = remember(revision) { mutableStateOf(option.isSelected) }
            ListItem(
                headlineContent = { Text(option.title?.toString().orEmpty()) },
                supportingContent = option.description?.let { { Text(it) } },
                leadingContent = {
                    Checkbox(
                        checked = checked.value,
                        enabled = option.isEnabled,
                        onCheckedChange = null,
                    )
                },
                trailingContent = if (option.hasSubFormat()) ({
                    // The sub-format button starts the activity from the option's intent; it is a
                    // separate target from the row's own toggle.
                    TextButton(onClick = { context.startActivity(option.getSubFormatIntent(context)) }) {
                        // The label uses subTitle when non-empty, otherwise subFormat, otherwise
                        // empty text.
                        Text(option.subTitle?.toString()?.takeIf { it.isNotEmpty() } ?: option.subFormat.orEmpty())
                    }
                }) else null,
                colors = TransparentListItem,
                modifier = Modifier.alpha(if (option.isEnabled) 1f else 0.38f).clickable {
                    if (option.isEnabled) {
                        // The value is flipped before the listener runs, so onSelect receives the
                        // new state.
                        checked.value = !checked.value
                        option.onSelect?.onSelect(checked.value)
                        onChanged()
                    }
                },
            )
        }
    }
}

/**
 * Rows show no selection mark; each enabled tap sends onSelect(true), and a repeated tap sends it
 * again.
 */
@Composable
private fun StringList(list: List<OptionItem>, onChanged: () -> Unit) {
    LazyColumn {
        itemsIndexed(list) { _, option ->
            ListItem(
                headlineContent = { Text(option.title?.toString().orEmpty()) },
                supportingContent = option.description?.let { { Text(it) } },
                colors = TransparentListItem,
                modifier = Modifier.alpha(if (option.isEnabled) 1f else 0.38f).clickable(
                    onClick = {
                        if (option.isEnabled) {
                            option.onSelect?.onSelect(true)
                            onChanged()
                        }
                    },
                ),
            )
        }
    }
}

@Composable
private fun LongText(text: String?) {
    // Selectable so the text can be copied.
    SelectionContainer {
        // The scroll lets text taller than the height-capped panel be read; padding applied after
        // verticalScroll sits inside the scrolled content.
        Text(
            text = text.orEmpty(),
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 24.dp, vertical = 8.dp),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
