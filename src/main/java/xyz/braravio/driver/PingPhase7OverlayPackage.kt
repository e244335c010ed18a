/* Registers PingPhase7OverlayModule with React Native. */
package xyz.braravio.driver

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext

class PingPhase7OverlayPackage : ReactPackage {
    /**
     * Each call builds a new PingPhase7OverlayModule on the given context, and the stub ReactHost
     * asks once, on first lookup.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext) = listOf(PingPhase7OverlayModule(reactContext))
}
