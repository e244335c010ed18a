package xyz.braravio.driver

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.Settings
import com.facebook.react.bridge.Promise
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PingPhase7OverlayTest {
    private lateinit var activity: ActivityController<MainActivity>
    private lateinit var app: MainApplication
    private lateinit var module: PingPhase7OverlayModule
    private var service: ServiceController<PingPhase7OverlayService>? = null
    private val token = "t".repeat(20)
    private val userId = "123e4567-e89b-12d3-a456-426614174000"

    @Before
    fun launch() {
        DriverOverlaySession.clear()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        app = activity.get().application as MainApplication
        module = app.reactHost.getNativeModule("PingPhase7Overlay") as PingPhase7OverlayModule
    }

    @After
    fun stopService() {
        service?.destroy()
    }

    private fun call(method: PingPhase7OverlayModule.(Promise) -> Unit) = Promise().also { module.method(it) }

    /** Starts the overlay from JavaScript and runs the service that it asks for, as Android would. */
    private fun startOverlay(quick: Boolean = true, widget: Boolean = true) {
        ShadowSettings.setCanDrawOverlays(true)
        assertNull(call { start(token, userId, quick, widget, it) }.code)
        service = Robolectric.buildService(PingPhase7OverlayService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun overlayViews() = (shadowOf(app.getSystemService(android.view.WindowManager::class.java)) as ShadowWindowManagerImpl).views

    @Test
    fun appStartRegistersTheModuleAtStableLevel() {
        assertEquals("PingPhase7Overlay", module.getName())
        assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
    }

    @Test
    fun getStatusReportsPermissionAndRunning() {
        assertEquals(mapOf("supported" to true, "permission" to false, "running" to false), call { getStatus(it) }.value)
        startOverlay()
        assertEquals(mapOf("supported" to true, "permission" to true, "running" to true), call { getStatus(it) }.value)
    }

    @Test
    fun openOverlaySettingsStartsThePermissionScreenForThisApp() {
        assertNull(call { openOverlaySettings(it) }.code)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.action)
        assertEquals(Uri.parse("package:xyz.braravio.driver"), intent.data)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun openNotificationSettingsFallsBackToAppDetailsThenRejects() {
        shadowOf(app).checkActivities(true)
        assertEquals("NOTIFICATION_SETTINGS_UNAVAILABLE", call { openNotificationSettings(it) }.code)
        val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:xyz.braravio.driver"))
        shadowOf(app.packageManager).addResolveInfoForIntent(details,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "android"; name = "Details" } })
        assertNull(call { openNotificationSettings(it) }.code)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun startRejectsWithoutChangingTheSession() {
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals("INVALID_SESSION", call { start("t".repeat(19), userId, false, false, it) }.code)
        ShadowSettings.setCanDrawOverlays(false)
        assertEquals("OVERLAY_PERMISSION_REQUIRED", call { start(token, userId, false, false, it) }.code)
        assertEquals(listOf("", "", true, true), DriverOverlaySession.run { listOf(token, userId, quick, widget) })
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun startStoresTheSessionAndStopClearsIt() {
        ShadowSettings.setCanDrawOverlays(true)
        assertNull(call { start(token, userId, false, true, it) }.code)
        assertEquals(listOf(token, userId, false, true), DriverOverlaySession.run { listOf(token, userId, quick, widget) })
        assertEquals("PING_PHASE7_START", shadowOf(app).nextStartedService.action)
        assertNull(call { stop(it) }.code)
        assertEquals("", DriverOverlaySession.token)
        assertEquals(ComponentName(app, PingPhase7OverlayService::class.java), shadowOf(app).nextStoppedService.component)
    }

    @Test
    fun consumeNavigationHandsAValueOnce() {
        DriverOverlaySession.pendingNavigation = "ping/7"
        assertEquals("ping/7", call { consumeNavigation(it) }.value)
        assertEquals("", call { consumeNavigation(it) }.value)
    }

    @Test
    fun serviceShowsTheWidgetWhileTheAppIsAwayAndATapOpensIt() {
        startOverlay()
        val shadow = shadowOf(service!!.get())
        assertEquals(2071, shadow.lastForegroundNotificationId)
        assertEquals("ping-phase7-overlay", shadow.lastForegroundNotification.channelId)
        val before = overlayViews().toList()
        activity.pause()
        shadowOf(Looper.getMainLooper()).idle()
        val widget = (overlayViews() - before).single()
        widget.performClick()
        assertEquals(ComponentName(app, MainActivity::class.java), shadowOf(app).nextStartedActivity.component)
        activity.resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(widget in overlayViews())
    }

    @Test
    fun backOnApi30MovesTheTaskToTheBack() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        try {
            activity.get().onBackPressed()
            assertFalse(activity.get().isFinishing)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        activity.get().onBackPressed()
        assertTrue(activity.get().isFinishing)
    }
}
