/*
 * Drives PingPhase7OverlayModule and PingPhase7OverlayService under Robolectric, with an in-memory
 * driver API server behind the driver.api property. Each test clears DriverOverlaySession, points
 * driver.api at a fresh server and sets up MainActivity before anything else. JavaScript calls go
 * through call, which hands back the settled stub Promise so tests read its code or value. An
 * overlay appears only after this order: grant the permission, call start, run the service from
 * the intent the module started, then pause the activity so the app is away.
 */
package xyz.braravio.driver

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import com.facebook.react.bridge.Promise
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import driverapi.DriverApiServer
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PingPhase7OverlayTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java)
    private val app get() = activity.get().application as MainApplication
    private val module get() = app.reactHost.getNativeModule("PingPhase7Overlay") as PingPhase7OverlayModule
    private var service: ServiceController<PingPhase7OverlayService>? = null
    /**
     * Twenty characters passes start, while the nineteen-character token in
     * startRejectsWithoutChangingTheSession is refused with INVALID_SESSION.
     */
    private val token = "t".repeat(20)
    private val userId = "123e4567-e89b-12d3-a456-426614174000"
    private val offer = """{"id": "o1", "title": "Pickup at Main St"}"""
    private val mainActivity get() = ComponentName(app, MainActivity::class.java)

    @Before
    fun launch() {
        // DriverOverlaySession is a shared object that outlives a test, so it is reset to empty
        // token and userId with quick and widget true.
        DriverOverlaySession.clear()
        // A server with no offer posted, so any poll gets 204 unless a test posts one through
        // driverApi(offer).
        driverApi(null)
        activity.setup()
    }

    @After
    fun stopService() {
        // Null when the test never started the overlay, so only a started service is destroyed.
        service?.destroy()
    }

    private fun call(method: PingPhase7OverlayModule.(Promise) -> Unit) = Promise().also { module.method(it) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Read from the shadow window manager, so views added by the service through WindowManager
     * show up here.
     */
    private fun overlayViews() = (shadowOf(app.getSystemService(WindowManager::class.java)) as ShadowWindowManagerImpl).views
        .filter { it.tag != null } // the activity's own window has no tag

    /** Starts the overlay from JavaScript and runs its service as Android would. */
    private fun startOverlay(quick: Boolean = true, widget: Boolean = true) {
        ShadowSettings.setCanDrawOverlays(true)
        assertNull(call { start(token, userId, quick, widget, it) }.code)
        // nextStartedService takes the intent the module's start call queued, and startCommand
        // passes flags 0 and start id 1.
        service = Robolectric.buildService(PingPhase7OverlayService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        // Runs work posted to the main looper, such as adding or removing overlay views.
        idle()
    }

    private fun driverApi(offer: String?) {
        val api = DriverApiServer()
        System.setProperty("driver.api", api.base)
        if (offer == null) return
        val post = URL("${api.base}/drivers/$userId/ping-offer").openConnection() as HttpURLConnection
        post.requestMethod = "POST"
        post.doOutput = true
        post.outputStream.write(offer.toByteArray())
        assertEquals(201, post.responseCode)
    }

    /** Starts the overlay without its widget, and lets the first poll land behind the app. */
    private fun overlayAfterPoll(quick: Boolean): List<View> {
        startOverlay(quick, widget = false)
        // Pausing puts the app in the background, where the overlay may show.
        activity.pause()
        // The poll is a real HTTP request to the loopback server, so about one second of real time
        // passes, with main-looper work drained after each 50 ms.
        repeat(20) { Thread.sleep(50); idle() }
        return overlayViews()
    }

    @Test
    fun appStartsAtTheStableLevelAndGetStatusReportsPermissionAndRunning() {
        // releaseLevel is lateinit, so this also fails if the app never set it.
        assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
        // Equality holds against WritableMap because it is a LinkedHashMap, and map equality
        // compares entries only.
        assertEquals(mapOf("supported" to true, "permission" to false, "running" to false), call { getStatus(it) }.value)
        startOverlay()
        assertEquals(mapOf("supported" to true, "permission" to true, "running" to true), call { getStatus(it) }.value)
    }

    @Test
    fun settingsScreensOpenForThisAppWithAFallback() {
        assertNull(call { openOverlaySettings(it) }.code)
        // The permission screen must target this package and carry the new-task launch flag, since
        // it is started from outside an activity.
        assertEquals("package:xyz.braravio.driver#Intent;action=android.settings.action.MANAGE_OVERLAY_PERMISSION;launchFlags=0x10000000;end",
            shadowOf(app).nextStartedActivity.toUri(0))
        // From here an intent no activity resolves makes startActivity throw, so opening
        // notification settings fails until app details settings is registered as the fallback.
        shadowOf(app).checkActivities(true)
        assertEquals("NOTIFICATION_SETTINGS_UNAVAILABLE", call { openNotificationSettings(it) }.code)
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:xyz.braravio.driver")),
            ResolveInfo().apply { activityInfo = ActivityInfo() })
        assertNull(call { openNotificationSettings(it) }.code)
    }

    @Test
    fun startRejectsWithoutChangingTheSession() {
        assertEquals("INVALID_SESSION", call { start("t".repeat(19), userId, false, false, it) }.code)
        assertEquals("OVERLAY_PERMISSION_REQUIRED", call { start(token, userId, false, false, it) }.code)
        // Neither refusal touched the session, which still holds the values set by clear.
        assertEquals(listOf("", "", true, true), DriverOverlaySession.run { listOf(token, userId, quick, widget) })
    }

    @Test
    fun serviceShowsTheWidgetWhileTheAppIsAwayUntilStop() {
        startOverlay()
        assertEquals(2071, shadowOf(service!!.get()).lastForegroundNotificationId)
        assertEquals("ping-phase7-overlay", shadowOf(service!!.get()).lastForegroundNotification.channelId)
        // No widget while the activity is in the foreground.
        assertTrue(overlayViews().isEmpty())
        activity.pause()
        idle()
        // single fails unless exactly one tagged view was added.
        val widget = overlayViews().single()
        widget.performClick()
        assertEquals(mainActivity, shadowOf(app).nextStartedActivity.component)
        activity.resume()
        idle()
        assertTrue(overlayViews().isEmpty())
        assertNull(call { stop(it) }.code)
        assertEquals("", DriverOverlaySession.token)
        assertEquals(ComponentName(app, PingPhase7OverlayService::class.java), shadowOf(app).nextStoppedService.component)
    }

    @Test
    fun backOnApi30MovesTheTaskToTheBack() {
        // At SDK 30 back keeps the activity alive, while at 35 the default back handling finishes
        // it.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        activity.get().onBackPressed()
        assertFalse(activity.get().isFinishing)
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        activity.get().onBackPressed()
        assertTrue(activity.get().isFinishing)
    }

    @Test
    fun pingOfferShowsACardWhoseTapHandsTheOfferToJavaScript() {
        driverApi(offer)
        // Duration 200 ms and no preparation delay, so the shadow player can prepare and reach
        // STARTED.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        val card = overlayAfterPoll(quick = true).single()
        // Reads the private field player by name, so renaming that field breaks this test.
        val player = ReflectionHelpers.getField<android.media.MediaPlayer>(service!!.get(), "player")
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)
        card.performClick()
        assertEquals("ping/o1", call { consumeNavigation(it) }.value)
        // The first call returns the pending navigation and clears it, so the second gets an empty
        // string.
        assertEquals("", call { consumeNavigation(it) }.value)
        assertEquals(mainActivity, shadowOf(app).nextStartedActivity.component)
    }

    @Test
    fun noCardWhenQuickIsOff() {
        driverApi(offer)
        assertTrue(overlayAfterPoll(quick = false).isEmpty())
    }
}
