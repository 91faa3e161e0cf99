/*
 * Binds this activity to the shared AppDialogPresenter and draws its categories with Compose,
 * keeping a stack of pages in DialogUiState. The presenter adds pages through show, and the screen
 * adds more when a category is opened. Back presses go through finish and goBack, which pop pages
 * until one is left and then close the whole dialog. Every close goes through closeAll, which
 * calls the presenter's onFinish before the activity really finishes.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.dialog

import android.os.Bundle
import androidx.activity.compose.setContent
import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.OptionCategory
import com.dortevo.smartyoutubetv2.common.app.presenters.AppDialogPresenter
import com.dortevo.smartyoutubetv2.common.app.views.AppDialogView
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.ui.base.MobileActivity
import com.dortevo.smartyoutubetv2.mobile.ui.theme.SuperTubeTheme

/**
 * Compose host for the [AppDialogPresenter] dialog flow: renders the presenter's
 * `OptionCategory` tree as a dialog with its own page back-stack.
 */
class AppDialogActivity : MobileActivity(), AppDialogView {
    private lateinit var presenter: AppDialogPresenter
    private var viewId = -1
    /**
     * Set in onPause and cleared in onResume; isShown and isPaused both read it.
     */
    private var isPausedState = false
    private val themeResId = R.style.Theme_SuperTube_Mobile_Dialog
    internal val state = DialogUiState()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter = AppDialogPresenter.instance(this)
        presenter.setView(this)
        setContent {
            SuperTubeTheme {
                // Opening a category pushes a page that reuses the current page's category list
                // and records the opened category; onChanged bumps revision to force a
                // recomposition.
                AppDialogScreen(
                    state = state,
                    onOpenCategory = { page, category ->
                        state.pages.add(DialogPage(page.categories, category.title, category))
                    },
                    onChanged = { state.revision++ },
                    onBack = { onBackPressed() },
                    onDismiss = ::closeAll,
                )
            }
        }
        presenter.onViewInitialized()
    }

    override fun onResume() {
        super.onResume()
        isPausedState = false
    }

    override fun onPause() {
        super.onPause()
        isPausedState = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // If another dialog is already bound, ignore
        if (presenter.getView() === this) {
            presenter.onViewDestroyed()
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Leaving the app closes the whole dialog, not just the top page.
        closeAll()
    }

    override fun finish() {
        // Only a back press with more than one page pops a page, and resetBackState runs
        // afterwards; any other finish closes everything.
        if (isBackPressed && canGoBack()) {
            goBack()
            resetBackState()
        } else {
            closeAll()
        }
    }

    private fun closeAll() {
        presenter.onFinish()
        finishReally()
    }

    override fun show(
        categories: List<OptionCategory>,
        title: CharSequence?,
        isExpandable: Boolean,
        isTransparent: Boolean,
        isOverlay: Boolean,
        id: Int,
    ) {
        // Transparency comes only from the first page shown, while overlay follows every call.
        if (state.pages.isEmpty()) state.isTransparent = isTransparent
        state.isOverlay = isOverlay
        viewId = id

        // A single expandable single-button category selects its first option instead of opening a page
        val category = if (isExpandable && categories.size == 1) categories[0] else null
        if (category != null && category.type == OptionCategory.TYPE_SINGLE_BUTTON) {
            val next = category.options.firstOrNull()
            // Runs the first option's select callback with true and pushes no page; with no
            // options, nothing happens.
            next?.onSelect?.onSelect(true)
            return
        }

        // The explicit title wins; if it is null, the title of the single expandable category is
        // used, otherwise it stays null.
        state.pages.add(DialogPage(categories, title ?: category?.title, category))
    }

    override fun goBack() {
        // With one page or none left, this closes the dialog instead of emptying the stack.
        if (canGoBack()) state.pages.removeAt(state.pages.lastIndex) else closeAll()
    }

    override fun clearBackstack() {
        // Keeps only the top page, so the next back closes the dialog; an empty stack stays empty.
        val current = state.current
        state.pages.clear()
        current?.let { state.pages.add(it) }
    }

    override fun canGoBack() = state.pages.size > 1

    /**
     * False once the activity is finishing or while it is paused.
     */
    override fun isShown() = !isFinishing && !isPausedState

    override fun isTransparent() = state.isTransparent

    override fun isOverlay() = state.isOverlay

    override fun getThemeResId() = themeResId

    override fun getViewId() = viewId

    override fun isPaused() = isPausedState
}
