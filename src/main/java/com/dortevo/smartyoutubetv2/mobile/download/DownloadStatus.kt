/*
 * Six download states, saved by name, so renaming one makes saved entries with that name fail to
 * load.
 */
package com.dortevo.smartyoutubetv2.mobile.download

enum class DownloadStatus { QUEUED, DOWNLOADING, PAUSED, PROCESSING, COMPLETED, FAILED }
