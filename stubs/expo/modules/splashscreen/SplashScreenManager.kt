/* Stand-in for Expo's splash screen, which the platform draws; nothing is shown on the JVM. */
package expo.modules.splashscreen

import android.app.Activity

object SplashScreenManager {
    fun registerOnActivity(activity: Activity) {}
}
