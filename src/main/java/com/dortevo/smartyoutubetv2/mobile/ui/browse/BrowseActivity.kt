/*
 * Hosts the main browse screen: BrowsePresenter drives it through the BrowseView callbacks below,
 * which only write into the shared BrowseUiState that the Compose BrowseScreen draws. Section
 * changes all go through openSection. Local sections (favorites, downloads, groups) are just
 * selected, while presenter sections have their content cleared and the presenter is asked to load
 * them. Backup and channel-group export and import open system document pickers, and their results
 * come back in onActivityResult, told apart by request code. A section id stored in the companion
 * can be requested from elsewhere and is opened on the next onResume.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import com.dortevo.sharedutils.helpers.MessageHelpers
import com.dortevo.smartyoutubetv2.common.app.models.data.BrowseSection
import com.dortevo.smartyoutubetv2.common.app.models.data.SettingsGroup
import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.common.app.models.data.VideoGroup
import com.dortevo.smartyoutubetv2.common.app.models.errors.ErrorFragmentData
import com.dortevo.smartyoutubetv2.common.app.presenters.BrowsePresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.SignInPresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.settings.AccountSettingsPresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.settings.ContentBlockSettingsPresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.settings.HistorySettingsPresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.settings.MainUISettingsPresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.settings.PlayerSettingsPresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.settings.SearchSettingsPresenter
import com.dortevo.smartyoutubetv2.common.app.views.BrowseView
import com.dortevo.smartyoutubetv2.common.app.views.ViewManager
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.channelgroups.ChannelGroupsStore
import com.dortevo.smartyoutubetv2.mobile.download.DownloadStore
import com.dortevo.smartyoutubetv2.mobile.prefs.BackupManager
import com.dortevo.smartyoutubetv2.mobile.prefs.FavoritesStore
import com.dortevo.smartyoutubetv2.mobile.ui.base.ScreenActivity
import com.dortevo.smartyoutubetv2.mobile.ui.theme.SuperTubeTheme
import com.dortevo.smartyoutubetv2.mobile.update.UpdateChecker

/**
 * Хост головного екрана: BrowsePresenter наповнює стан, а UI
 * (BrowseScreen) лише відображає його.
 */
class BrowseActivity : ScreenActivity(), BrowseView {
    /**
     * Assigned in onCreate. Every lifecycle method and BrowseView callback that uses it assumes
     * onCreate has already run.
     */
    private lateinit var presenter: BrowsePresenter

    /**
     * The single state object handed to BrowseScreen. The BrowseView callbacks change the screen
     * only by writing into it.
     */
    internal val state = BrowseUiState()

