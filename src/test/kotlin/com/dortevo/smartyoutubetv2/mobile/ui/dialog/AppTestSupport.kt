package com.dortevo.smartyoutubetv2.mobile.ui.dialog

import android.app.Activity
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.dortevo.smartyoutubetv2.mobile.FavApp
import com.dortevo.smartyoutubetv2.mobile.MobileApplication
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Fresh singletons for each test: presenters and the view manager keep the first test's application otherwise. */
fun resetApp(vararg presenters: Class<*>) {
    presenters.forEach { cls -> cls.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null) }
    FavApp.resetStores()
}

/** The next activity the app asked to start. */
fun startedIntent(): Intent {
    FavApp.settle()
    return shadowOf(ApplicationProvider.getApplicationContext<MobileApplication>()).nextStartedActivity!!
}

/** Builds the activity the app asked to start next. */
fun startedActivity(): Activity {
    val intent = startedIntent()
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(cls, intent).setup().get()
}
