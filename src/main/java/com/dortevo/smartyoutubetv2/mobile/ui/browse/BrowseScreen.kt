/*
 * Builds the mobile browse screen from a BrowseUiState and forwards user input to a
 * BrowsePresenter. BrowseScreen works out which navigation item is highlighted and whether a
 * secondary section is open. It chooses a bottom bar or a side rail from the window size class and
 * installs the Back handlers. It then hands the selection, the reorder flag and the scroll-to-top
 * request to TopBarContent and BrowseSectionContent inside a nested Scaffold. SectionBody picks a
 * section's body by id, then by error, then by type. SettingsList puts BrowseActivity shortcut
 * rows above the settings entries supplied by the presenter.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.Backup
import androidx.compose.material.icons.outlined.ClosedCaption
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.SmartDisplay
import androidx.compose.material.icons.outlined.TextFields
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteScaffold
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteType
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.window.core.layout.WindowHeightSizeClass
import androidx.window.core.layout.WindowWidthSizeClass
import com.dortevo.smartyoutubetv2.common.app.models.data.BrowseSection
import com.dortevo.smartyoutubetv2.common.app.models.data.SettingsItem
import com.dortevo.smartyoutubetv2.common.app.presenters.BrowsePresenter
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.channelgroups.ChannelGroupsStore
import com.dortevo.smartyoutubetv2.mobile.download.DownloadStore
import com.dortevo.smartyoutubetv2.mobile.links.YouTubeLinks
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs
import com.dortevo.smartyoutubetv2.mobile.prefs.FavoritesStore
import com.dortevo.smartyoutubetv2.mobile.ui.about.AboutSheet
import com.dortevo.smartyoutubetv2.mobile.ui.channelgroups.ChannelGroupsScreen
import com.dortevo.smartyoutubetv2.mobile.ui.components.FitText
import com.dortevo.smartyoutubetv2.mobile.ui.components.LimitFontScale
import com.dortevo.smartyoutubetv2.mobile.ui.components.RemoteImage
import com.dortevo.smartyoutubetv2.mobile.ui.downloads.DownloadsScreen
import com.dortevo.smartyoutubetv2.mobile.ui.favorites.FavoritesScreen
import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedContainer
import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedView
import com.dortevo.smartyoutubetv2.mobile.ui.feed.ScrollToTopRequest
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoActions

/**
 * The mobile main screen: the app's sections and the body of the selected one.
 *
 * Uses the Material 3 adaptive navigation-suite scaffold so it gets the right form for the
 * current size: a bottom bar on portrait phones, a navigation rail otherwise.
 * Both navigate between sections via [onSelectSection].
 */
