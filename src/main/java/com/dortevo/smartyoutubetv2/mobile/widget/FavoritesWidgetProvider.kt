package com.dortevo.smartyoutubetv2.mobile.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.prefs.FavoritesStore
import com.dortevo.smartyoutubetv2.mobile.ui.splash.SplashActivity

/**
 * Home-screen widget showing the user's favorite videos (all folders,
 * de-duplicated) in a scrollable list, supplied by [FavoritesWidgetService].
 * Tapping a row opens the video via [SplashActivity]; the header and the empty
 * view open the app with [EXTRA_OPEN_SECTION] set.
 */
class FavoritesWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (id in appWidgetIds) {
            appWidgetManager.updateAppWidget(id, buildViews(context, id))
        }
    }

    companion object {
        const val EXTRA_OPEN_SECTION = "open_section"

        /** Pushes a content refresh to every placed instance of the widget. */
        fun refresh(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            val ids = manager.getAppWidgetIds(ComponentName(context, FavoritesWidgetProvider::class.java))
            if (ids.isNotEmpty()) {
                // Makes each instance's factory rerun onDataSetChanged; the widget layout itself
                // is not rebuilt.
                manager.notifyAppWidgetViewDataChanged(ids, R.id.widget_list)
            }
        }

        private fun buildViews(context: Context, widgetId: Int): RemoteViews {
            val views = RemoteViews(context.packageName, R.layout.widget_favorites)

            val serviceIntent = Intent(context, FavoritesWidgetService::class.java)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            // Intents differing only in extras compare equal, so the intent is encoded into its
            // own data URI; each widget id then gets a separate list adapter.
            serviceIntent.data = Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME))
            views.setRemoteAdapter(R.id.widget_list, serviceIntent)
            views.setEmptyView(R.id.widget_list, R.id.widget_empty)

            // Per-row fill-in: the service supplies the video's watch URL, which is merged into
            // this template; the target activity and the VIEW action are set here.
            val rowFlags = PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
            // From Android S on, FLAG_MUTABLE is required, otherwise each row's fill-in URL cannot
            // be merged into this template.
            val rowTemplate = PendingIntent.getActivity(
                context,
                1,
                Intent(context, SplashActivity::class.java).setAction(Intent.ACTION_VIEW),
                rowFlags,
            )
            views.setPendingIntentTemplate(R.id.widget_list, rowTemplate)

            // The header takes no fill-in, so it can be immutable; request code 2 keeps it apart
            // from the row template's code 1.
            val headerFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            val headerIntent = PendingIntent.getActivity(
                context,
                2,
                Intent(context, SplashActivity::class.java).putExtra(EXTRA_OPEN_SECTION, FavoritesStore.SECTION_ID),
                headerFlags,
            )
            views.setOnClickPendingIntent(R.id.widget_header, headerIntent)
            // The empty view reuses the header's intent, so tapping it opens the app the same way.
            views.setOnClickPendingIntent(R.id.widget_empty, headerIntent)
            return views
        }
    }
}