    /**
     * Asks the user where to create the backup file, suggesting a default name. The chosen Uri
     * arrives in onActivityResult under REQUEST_EXPORT.
     */
    fun exportData() =
        startActivityForResult(
            Intent(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("application/json")
                .putExtra(Intent.EXTRA_TITLE, "supertube-backup.json"),
            REQUEST_EXPORT,
        )

    fun importData() =
        startActivityForResult(
            Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/json", "application/octet-stream", "text/plain")),
            REQUEST_IMPORT,
        )

    /** Імпорт груп каналів із файлу (JSON, ZIP або текст). */
    fun importChannelGroups() =
        startActivityForResult(
            Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*")
                .putExtra(
                    Intent.EXTRA_MIME_TYPES,
                    arrayOf(
                        "application/json", "application/zip", "application/x-zip-compressed",
                        "application/octet-stream", "text/plain",
                    ),
                ),
            REQUEST_IMPORT_GROUPS,
        )

    /** Експорт груп каналів у JSON. */
    fun exportChannelGroups() =
        startActivityForResult(
            Intent(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("application/json")
                .putExtra(Intent.EXTRA_TITLE, "supertube-channel-groups.json"),
            REQUEST_EXPORT_GROUPS,
        )

    /**
     * Receives the Uri from all four document pickers and dispatches on the request code that
     * started each one.
     */
    @Deprecated("")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker, or a result without a Uri, returns here before any handling. takeIf
        // turns a non-OK result into null, so the elvis operator returns.
        val uri: Uri = data?.data?.takeIf { resultCode == RESULT_OK } ?: return
        when (requestCode) {
            // On failure the exception's own message is shown instead of a fixed string.
            REQUEST_EXPORT -> runCatching { BackupManager.export(this, uri) }
                .onSuccess { MessageHelpers.showMessage(this, getString(R.string.mobile_export_done)) }
                .onFailure { MessageHelpers.showMessage(this, it.message) }
            // Any exception becomes -1, which selects the error text. Otherwise the count picks
            // the plural form and fills it, e.g. 3 imported items gives the plural text for 3 with
            // 3 inserted.
            REQUEST_IMPORT -> runCatching { BackupManager.import(this, uri) }
                .getOrDefault(-1)
                .let {
                    MessageHelpers.showMessage(
                        this,
                        if (it < 0) getString(R.string.mobile_import_error)
                        else resources.getQuantityString(R.plurals.mobile_import_done, it, it),
                    )
                }
            REQUEST_EXPORT_GROUPS -> runCatching { ChannelGroupsStore.instance(this).export(uri) }
                .onSuccess { MessageHelpers.showMessage(this, getString(R.string.mobile_export_done)) }
                .onFailure { MessageHelpers.showMessage(this, it.message) }
            REQUEST_IMPORT_GROUPS -> {
                // A thrown exception becomes a null result, which selects the import error message
                // below.
                val result = runCatching { ChannelGroupsStore.instance(this).import(uri) }.getOrNull()
                // довгий тост для результату імпорту груп
                MessageHelpers.showLongMessage(this, when {
                    result == null -> getString(R.string.mobile_groups_import_error)
                    // A successful import that added zero groups and zero channels gets its own
                    // message, separate from the error case.
                    result.groups == 0 && result.channels == 0 -> getString(R.string.mobile_groups_import_nothing)
                    else -> getString(R.string.mobile_groups_import_done, result.groups, result.channels)
                })
            }
        }
    }

    /**
     * A manual check, passing true, unlike the start-up checkOnStart call in onCreate.
     */
    fun checkForUpdates() =
        UpdateChecker.check(this, true)

    // The settings list's shortcuts, each opening its page of the options dialog or its screen.
    fun openCheckLogin() = AccountSettingsPresenter.instance(this).show()
    /**
     * openCheckLogin, openSwitchAccount and openSignOut all show the same account settings
     * presenter, so they land on the same dialog.
     */
    fun openSwitchAccount() = AccountSettingsPresenter.instance(this).show()
    fun openSignOut() = AccountSettingsPresenter.instance(this).show()
    fun openPlaylistsHistorySettings() = HistorySettingsPresenter.instance(this).show()
    /**
     * Unlike the other shortcuts, this starts the sign-in flow rather than showing a settings
     * presenter.
     */
    fun openAuthCode() = SignInPresenter.instance(this).start()
    fun openPlayerSettings() = PlayerSettingsPresenter.instance(this).show()
    fun openYouTubeSettings() = HistorySettingsPresenter.instance(this).show()
    fun openBlockedKeywords() = ContentBlockSettingsPresenter.instance(this).show()
    fun openDeArrowSettings() = MainUISettingsPresenter.instance(this).show()
    fun openSearchSettings() = SearchSettingsPresenter.instance(this).show()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = BrowsePresenter.instance(this)
        // The view must be attached before onViewInitialized below, so the presenter's first
        // section updates reach this activity's state.
        presenter.setView(this)
        // Локальні секції (обране, завантаження, групи) з фіксованими id.
        state.localSections = listOf(
            BrowseSection(FavoritesStore.SECTION_ID, getString(R.string.mobile_favorites), BrowseSection.TYPE_GRID, -1),
            BrowseSection(DownloadStore.SECTION_ID, getString(R.string.mobile_downloads), BrowseSection.TYPE_GRID, -1),
            BrowseSection(ChannelGroupsStore.SECTION_ID, getString(R.string.mobile_groups), BrowseSection.TYPE_GRID, -1),
        )
        // The UI is composed before the presenter is told the view is initialized, so sections it
        // adds land in state that is already being drawn.
        setContent {
            SuperTubeTheme {
                BrowseScreen(
                    state = state,
                    presenter = presenter,
                    onSelectSection = ::openSection,
                    onShowMore = { state.isMoreListShown = true },
                )
            }
        }
        presenter.onViewInitialized()
        // Тиха перевірка оновлень під час запуску.
        UpdateChecker.checkOnStart(this)
    }

    override fun onResume() {
        super.onResume()
        // The presenter comes from instance(this) and may have been pointed at another view in the
        // meantime, so this activity re-attaches itself on every resume.
        presenter.setView(this)
        presenter.onViewResumed()
        // Відкриваємо секцію, запитану до показу екрана.
        if (pendingSectionId != 0) {
            openSection(pendingSectionId)
            pendingSectionId = 0
        }
    }

    override fun onPause() {
        super.onPause()
        presenter.onViewPaused()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is torn down only if it still points at this activity. This keeps the
        // destruction of an older instance from detaching a newer one.
        if (presenter.getView() === this) {
            presenter.onViewDestroyed()
        }
    }

