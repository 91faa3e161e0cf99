package com.dortevo.smartyoutubetv2.mobile.update

import androidx.core.content.FileProvider

/**
 * Exposes downloaded APKs in cacheDir to the package installer. All the
 * behaviour comes from AndroidX.
 */
class UpdateFileProvider : FileProvider()
