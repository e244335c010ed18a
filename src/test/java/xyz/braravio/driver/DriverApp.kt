/* The start (`mvn -B test -Dtest=DriverApp`): launches MainActivity against the driver API stand-in, prints getStatus. */
package xyz.braravio.driver

import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import driverapi.DriverApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DriverApp {
    @Test
    fun start() {
        // Set before the activity is built, so the app under test sees this server's loopback base
        // when it reads driver.api.
        System.setProperty("driver.api", DriverApiServer().base)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lookup matches getName exactly, and the cast throws if no module, or another type,
        // answers to that name.
        val overlay = (activity.application as ReactApplication).reactHost.getNativeModule("PingPhase7Overlay") as PingPhase7OverlayModule
        // The stub Promise only records how it was settled, so status.value stays null unless
        // getStatus resolves before the print.
        val status = Promise().also { overlay.getStatus(it) }
        println("PingPhase7Overlay.getStatus: ${status.value}")
    }
}
