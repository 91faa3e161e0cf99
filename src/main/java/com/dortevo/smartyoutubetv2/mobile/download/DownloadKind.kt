/*
 * Two download kinds, audio or video, set on each download item.
 */
package com.dortevo.smartyoutubetv2.mobile.download

enum class DownloadKind {
    AUDIO,
    VIDEO,
}
