/*
 * Holds the text of one search suggestion, fixed at construction.
 */
package com.dortevo.smartyoutubetv2.common.app.models.search;

/**
 * One search suggestion.
 */
public class Tag {
    public final String tag;

    public Tag(String tag) {
        this.tag = tag;
    }
}
