/*
 * Declares four fixed feed layout choices as a plain enum, with no other members.
 */
package com.dortevo.smartyoutubetv2.mobile.prefs

enum class FeedLayout { LIST, COMPACT, GRID, CAROUSEL }
