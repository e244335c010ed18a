/*
 * The app's start under Robolectric (`mvn -B test -Dtest=DriverApp`): launches MainActivity as
 * Android does, looks PingPhase7Overlay up as JavaScript does, and prints what getStatus resolves.
 */
package xyz.braravio.driver

import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DriverApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val overlay = (activity.application as ReactApplication).reactHost.getNativeModule("PingPhase7Overlay")
        val status = Promise().also { (overlay as PingPhase7OverlayModule).getStatus(it) }
        println("PingPhase7Overlay.getStatus: ${status.value}")
    }
}