@Composable
fun BrowseScreen(state: BrowseUiState, presenter: BrowsePresenter, onSelectSection: (Int) -> Unit, onShowMore: () -> Unit) {
    // The context serves two purposes: it resolves the MobilePrefs instance and it is passed to
    // the top bar.
    val context = LocalContext.current
    val primary = state.primarySections
    val selected = state.selectedSection
    // MORE_DESTINATION while the "more" list is showing or a secondary section is selected,
    // otherwise the id of the selected (or first) primary section.
    val selectedId = when {
        // The more-list check comes first, so the More item stays highlighted while the list is
        // open, even if a primary section is still selected underneath it.
        state.isMoreListShown -> MORE_DESTINATION
        // Any selected section that is not primary falls through to the else branch and highlights
        // More. Secondary sections therefore have no item of their own in the bar.
        selected != null && state.isPrimary(selected.id) -> selected.id
        // With nothing selected, the first primary section is highlighted. For example, primary
        // ids [5, 7] with no selection give 5. With no primary sections at all, the result is
        // MORE_DESTINATION.
        selected == null -> primary.firstOrNull()?.id ?: MORE_DESTINATION
        else -> MORE_DESTINATION
    }
    // True only when a non-primary section is open and the more list is hidden. It drives the Back
    // handler that returns to the list, and it also tells the top bar it is in a secondary
    // section.
    val inSecondary = !state.isMoreListShown && selected != null && !state.isPrimary(selected.id)
    // Passed down to BrowseSectionContent only; BrowseScreen itself reads nothing from it.
    val prefs = MobilePrefs.instance(context)

    // Reorder mode of the "more" list. Lives here, not in the body, because Back must leave it.
    val isReordering = rememberSaveable(init = IsReorderingInitializer)
    // Counts re-taps of the selected section; each one asks the feed to scroll to the top.
    var retaps by remember { mutableIntStateOf(0) }
    // The request is rebuilt on every recomposition and carries the current retaps count. Each
    // re-tap therefore yields a request with a new number, and presenter.refresh() travels with it
    // as the request's callback.
    val scrollToTopRequest = ScrollToTopRequest(retaps) { presenter.refresh() }
    // Reorder mode only lasts while the "more" list is showing.
    if (!state.isMoreListShown && isReordering.value) isReordering.value = false
    // Neither settings nor downloads show videos.
    val showsVideos = !state.isMoreListShown && selected != null &&
        selected.type != BrowseSection.TYPE_SETTINGS_GRID && selected.id != DownloadStore.SECTION_ID

    // Back leaves reorder mode.
    BackHandler(isReordering.value) { isReordering.value = false }
    // Back from a secondary section returns to the "more" list instead of closing the app.
    BackHandler(inSecondary) { onShowMore() }
    // Back from any other destination returns to the first primary section instead of closing the app.
    BackHandler(!isReordering.value && !inSecondary && primary.isNotEmpty() && selectedId != primary.first().id) { onSelectSection(primary.first().id) }

    // Item events go to the presenter: the item is selected first, then clicked / long-clicked.
    val actions = VideoActions(
        onClick = { presenter.onVideoItemSelected(it); presenter.onVideoItemClicked(it) },
        onLongClick = { presenter.onVideoItemSelected(it); presenter.onVideoItemLongClicked(it) },
        onScrollEnd = { presenter.onScrollEnd(it) },
    )

    // A bottom bar for a compact width with a usable height, the side rail otherwise.
    val adaptiveInfo = currentWindowAdaptiveInfo()
    // Only the size classes are read from the adaptive info. Posture and other fields do not
    // affect the choice.
    val windowSizeClass = adaptiveInfo.windowSizeClass
    // Both conditions must hold for the bottom bar. A portrait phone (width COMPACT, height
    // MEDIUM) gets NavigationBar. A landscape phone (height COMPACT) or a wider tablet (width
    // MEDIUM or EXPANDED) gets NavigationRail.
    val suiteType = if (windowSizeClass.windowHeightSizeClass != WindowHeightSizeClass.COMPACT &&
        windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.COMPACT
    ) {
        // Passed below as layoutType, so this explicit choice replaces the scaffold's own default
        // layout decision.
        NavigationSuiteType.NavigationBar
    } else {
        // The same suiteType also goes to BrowseSectionContent, so the body can adapt to whichever
        // navigation form is showing.
        NavigationSuiteType.NavigationRail
    }

    // One item is added per primary section, in list order, and the More item always comes last.
    // Each item is highlighted only by comparing against selectedId.
    NavigationSuiteScaffold(
        navigationSuiteItems = {
            primary.forEach { section ->
                val isSelected = selectedId == section.id
                // Tapping the item that is already selected only increments retaps and never calls
                // onSelectSection again. That turns a second tap into a scroll-to-top request
                // instead of a reload of the same section.
                item(
                    selected = isSelected,
                    onClick = { if (isSelected) retaps++ else onSelectSection(section.id) },
                    icon = { SectionIconView(section, isSelected) },
                    label = { NavLabel(section.title) },
                )
            }
            item(
                selected = selectedId == MORE_DESTINATION,
                onClick = onShowMore,
                icon = { Icon(Icons.Outlined.MoreHoriz, contentDescription = null) },
                label = { NavLabel("More") },
            )
        },
        layoutType = suiteType,
    ) {
        // enterAlways: the bar scrolls away with the content and comes back as soon as you scroll up.
        val topBarScrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior()
        // The inner Scaffold's nestedScroll connection lets scrolling in the body collapse and
        // restore the top bar through topBarScrollBehavior. The scroll behavior is created inside
        // the suite content so the bar and the content share the same instance.
        Scaffold(
            modifier = Modifier.nestedScroll(topBarScrollBehavior.nestedScrollConnection),
            // The top bar handles the status-bar inset itself; the Scaffold must not apply it again.
            contentWindowInsets = WindowInsets(0, 0, 0, 0),
            topBar = {
                TopBarContent(
                    scrollBehavior = topBarScrollBehavior,
                    state = state,
                    inSecondarySection = inSecondary,
                    selected = selected,
                    onShowMore = onShowMore,
                    isReordering = isReordering,
                    showsVideos = showsVideos,
                    context = context,
                )()
            },
            content = { contentPadding ->
                BrowseSectionContent(
                    navigationType = suiteType,
                    state = state,
                    selected = selected,
                    prefs = prefs,
                    onSelectSection = onSelectSection,
                    actions = actions,
                    presenter = presenter,
                    scrollToTop = scrollToTopRequest,
                    isReordering = isReordering,
                )(contentPadding)
            },
        )
    }
}

