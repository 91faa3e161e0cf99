/*
 * Draws the top search bar: a back button, a single-line query field, a voice button, and then
 * either a layout button or a search-settings button. The field reads and writes a shared
 * SearchUiState. Edits go out through onQueryChange, and submissions go out through onSubmit from
 * either the keyboard Search action or a hardware Enter key. The first focus after a submitted
 * search switches the state into editing, and that editing flag also decides which trailing button
 * appears.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.search

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.dortevo.smartyoutubetv2.common.app.presenters.SearchPresenter
import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedLayoutButton
import androidx.compose.ui.res.stringResource
import com.dortevo.smartyoutubetv2.mobile.R

@Composable
internal fun SearchBarRow(
    onBack: () -> Unit,
    state: SearchUiState,
    focusRequester: FocusRequester,
    onSubmit: (String) -> Unit,
    onQueryChange: (String) -> Unit,
    onVoice: () -> Unit,
    presenter: SearchPresenter,
) {
    // Status-bar insets are applied first so the row sits below the system bar, and the padding
    // then adds spacing inside that area.
    val modifier = Modifier
        .windowInsetsPadding(WindowInsets.statusBars)
        .padding(horizontal = 4.dp, vertical = 8.dp)
        .fillMaxWidth()

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBack) {
            Icon(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = stringResource(R.string.mobile_back)
            )
        }
        // weight(1f) lets the field take whatever width the fixed-size buttons leave.
        TextField(
            value = state.query,
            onValueChange = onQueryChange,
            modifier = Modifier
                .weight(1f)
                .focusRequester(focusRequester)
                .onFocusChanged { focusState ->
                    if (focusState.isFocused && !state.isEditing) {
                        // The isEditing guard runs this block once per editing session; later
                        // focus changes do nothing until the flag is set false again.
                        state.isEditing = true
                        // Example: with submittedQuery "cats", focusing sets query to "" so a
                        // fresh search starts empty. This writes state.query directly and bypasses
                        // onQueryChange. Without a submitted query, the typed text is kept.
                        if (state.submittedQuery != null) {
                            state.query = ""
                        }
                    }
                }
                // Enter keys are consumed; the query is submitted on key up
                .onPreviewKeyEvent { event ->
                    if (event.key == Key.Enter || event.key == Key.NumPadEnter) {
                        // Key-down is swallowed as well, so each press submits exactly once.
                        if (event.type == KeyEventType.KeyUp) {
                            onSubmit(state.query)
                        }
                        // Returning true stops the Enter event from reaching the text field.
                        true
                    } else {
                        false
                    }
                },
            singleLine = true,
            placeholder = { Text(text = stringResource(R.string.search_hint)) },
            trailingIcon = {
                if (state.query.isNotEmpty()) {
                    // Clearing goes through onQueryChange like typing does, then returns focus to
                    // the field.
                    IconButton(onClick = { onQueryChange(""); focusRequester.requestFocus() }) {
                        Icon(
                            imageVector = Icons.Filled.Close,
                            contentDescription = stringResource(R.string.mobile_clear),
                        )
                    }
                }
            },
            shape = RoundedCornerShape(28.dp),
            colors = TextFieldDefaults.colors(
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
            ),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onSubmit(state.query) }),
        )
        IconButton(onClick = onVoice) {
            Icon(Icons.Filled.Mic, contentDescription = stringResource(R.string.mobile_search_voice))
        }
        // Example: with submittedQuery "cats" and isEditing false, results are showing and the
        // layout button appears. Once the field is focused, isEditing becomes true and the
        // settings button appears instead.
        if (!state.isEditing && state.submittedQuery != null) {
            FeedLayoutButton()
        } else {
            // Settings go straight to the presenter rather than through a callback parameter.
            IconButton(onClick = { presenter.onSearchSettingsClicked() }) {
                Icon(Icons.Filled.Tune, contentDescription = stringResource(R.string.mobile_search_settings))
            }
        }
    }
}
