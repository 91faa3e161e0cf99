/*
 * Supplies the rows of a home-screen list built from the saved favorite videos. Android calls
 * onDataSetChanged to rebuild the video snapshot from FavoritesStore, and getCount, getViewAt and
 * getItemId then read that snapshot by position. Each row gets a title, an author, a thumbnail
 * fetched by blocking on Glide, and a fill-in intent carrying the video's watch URL. The videos
 * list inside Factory is the only state, and it changes only in onDataSetChanged.
 */
package com.dortevo.smartyoutubetv2.mobile.widget

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.bumptech.glide.Glide
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.prefs.FavoriteVideo
import com.dortevo.smartyoutubetv2.mobile.prefs.FavoritesStore

/**
 * [RemoteViewsService] backing the widget's list. Flattens the favorite
 * folders (de-duplicated by video id, capped) and renders one row per video with its thumbnail
 * loaded synchronously via Glide.
 */
class FavoritesWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory = Factory(applicationContext)

    private class Factory(private val context: Context) : RemoteViewsFactory {
        private var videos: List<FavoriteVideo> = emptyList()

        override fun onCreate() {}

        override fun onDataSetChanged() {
            // Videos are collected folder by folder in store order, so a video saved in several
            // folders appears at the position of its first folder.
            val all = FavoritesStore.instance(context).folders.flatMap { it.videos }
            // De-duplication runs before the cap. For example, 40 entries with 5 repeats give 35
            // distinct videos, of which the first 30 are shown.
            videos = all.distinctBy { it.videoId }.take(MAX_ITEMS)
        }

        override fun onDestroy() {}

        override fun getCount(): Int = videos.size

        override fun getViewAt(position: Int): RemoteViews {
            // A position beyond the current snapshot gets a blank row instead of throwing.
            val video = videos.getOrNull(position) ?: return emptyRow()
            return RemoteViews(context.packageName, R.layout.widget_favorites_item).apply {
                setTextViewText(R.id.widget_item_title, video.title ?: "")
                setTextViewText(R.id.widget_item_author, video.author ?: "")
                // When no bitmap is returned, the image view keeps whatever the item layout
                // defines.
                thumbnail(video.thumbnail)?.let { setImageViewBitmap(R.id.widget_item_thumb, it) }
                // Row tap => fill-in with the video's watch URL (builds on the template PendingIntent).
                setOnClickFillInIntent(
                    R.id.widget_item,
                    Intent().setData(Uri.parse("https://www.youtube.com/watch?v=${video.videoId}")),
                )
            }
        }

        /** Synchronously loads a small thumbnail, or null if missing/fails. */
        private fun thumbnail(url: String?): Bitmap? {
            if (url == null) return null
            return try {
                // get() blocks the calling thread until the 224x126 center-cropped bitmap is
                // ready, and any failure yields null.
                Glide.with(context).asBitmap().load(url).centerCrop().submit(THUMB_W, THUMB_H).get()
            } catch (e: Exception) {
                null
            }
        }

        override fun getLoadingView(): RemoteViews = emptyRow()

        override fun getViewTypeCount(): Int = 1

        // Ids come from the video id's hash, which keeps them matched to videos when rows move;
        // the position is used only when the index is out of range.
        override fun getItemId(position: Int): Long = videos.getOrNull(position)?.videoId?.hashCode()?.toLong() ?: position.toLong()

        override fun hasStableIds(): Boolean = true

        private fun emptyRow(): RemoteViews = RemoteViews(context.packageName, R.layout.widget_favorites_item)
    }

    companion object {
        private const val MAX_ITEMS = 30
        private const val THUMB_W = 224
        private const val THUMB_H = 126
    }
}