/** A navigation label that shrinks its font to fit the item width. */
@Composable
internal fun NavLabel(text: String) {
    // Font scaling is capped at 1.1, and the Box caps the label at 76dp wide. FitText then shrinks
    // the text from labelMedium size down to at most 9sp so long titles fit the item.
    LimitFontScale(1.1f) {
        Box(modifier = Modifier.widthIn(max = 76.dp)) {
            FitText(
                text,
                style = MaterialTheme.typography.labelMedium,
                maxFontSize = MaterialTheme.typography.labelMedium.fontSize,
                minFontSize = 9.sp,
            )
        }
    }
}

/**
 * Draws a section's navigation icon. A remote icon URL takes precedence; without one, a built-in
 * vector is chosen from the section id and the selected flag.
 */
@Composable
fun SectionIconView(section: BrowseSection, selected: Boolean) {
    // The URL is copied into a local val so the null check smart-casts it for the RemoteImage
    // call.
    val url = section.iconUrl
    if (url != null) {
        // Custom section icons are drawn at the standard 24dp icon size.
        RemoteImage(
            url = url,
            modifier = Modifier
                .size(24.dp)
                .clip(CircleShape),
            width = 96,
            height = 96,
        )
    } else {
        // The selected flag is forwarded so sectionIcon can pick a different vector for the
        // highlighted state.
        Icon(sectionIcon(section.id, selected), contentDescription = null)
    }
}

/** The main body for the selected section -- groups / downloads / favorites / settings / feed. */
@Composable
internal fun SectionBody(
    content: SectionContent,
    isLoading: Boolean,
    actions: VideoActions,
    presenter: BrowsePresenter,
    scrollToTop: ScrollToTopRequest,
) {
    // Dispatch is by section id first. Channel groups, downloads and favorites get their own
    // screens and never reach the error, loading or feed handling below, even if their content
    // carries an error.
    when (content.section.id) {
        // Channel groups
        ChannelGroupsStore.SECTION_ID -> ChannelGroupsScreen(onLongClick = actions.onLongClick)
        // Downloads
        DownloadStore.SECTION_ID -> DownloadsScreen()
        // Favorites
        FavoritesStore.SECTION_ID -> FavoritesScreen(onLongClick = actions.onLongClick)
        else -> {
            // A failed section shows the message and the action that resolves it instead of the grid.
            val error = content.error
            // An error wins over both loading and data. When it is set, FeedContainer is not
            // composed at all, so there is neither a spinner nor pull-to-refresh.
            if (error != null) {
                ErrorView(message = error.message, actionText = error.actionText, onAction = { error.onAction() })
            } else {
            // No pull-to-refresh on settings sections (type 2); everything else gets it.
            val onRefresh = if (content.section.type == BrowseSection.TYPE_SETTINGS_GRID) null else ({ presenter.refresh() })
            // FeedContainer receives the loading and empty flags for every non-special section. A
            // null onRefresh, used for settings, is how it is told not to offer pull-to-refresh.
            FeedContainer(isLoading = isLoading, isEmpty = content.isEmpty, onRefresh = onRefresh) {
                // Only TYPE_MULTI_GRID gets the channel strip header. Any other type, apart from
                // settings, shows a plain feed sharing the same actions and scroll-to-top request.
                when (content.section.type) {
                    // Settings
                    BrowseSection.TYPE_SETTINGS_GRID -> SettingsList(content.settings)
                    // Videos with the channel strip above them
                    BrowseSection.TYPE_MULTI_GRID -> FeedView(
                        feed = content.feed,
                        actions = actions,
                        scrollToTop = scrollToTop,
                        header = { ChannelsStrip(content, presenter) },
                    )
                    else -> FeedView(feed = content.feed, actions = actions, scrollToTop = scrollToTop)
                }
            }
            }
        }
    }
}

