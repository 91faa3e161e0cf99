package com.dortevo.smartyoutubetv2.common.app.views;

import com.dortevo.smartyoutubetv2.common.app.models.data.VideoGroup;
import com.dortevo.smartyoutubetv2.common.app.models.search.Tag;

import java.util.List;

/**
 * The search screen: query, suggestions and the results feed.
 */
public interface SearchView {
    /** Runs the query as if typed and submitted; null starts a new edit. */
    void startSearch(String query);
    void updateSearch(VideoGroup group);
    void updateSuggestions(List<Tag> tags);
    void clearSearch();
    void showProgressBar(boolean show);
}