    private fun openSection(sectionId: Int) {
        // Local sections are not in the presenter's list, so selecting one only switches the
        // selection and never calls the presenter.
        if (state.localSections.any { it.id == sectionId }) {
            state.isMoreListShown = false
            state.selectedSectionId = sectionId
            return
        }
        // An id found in neither list is ignored, and the current selection stays as it is.
        val section = state.sections.firstOrNull { it.id == sectionId } ?: return
        state.isMoreListShown = false
        state.selectedSectionId = sectionId
        // Old items are cleared before the presenter is asked for this section, so the incoming
        // groups fill an empty content.
        state.contentOf(section).clear()
        presenter.onSectionFocused(sectionId)
    }

    // ---------- BrowseView: лише стан, жодної стрім-менеджмент логіки ----------

    override fun addSection(index: Int, section: BrowseSection) {
        // Прибираємо секцію з тим самим id, щоб не було дублікатів.
        state.sections.removeAll { it.id == section.id }
        // Removing the duplicate first can shift indexes. An index from 0 to size inserts there,
        // and anything else appends, e.g. with 3 sections, index 3 or 7 both end up last.
        if (index in 0..state.sections.size) state.sections.add(index, section)
        else state.sections.add(section)
    }

    override fun removeSection(category: BrowseSection) {
        state.sections.removeAll { it.id == category.id }
        // The section's loaded content is dropped together with its entry, so a later section with
        // the same id starts empty.
        state.contents.remove(category.id)
    }

    override fun removeAllSections() {
        state.sections.clear()
        state.contents.clear()
    }

    override fun selectSection(index: Int, focusOnContent: Boolean) {
        // An out-of-range index falls back to the first section, and an empty list does nothing.
        val section = state.sections.getOrNull(index) ?: state.sections.firstOrNull() ?: return
        openSection(section.id)
    }

    override fun updateSection(group: VideoGroup) {
        // A group without its own section goes to the selected section. If none is selected, it is
        // dropped.
        val section = group.section ?: state.selectedSection ?: return
        val content = state.contentOf(section)
        content.error = null
        when (section.type) {
            // In a multi-grid, position 0 fills the channel column and picks its first video as
            // the selected channel if none is set. Other positions fill the feed.
            BrowseSection.TYPE_MULTI_GRID -> if (group.position == 0) {
                content.channels.updateGrid(group)
                if (content.selectedChannel == null) content.selectedChannel = group.videos?.firstOrNull()
            } else {
                content.feed.updateGrid(group)
            }
            BrowseSection.TYPE_ROW -> content.feed.updateRows(group)
            else -> content.feed.updateGrid(group)
        }
    }

    override fun updateSection(group: SettingsGroup) {
        val section = group.category ?: state.selectedSection ?: return
        val content = state.contentOf(section)
        content.error = null
        // Items whose icon marks them as TV-only are dropped, and null items become an empty list.
        content.settings = group.items?.filterNot { it.imageResId in TV_ONLY_SETTINGS } ?: emptyList()
    }

    override fun clearSection(section: BrowseSection) {
        // Clears only content that already exists and never creates an entry.
        state.contents[section.id]?.clear()
    }

    override fun showError(data: ErrorFragmentData) {
        // Errors are shown in the selected section only. Its content is cleared first, so the
        // error replaces any items.
        val section = state.selectedSection ?: return
        val content = state.contentOf(section)
        content.clear()
        content.error = data
    }

    override fun showProgressBar(show: Boolean) {
        state.isLoading = show
    }

    override fun isProgressBarShowing() = state.isLoading

    override fun isEmpty(): Boolean {
        val section = state.selectedSection ?: return true
        // A section with no content entry counts as empty.
        return state.contents[section.id]?.isEmpty ?: true
    }

    /**
     * Focus, item selection and badges have no effect on this screen, so these callbacks do
     * nothing.
     */
    override fun focusOnContent() {}
    override fun selectSectionItem(index: Int) {}
    override fun selectSectionItem(item: Video) {}
    override fun updateBadge() {}

    companion object {
        /**
         * These codes tell the four document pickers apart in onActivityResult.
         */
        private const val REQUEST_EXPORT = 702
        private const val REQUEST_IMPORT = 703
        private const val REQUEST_EXPORT_GROUPS = 704
        private const val REQUEST_IMPORT_GROUPS = 705

        // Секція, яку треба відкрити в наступному onResume.
        private var pendingSectionId = 0

        fun openDownloads(context: Context) {
            // Set before the view starts, so the onResume that follows opens Downloads.
            pendingSectionId = DownloadStore.SECTION_ID
            ViewManager.instance(context).startView(BrowseView::class.java)
        }

        fun requestSection(sectionId: Int) {
            // Only records the id. It takes effect on the next onResume of this activity.
            pendingSectionId = sectionId
        }
    }
}

/**
 * Icons of the settings items that only make sense on a TV.
 */
private val TV_ONLY_SETTINGS = setOf(
    R.drawable.settings_cast,
    R.drawable.settings_afr,
)