/** The channel strip shown as the header above a section's videos. */
@Composable
internal fun ChannelsStrip(content: SectionContent, presenter: BrowsePresenter) {
    // Only the first channel row is ever shown. Any further rows in content.channels are ignored.
    val channelRow = content.channels.rows.firstOrNull()
    val channels = channelRow?.items
    // With no rows, or with a first row whose items are null, the header composes to nothing and
    // the feed starts directly.
    if (channels == null) return  // no channel strip for this section

    // Clicking a channel selects it and clears the feed, so the videos below follow the channel.
    val channelActions = VideoActions(
        onClick = {
            content.selectedChannel = it
            content.feed.clear()
            presenter.onVideoItemSelected(it)
        },
        onLongClick = { presenter.onVideoItemSelected(it); presenter.onVideoItemLongClicked(it) },
        onScrollEnd = { presenter.onScrollEnd(it) },
    )

    // The horizontal strip holds one column per channel: a circular 60dp image above a two-line
    // title.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        modifier = Modifier.padding(bottom = 8.dp),
    ) {
        // Items are keyed by index only. If the list changes, Compose reuses slots by position
        // rather than by channel.
        items(channels.size) { index ->
            val channel = channels[index]
            // Selection is compared by reference. A channel that is equal but is a different
            // object, for example after the row is rebuilt, will not be highlighted.
            val isSelected = content.selectedChannel === channel
            // The column is 60dp wide, the same as the image, so titles wrap and ellipsize within
            // the image width. A click routes through channelActions, which sets selectedChannel
            // and clears the feed.
            Column(
                modifier = Modifier
                    .width(60.dp)
                    .combinedClickableCompat { channelActions.onClick(channel) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // No width or height is passed here, unlike the section icons, so RemoteImage uses
                // its own defaults.
                RemoteImage(
                    url = channel.cardImageUrl,
                    modifier = Modifier
                        .size(60.dp)
                        .clip(CircleShape),
                )
                // Font scaling is capped at 1.1 so the two-line title stays within the narrow
                // column.
                LimitFontScale(1.1f) {
                    // A null title shows as empty text. The selected channel's title uses the
                    // primary color, and all others use the default color.
                    Text(
                        text = channel.title ?: "",
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.labelMedium,
                        color = if (isSelected) MaterialTheme.colorScheme.primary else Color.Unspecified,
                    )
                }
            }
        }
    }
}

/**
 * Shows BrowseActivity shortcut rows first, when hosted there, followed by the presenter's
 * settings entries, all in one scrolling list.
 */
