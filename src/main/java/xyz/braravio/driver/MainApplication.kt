/*
 * Builds the React host from the autolinked packages plus the overlay package, then starts React
 * Native and Expo lifecycle dispatch when the app is created.
 */
package xyz.braravio.driver

import android.app.Application
import android.content.res.Configuration
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory

class MainApplication : Application(), ReactApplication {

  /**
   * Because of lazy, the host and its package list are only built on first access.
   */
  override val reactHost: ReactHost by lazy {
    // The overlay module is registered manually next to the autolinked packages.
    ExpoReactHostFactory.getDefaultReactHost(
      context = applicationContext,
      packageList =
        PackageList(this).packages.apply {
          add(PingPhase7OverlayPackage())
        },
    )
  }

  override fun onCreate() {
    super.onCreate()
    // "stable".uppercase() gives "STABLE", which valueOf resolves; if the name were missing from
    // the enum, the catch falls back to the same STABLE value.
    DefaultNewArchitectureEntryPoint.releaseLevel = try {
      ReleaseLevel.valueOf("stable".uppercase())
    } catch (e: IllegalArgumentException) {
      ReleaseLevel.STABLE
    }
    // The release level is set before loadReactNative, so React Native loads with it.
    loadReactNative(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Forwards configuration changes to Expo modules after the platform has handled them.
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
