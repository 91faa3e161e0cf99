/*
 * Checks a release feed for a newer build of this app and can download and install its phone APK.
 * check runs fetchLatest on a worker thread, then posts back to the main looper through the shared
 * main Handler, compares versions with isNewer and may open showDialog. The dialog's install
 * button calls download, which fetches on another worker thread and posts install back to the main
 * thread. checkOnStart gates automatic checks with a timestamp kept in private SharedPreferences.
 */
package com.dortevo.smartyoutubetv2.mobile.update

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.core.content.FileProvider
import com.dortevo.sharedutils.helpers.MessageHelpers
import com.dortevo.smartyoutubetv2.mobile.R
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Updater: polls the latest GitHub Release, shows the changelog and installs
 * the phone APK. At most one automatic check per day.
 */
object UpdateChecker {
    private const val LATEST_RELEASE = "https://api.github.com/repos/example-owner/SuperTube/releases/latest"
    private const val PREFS = "supertube_update"
    private const val KEY_LAST_CHECK = "last_check"
    private const val DAY_MS = 86_400_000L

    private val main by lazy { Handler(Looper.getMainLooper()) }

    /** Silent startup check, at most one per day. */
    fun checkOnStart(activity: Activity) {
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A missing timestamp reads as 0, so the first launch always passes this gate.
        if (System.currentTimeMillis() - prefs.getLong(KEY_LAST_CHECK, 0) < DAY_MS) {
            return
        }
        // The timestamp is saved before the network call, so a failed automatic check still uses
        // up that day's check.
        prefs.edit().putLong(KEY_LAST_CHECK, System.currentTimeMillis()).apply()
        check(activity, manual = false)
    }

    fun check(activity: Activity, manual: Boolean) {
        if (manual) {
            MessageHelpers.showMessage(activity, activity.getString(R.string.mobile_update_checking))
        }

        // The fetch runs off the main thread because Android rejects network I/O on the main
        // thread.
        Thread {
            val release = try {
                fetchLatest()
            } catch (e: Exception) {
                null
            }

            main.post {
                // The activity may have closed during the fetch, and showing a dialog on a
                // finishing activity fails.
                if (activity.isFinishing || activity.isDestroyed) {
                    return@post
                }
                // A null versionName becomes "", which parses as version 0, so any remote version
                // with a nonzero part counts as newer.
                val installed = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName.orEmpty()

                // Branch order matters: a newer release opens the dialog even on automatic checks,
                // while "up to date" is reported only on manual ones.
                when {
                    release == null -> if (manual) {
                        MessageHelpers.showMessage(activity, activity.getString(R.string.mobile_update_error))
                    }
                    isNewer(release.version, installed) -> showDialog(activity, release)
                    manual -> MessageHelpers.showMessage(
                        activity, activity.getString(R.string.mobile_update_latest, installed)
                    )
                }
            }
        }.start()
    }

    private fun fetchLatest(): Release? {
        // The system property points the check at another feed (e.g. one on this machine).
        val conn = URL(System.getProperty("supertube.update.url", LATEST_RELEASE)).openConnection() as HttpURLConnection
        conn.setRequestProperty("Accept", "application/vnd.github+json")
        conn.connectTimeout = 10_000
        conn.readTimeout = 10_000
        try {
            // Any non-200 status yields null, which check reports like any other failure.
            if (conn.responseCode != 200) {
                return null
            }

            val json = JSONObject(conn.inputStream.bufferedReader().readText())
            val assets = json.getJSONArray("assets")

            // Picks the first asset that passes isPhoneApk; without one the release is treated as
            // absent.
            val asset = (0 until assets.length()).map { assets.getJSONObject(it) }
                .firstOrNull { isPhoneApk(it.getString("name")) } ?: return null

            // A tag like "v1.4.2" becomes "1.4.2".
            val version = json.getString("tag_name").removePrefix("v")
            val notes = json.optString("body")

            // Strip the most common markdown tokens so the changelog reads
            // cleanly in the dialog.
            val plain = notes.replace(Regex("[#*`>]"), "").trim()

            return Release(version, plain, asset.getString("browser_download_url"))
        } finally {
            // Runs on every return path, including the early nulls and JSON exceptions.
            conn.disconnect()
        }
    }

    /**
     * Accepts names ending in ".apk" but rejects those starting with "SuperTubeTV".
     */
    internal fun isPhoneApk(name: String) = name.endsWith(".apk") && !name.startsWith("SuperTubeTV")

    /**
     * Numeric comparison of dotted versions; non-digit characters in each
     * part are ignored. The local version is also split at "-".
     */
    internal fun isNewer(remote: String, local: String): Boolean {
        // Non-digit characters are dropped and empty parts count as 0, so "rc1" gives 1 and "beta"
        // gives 0.
        fun parts(v: String, vararg delimiters: String) =
            v.split(*delimiters).map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }

        val r = parts(remote, ".")
        val l = parts(local, ".", "-")

        // The shorter list is padded with zeros. Remote "1.10" against local "1.9-beta" compares
        // [1,10] with [1,9,0] and returns true at index 1. "2.0" against "2.0.0" finds no
        // difference and returns false.
        for (i in 0 until maxOf(r.size, l.size)) {
            val x = r.getOrElse(i) { 0 }
            val y = l.getOrElse(i) { 0 }

            if (x != y) {
                return x > y
            }
        }

        return false
    }

    private class Release(
        val version: String,
        val notes: String,
        val apkUrl: String
    )

    private fun showDialog(activity: Activity, release: Release) {
        AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
            .setTitle(activity.getString(R.string.mobile_update_available, release.version))
            .setMessage(release.notes.take(1500))
            .setPositiveButton(R.string.mobile_update_install) { _, _ -> download(activity, release) }
            .setNegativeButton(R.string.mobile_update_later, null)
            .show()
    }

    private fun download(activity: Activity, release: Release) {
        MessageHelpers.showMessage(activity, activity.getString(R.string.mobile_update_downloading))

        // Application context for the download thread.
        val appContext = activity.applicationContext

        Thread {
            try {
                val dir = File(appContext.cacheDir, "updates").apply { mkdirs() }

                // Remove earlier downloads.
                dir.listFiles()?.forEach { it.delete() }

                val target = File(dir, "SuperTube-${release.version}.apk")
                val conn = URL(release.apkUrl).openConnection() as HttpURLConnection

                conn.instanceFollowRedirects = true

                conn.inputStream.use { input ->
                    target.outputStream().use { output -> input.copyTo(output) }
                }

                conn.disconnect()

                // Installing starts activities on the captured activity, so it is posted to the
                // main thread.
                main.post { install(activity, target) }
            } catch (e: Exception) {
                main.post {
                    MessageHelpers.showMessage(appContext, appContext.getString(R.string.mobile_update_error))
                }
            }
        }.start()
    }

    private fun install(activity: Activity, file: File) {
        // Without the "install unknown apps" grant, send the user to its settings page.
        if (!activity.packageManager.canRequestPackageInstalls()) {
            MessageHelpers.showLongMessage(activity, activity.getString(R.string.mobile_update_permission))
            activity.startActivity(
                Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${activity.packageName}")
                )
            )
            return
        }

        // The authority has to match a declared FileProvider whose paths cover cacheDir/updates,
        // otherwise getUriForFile throws.
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.updates", file)
        val install = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(install)
    }
}