@Composable
private fun SettingsList(settings: List<SettingsItem>) {
    // Only used for the cast below. When the cast fails, just the presenter's entries are listed.
    val context = LocalContext.current
    // The extra settings rows are only shown when the host is the browse Activity.
    val browse = context as? BrowseActivity
    // The About sheet is local to this list and is drawn above it while showAbout is true.
    // Dismissing it resets the flag.
    var showAbout by remember { mutableStateOf(false) }
    if (showAbout) {
        AboutSheet(onDismiss = { showAbout = false })
    }
    // Header, activity sections, footer and presenter entries share one LazyColumn, so they scroll
    // together.
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
        if (browse != null) {
            item { SettingsHeader() }

            // The settings-like buttons, grouped by theme into sections with an icon per item.
            item {
                // Each SettingsSection takes a string resource for its heading. Its rows call
                // straight into BrowseActivity and never go through the presenter.
                SettingsSection(R.string.settings_category_account_accounts) {
                    // All three account rows share the settings_account drawable and differ only
                    // in text and target.
                    SettingsRow(
                        title = "Check login",
                        description = "See whether the app is signed in, with a sign-in option if not",
                        iconRes = R.drawable.settings_account,
                        onClick = { browse.openCheckLogin() },
                    )
                    SettingsRow(
                        title = "Switch account",
                        description = "Choose which Google account YouTube uses",
                        iconRes = R.drawable.settings_account,
                        onClick = { browse.openSwitchAccount() },
                    )
                    SettingsRow(
                        title = "Sign out",
                        description = "Sign every Google account out of YouTube",
                        iconRes = R.drawable.settings_account,
                        onClick = { browse.openSignOut() },
                    )
                }
            }

            // Each section is a single lazy item, so its rows are composed together rather than
            // one by one.
            item {
                SettingsSection(R.string.settings_category_subscriptions_history) {
                    SettingsRow(
                        title = "Playlists and history",
                        description = "Managing YouTube playlists and history",
                        iconRes = R.drawable.settings_main_ui,
                        onClick = { browse.openPlaylistsHistorySettings() },
                    )
                }
            }

            // Read when the list composes. The authorization-code section appears only while
            // needsSetup is true.
            if (YouTubeLinks.needsSetup) {
                item {
                    SettingsSection(R.string.settings_category_setup) {
                        SettingsRow(
                            title = "Add authorization code",
                            description = "Generate an OAuth code on another device, then scan its QR (or enter TV mode) to finish signing in here",
                            iconRes = R.drawable.settings_account,
                            onClick = { browse.openAuthCode() },
                        )
                    }
                }
            }

            // The player and YouTube settings rows sit under the same player category heading.
            item {
                SettingsSection(R.string.settings_category_player) {
                    SettingsRow(
                        title = "Player settings",
                        description = "Refresh rate, background playback, subtitles, decoder...",
                        iconRes = R.drawable.settings_player,
                        onClick = { browse.openPlayerSettings() },
                    )
                    SettingsRow(
                        title = "YouTube settings",
                        description = "Account, history & settings synced with youtube.com",
                        iconRes = R.drawable.settings_account,
                        onClick = { browse.openYouTubeSettings() },
                    )
                }
            }

            // Blocking, DeArrow and search settings are grouped under the content heading.
            item {
                SettingsSection(R.string.settings_category_content) {
                    SettingsRow(
                        title = "Video blocking",
                        description = "Block videos by title, channel, description, length...",
                        iconRes = R.drawable.settings_block,
                        onClick = { browse.openBlockedKeywords() },
                    )
                    SettingsRow(
                        title = "DeArrow",
                        description = "Crowd-sourced titles & thumbnails for misleading video headlines",
                        iconRes = R.drawable.settings_dearrow,
                        onClick = { browse.openDeArrowSettings() },
                    )
                    SettingsRow(
                        title = "Search",
                        description = "Autocomplete, search history",
                        iconRes = R.drawable.settings_search,
                        onClick = { browse.openSearchSettings() },
                    )
                }
            }

            // The footer is the last activity-only item. It sits before the presenter entries,
            // which follow without a heading.
            item { SettingsFooter() }
        }
        // Presenter entries are always listed, whether or not the host is BrowseActivity. Each row
        // is clickable across its full padded width.
        items(settings.size) { index ->
            val entry = settings[index]
            // The click modifier comes before the padding, so the touch area covers the padding
            // too.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .combinedClickableCompat {
                        // The About entry opens the about sheet.
                        if (entry.imageResId == R.drawable.settings_about) showAbout = true else entry.onClick?.invoke()
                    }
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Entries whose drawable has no mapping show no icon. Their text then starts at
                // the row's left padding, without the 16dp icon gap.
                settingsIcon(entry.imageResId)?.let { icon ->
                    Icon(icon, contentDescription = null, modifier = Modifier.padding(end = 16.dp))
                }
                // The title is always shown. The description line is added only when it is
                // non-null.
                Column {
                    Text(entry.title, style = MaterialTheme.typography.titleSmall)
                    entry.description?.let {
                        Text(
                            it,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Appends a combinedClickable that only handles plain clicks to the receiver chain. Its position
 * relative to other modifiers, such as padding, decides the clickable area.
 */
internal fun Modifier.combinedClickableCompat(onClick: () -> Unit): Modifier =
    then(Modifier.combinedClickable(onClick = onClick))

/**
 * Fills the available space with a centered error icon, the message and an optional action button.
 */
@Composable
fun ErrorView(message: String?, actionText: String?, onAction: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            imageVector = Icons.Outlined.ErrorOutline,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // A null message renders as empty text, so the icon and the button keep their positions.
        Text(
            text = message ?: "",
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .padding(vertical = 16.dp)
                .fillMaxWidth(),
        )
        // A null or blank actionText hides the button entirely, so onAction can only fire when
        // there is a visible label.
        if (!actionText.isNullOrBlank()) {
            FilledTonalButton(onClick = onAction) { Text(actionText) }
        }
    }
}

/** Maps a settings drawable to its Material icon, or null for unknown drawables. */
internal fun settingsIcon(resId: Int): ImageVector? = when (resId) {
    // The About drawable is also the marker SettingsList uses to open the about sheet instead of
    // the entry's own onClick.
    R.drawable.settings_about -> Icons.Outlined.Info
    R.drawable.settings_account -> Icons.Outlined.AccountCircle
    R.drawable.settings_app -> Icons.Outlined.Tune
    R.drawable.settings_backup -> Icons.Outlined.Backup
    R.drawable.settings_block -> Icons.Outlined.Shield
    R.drawable.settings_dearrow -> Icons.Outlined.TextFields
    // Unmapped drawables fall to the else branch and return null, so new settings drawables need a
    // case here to get an icon.
    R.drawable.settings_language -> Icons.Outlined.Language
    R.drawable.settings_main_ui -> Icons.Outlined.Dashboard
    R.drawable.settings_player -> Icons.Outlined.SmartDisplay
    R.drawable.settings_search -> Icons.Outlined.Search
    R.drawable.settings_subtitles -> Icons.Outlined.ClosedCaption
    else -> null
}

/** Destination id of the "more" item (not a real presenter section). */
private const val MORE_DESTINATION = Int.MIN_VALUE
