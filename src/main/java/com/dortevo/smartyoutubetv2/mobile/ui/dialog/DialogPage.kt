/*
 * A back-stack entry holding a page's categories, its title, and the category that opened it.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.dialog

import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.OptionCategory

class DialogPage(val categories: List<OptionCategory>, val title: CharSequence?, val opened: OptionCategory? = null)
