/*
 * Applies the mobile theme through the base activity's initTheme hook, turns on edge-to-edge
 * drawing before the parent onCreate runs, and reports a non-TV UI.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.base

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import com.dortevo.smartyoutubetv2.common.misc.MotherActivity
import com.dortevo.smartyoutubetv2.mobile.R

/**
 * Base class for mobile activities: applies the mobile theme and edge-to-edge layout
 */
abstract class MobileActivity : MotherActivity() {

    private val themeResId: Int = R.style.Theme_SuperTube_Mobile

    override fun initTheme() {
        setTheme(getThemeResId())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the window is already edge-to-edge while the parent sets
        // up.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
    }

    override fun getThemeResId(): Int {
        return themeResId
    }

    override fun isTvUi(): Boolean {
        return false
    }
}
