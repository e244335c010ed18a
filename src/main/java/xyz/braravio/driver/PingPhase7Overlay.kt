/*
 * File-private constants: a notification channel, its notification id, an endpoint and two colour
 * integers.
 */
package xyz.braravio.driver

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.TextView

private const val CHANNEL = "ping-phase7-overlay"

private const val CHANNEL_NOTIFICATION = 2071

private const val API = "https://api.driverapp.example"

private const val INK = 0xFF122039L.toInt()

private const val PRIMARY_BLUE = 0xFF056BF6L.toInt()

/**
 * Foreground service that, while the app is not in front, floats the overlay widget over other
 * apps; a tap on it brings MainActivity back.
 */
class PingPhase7OverlayService : Service() {
    companion object {
        @Volatile var running = false
        @Volatile private var appVisible = false
        @Volatile private var instance: PingPhase7OverlayService? = null

        fun setAppVisible(visible: Boolean) {
            appVisible = visible
        }

        fun refreshFromJS() {
            instance?.run { handler.post { redraw() } }
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    private var widgetView: View? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "PING_PHASE7_START") {
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                    NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
                Notification.Builder(this, CHANNEL)
            } else {
                @Suppress("DEPRECATION") Notification.Builder(this)
            }
            startForeground(CHANNEL_NOTIFICATION,
                builder.setContentTitle(getString(R.string.app_name)).setSmallIcon(R.mipmap.ic_launcher).build())
            running = true
            instance = this
            redraw()
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        running = false
        instance = null
        redraw()
        super.onDestroy()
    }

    private fun redraw() {
        val shown = running && !appVisible && Settings.canDrawOverlays(this)
        widgetView = place(widgetView, shown && DriverOverlaySession.widget) {
            TextView(this).apply {
                text = "Open"
                setTextColor(Color.WHITE)
                setBackgroundColor(PRIMARY_BLUE)
                setPadding(24, 16, 24, 16)
                setOnClickListener { openApp() }
            }
        }
    }

    /** Adds the view that [wanted] asks for, or removes the one that no longer applies. */
    private fun place(view: View?, wanted: Boolean, make: () -> View): View? {
        val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        if (!wanted) {
            view?.let { windowManager.removeView(it) }
            return null
        }
        return view ?: make().also {
            windowManager.addView(it, WindowManager.LayoutParams(WRAP_CONTENT, WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT))
        }
    }

    private fun openApp() {
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
