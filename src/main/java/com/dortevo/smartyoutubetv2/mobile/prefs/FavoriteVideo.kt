/*
 * Holds the stored fields of a favorite video and converts between them and the shared Video
 * model. from builds one from a Video, and toVideo builds a fresh Video from the stored fields.
 */
package com.dortevo.smartyoutubetv2.mobile.prefs

import com.dortevo.smartyoutubetv2.common.app.models.data.Video

data class FavoriteVideo(
    val videoId: String,
    val title: String?,
    val secondTitle: String?,
    val author: String?,
    val thumbnail: String?,
    val badge: String?,
    val channelId: String?,
    val isLive: Boolean,
) {
    /**
     * The stored thumbnail goes back into cardImageUrl; Video fields not held here are left as a
     * new Video sets them.
     */
    fun toVideo(): Video = Video().apply {
        videoId = this@FavoriteVideo.videoId
        title = this@FavoriteVideo.title
        secondTitle = this@FavoriteVideo.secondTitle
        author = this@FavoriteVideo.author
        cardImageUrl = this@FavoriteVideo.thumbnail
        badge = this@FavoriteVideo.badge
        channelId = this@FavoriteVideo.channelId
        isLive = this@FavoriteVideo.isLive
    }

    companion object {
        fun from(video: Video): FavoriteVideo? {
            // A Video without a videoId yields null, so callers must handle the case where no
            // favorite is made.
            val id = video.videoId ?: return null
            // The full title forms win when present, and the second title is turned into a plain
            // String.
            return FavoriteVideo(
                videoId = id,
                title = video.titleFull ?: video.title,
                secondTitle = (video.secondTitleFull ?: video.secondTitle)?.toString(),
                author = video.author,
                // Videos without a cardImageUrl fall back to YouTube's standard
                // thumbnail URL for the videoId, so the card still has a preview.
                thumbnail = video.cardImageUrl ?: "https://i.ytimg.com/vi/$id/hqdefault.jpg",
                badge = video.badge,
                channelId = video.channelId,
                isLive = video.isLive,
            )
        }
    }
}
