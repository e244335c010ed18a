/*
 * Stand-in for Expo's Android classes, which come only as Gradle sources: the host factory, and
 * lifecycle dispatch to Expo modules, of which none are linked on the JVM.
 */
package expo.modules

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage

object ExpoReactHostFactory {
    fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>) = ReactHost(context, packageList)
}

object ApplicationLifecycleDispatcher {
    fun onApplicationCreate(application: Application) {}

    fun onConfigurationChanged(application: Application, newConfig: Configuration) {}
}

class ReactActivityDelegateWrapper(activity: ReactActivity, isNewArchitectureEnabled: Boolean, delegate: ReactActivityDelegate) :
    ReactActivityDelegate(activity, null)
