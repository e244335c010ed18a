/*
 * Gives JavaScript the overlay controls: permission status, settings shortcuts, and starting or
 * stopping PingPhase7OverlayService. start checks the session, stores it in DriverOverlaySession
 * and then launches the service. stop clears that state before stopping it, and both call
 * refreshFromJS afterwards. consumeNavigation hands JavaScript any pending navigation string once.
 */
package xyz.braravio.driver

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class PingPhase7OverlayModule(private val ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {
    /**
     * JavaScript looks the module up under this name.
     */
    override fun getName() = "PingPhase7Overlay"

    @ReactMethod
    fun getStatus(promise: Promise) {
        val out = Arguments.createMap()
        // Always true here.
        out.putBoolean("supported", true)
        out.putBoolean("permission", Settings.canDrawOverlays(ctx))
        out.putBoolean("running", PingPhase7OverlayService.running)
        promise.resolve(out)
    }

    @ReactMethod
    fun openOverlaySettings(promise: Promise) {
        try {
            // The package: URI opens the screen for this app only. NEW_TASK is needed because ctx
            // is not an activity.
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + ctx.packageName)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ctx.startActivity(intent)
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("OVERLAY_SETTINGS_UNAVAILABLE", e)
        }
    }

    @ReactMethod
    fun openNotificationSettings(promise: Promise) {
        try {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, ctx.packageName)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ctx.startActivity(intent)
            promise.resolve(null)
        } catch (e: Exception) {
            // If the notification settings screen cannot start, the app details screen is tried,
            // and the promise is rejected only when both fail.
            try {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + ctx.packageName)).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                ctx.startActivity(intent)
                promise.resolve(null)
            } catch (e2: Exception) {
                promise.reject("NOTIFICATION_SETTINGS_UNAVAILABLE", e2)
            }
        }
    }

    @ReactMethod
    fun start(token: String, userId: String, quick: Boolean, widget: Boolean, promise: Promise) {
        // userId must be exactly 36 hex digits or hyphens, and token must have at least 20
        // characters, so a 19-character token is rejected.
        if (!Regex("^[0-9a-fA-F-]{36}$").matches(userId) || token.length < 20) {
            promise.reject("INVALID_SESSION", "Authenticated driver session required")
            return
        }
        // Both checks run before any state is written, so a rejection leaves the session
        // unchanged.
        if (!Settings.canDrawOverlays(ctx)) {
            promise.reject("OVERLAY_PERMISSION_REQUIRED", "Allow display over other apps first")
            return
        }
        // The session is stored before the service is started, so the values are in place when it
        // runs.
        DriverOverlaySession.token = token
        DriverOverlaySession.userId = userId
        DriverOverlaySession.quick = quick
        DriverOverlaySession.widget = widget
        try {
            val intent = Intent(ctx, PingPhase7OverlayService::class.java).setAction("PING_PHASE7_START")
            // From API 26, startForegroundService is used instead of startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ctx.startForegroundService(intent) else ctx.startService(intent)
            PingPhase7OverlayService.refreshFromJS()
            promise.resolve(null)
        } catch (e: Exception) {
            // On failure the stored token and user id are wiped again.
            DriverOverlaySession.clear()
            promise.reject("OVERLAY_SERVICE_UNAVAILABLE", e)
        }
    }

    @ReactMethod
    fun consumeNavigation(promise: Promise) {
        // Reading and then resetting means a second call returns an empty string until a new value
        // is set.
        val value = DriverOverlaySession.pendingNavigation
        DriverOverlaySession.pendingNavigation = ""
        promise.resolve(value)
    }

    @ReactMethod
    fun stop(promise: Promise) {
        try {
            // The session is cleared before stopService is called.
            DriverOverlaySession.clear()
            ctx.stopService(Intent(ctx, PingPhase7OverlayService::class.java))
            PingPhase7OverlayService.refreshFromJS()
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("OVERLAY_STOP_FAILED", e)
        }
    }
}
