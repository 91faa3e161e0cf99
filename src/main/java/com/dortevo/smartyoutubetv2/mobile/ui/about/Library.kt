package com.dortevo.smartyoutubetv2.mobile.ui.about

/**
 * One library entry for the about section: display name, license text and url.
 */
class Library(val name: String, val license: String, val url: String)
