/*
 * Hosts the React Native root component "main" and tells PingPhase7OverlayService on every resume
 * and pause whether the app is visible, then asks it to refresh.
 */
package xyz.braravio.driver

import android.os.Build
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager

class MainActivity : ReactActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    // The splash screen manager is registered before super.onCreate runs.
    SplashScreenManager.registerOnActivity(this)
    // Passing null instead of savedInstanceState drops any saved state, so a recreated activity
    // always starts fresh.
    super.onCreate(null)
  }

  override fun onResume() {
    super.onResume()
    PingPhase7OverlayService.setAppVisible(true)
    PingPhase7OverlayService.refreshFromJS()
  }

  override fun onPause() {
    // Visibility is set before super.onPause, so the refresh already sees the app as hidden.
    PingPhase7OverlayService.setAppVisible(false)
    PingPhase7OverlayService.refreshFromJS()
    super.onPause()
  }

  override fun getMainComponentName(): String = "main"

  /**
   * Wraps the default delegate so Expo modules receive activity delegate callbacks; fabricEnabled
   * picks the renderer.
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      ReactActivityDelegateWrapper(
          this,
          true,
          object : DefaultReactActivityDelegate(
              this,
              mainComponentName,
              fabricEnabled
          ){})

  /**
    * On API 30 and below, sends the task to the background when this is the
    * root activity instead of finishing it.
    */
  override fun invokeDefaultOnBackPressed() {
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
          // moveTaskToBack(false) returns false when this activity is not the task root, and then
          // the default back handling runs instead.
          if (!moveTaskToBack(false)) {
              super.invokeDefaultOnBackPressed()
          }
          return
      }
      super.invokeDefaultOnBackPressed()
  }
}
