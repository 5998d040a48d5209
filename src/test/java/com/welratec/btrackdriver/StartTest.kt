package com.welratec.btrackdriver

import com.welratec.btrackdriver.ui.activation.ActivationActivity
import com.welratec.btrackdriver.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = TestSupport.resetSingletons()

    @Test
    fun freshInstallRoutesToActivation() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        TestSupport.waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(ActivationActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
