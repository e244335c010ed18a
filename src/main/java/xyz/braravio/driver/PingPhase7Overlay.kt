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
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONObject

private const val CHANNEL = "ping-phase7-overlay"

private const val NOTIFICATION_ID = 2071

private const val API = "https://api.driverapp.example"

private const val INK = 0xFF122039.toInt()

private const val PRIMARY_BLUE = 0xFF056BF6.toInt()

/** Foreground service that polls for ping offers and, while the app is away, floats the overlay. */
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
    private val poller = Executors.newSingleThreadScheduledExecutor()
    @Volatile private var offer: JSONObject? = null
    private var widgetView: View? = null
    private var cardView: View? = null
    private var soundedOfferId: String? = null
    private var player: MediaPlayer? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "PING_PHASE7_START") {
            val name = getString(R.string.app_name)
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                    NotificationChannel(CHANNEL, name, NotificationManager.IMPORTANCE_LOW))
                Notification.Builder(this, CHANNEL)
            } else {
                Notification.Builder(this)
            }
            startForeground(NOTIFICATION_ID,
                builder.setContentTitle(name).setSmallIcon(R.mipmap.ic_launcher).build())
            if (!running) poller.scheduleWithFixedDelay(::poll, 0, 5, TimeUnit.SECONDS)
            running = true
            instance = this
            redraw()
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        poller.shutdownNow()
        running = false
        instance = null
        redraw()
        player?.release()
        super.onDestroy()
    }

    /** Asks for the pending ping offer; a failed request leaves the overlay as it was. */
    private fun poll() {
        try {
            val base = System.getProperty("driver.api") ?: API
            val request = URL("$base/drivers/${DriverOverlaySession.userId}/ping-offer").openConnection() as HttpURLConnection
            request.setRequestProperty("Authorization", "Bearer ${DriverOverlaySession.token}")
            offer = when (request.responseCode) {
                200 -> JSONObject(request.inputStream.reader().readText())
                204 -> null
                else -> return
            }
            handler.post { redraw() }
        } catch (e: Exception) {
        }
    }

    private fun redraw() {
        val shown = running && !appVisible && Settings.canDrawOverlays(this)
        widgetView = place(widgetView, true.takeIf { shown && DriverOverlaySession.widget }) {
            blueButton("Open") { openApp(null) }
        }
        val card = offer?.takeIf { shown && DriverOverlaySession.quick }
        val id = card?.getString("id")
        cardView = place(cardView, id) {
            if (id != soundedOfferId) {
                soundedOfferId = id
                player?.release()
                player = MediaPlayer.create(this, R.raw.ping_offer)?.apply { start() }
            }
            val open = View.OnClickListener { openApp("ping/$id") }
            LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(Color.WHITE)
                setOnClickListener(open)
                addView(TextView(context).apply {
                    text = card?.getString("title")
                    setTextColor(INK)
                })
                addView(blueButton("View", open))
            }
        }
    }

    private fun blueButton(word: String, onClick: View.OnClickListener) = TextView(this).apply {
        text = word
        setTextColor(Color.WHITE)
        setBackgroundColor(PRIMARY_BLUE)
        setOnClickListener(onClick)
    }

    /** Keeps [view] while its tag is [key], else swaps it for what [make] gives, or for nothing. */
    private fun place(view: View?, key: Any?, make: () -> View): View? {
        val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        if (view != null && view.tag == key) return view
        view?.let { windowManager.removeView(it) }
        return key?.let {
            make().also { made ->
                made.tag = key
                windowManager.addView(made, WindowManager.LayoutParams(WRAP_CONTENT, WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT))
            }
        }
    }

    private fun openApp(navigation: String?) {
        navigation?.let { DriverOverlaySession.pendingNavigation = it }
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
