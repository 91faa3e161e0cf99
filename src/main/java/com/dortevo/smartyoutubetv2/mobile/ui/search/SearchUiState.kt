/*
 * Holds the search screen's state as Compose snapshot state, so any write to these vars recomposes
 * whatever reads them; results is a FeedState owned by each SearchUiState instance.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.search

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.dortevo.smartyoutubetv2.common.app.models.search.Tag
import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedState

/**
 * State of [SearchScreen]: the typed query, the submitted one, suggestions and the results feed.
 */
@Stable
class SearchUiState {
    var query by mutableStateOf("")
    /**
     * Starts as null, unlike query, which starts as an empty string.
     */
    var submittedQuery by mutableStateOf<String?>(null)
    var isEditing by mutableStateOf(true)
    /**
     * Int snapshot state, held without boxing.
     */
    var focusRequests by mutableIntStateOf(0)
    var suggestions by mutableStateOf<List<Tag>>(emptyList())
    val results = FeedState()
}
