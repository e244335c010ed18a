/* Stand-in for React Native's host classes: packages, the host of their modules, the runtime's start. */
package com.facebook.react

import android.app.Application
import android.content.Context
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

interface ReactApplication {
    val reactHost: ReactHost
}

interface ReactPackage {
    fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
}

class PackageList(application: Application) {
    val packages = ArrayList<ReactPackage>()
}

/** Keeps the package list and gives JavaScript a native module by its name. */
class ReactHost(context: Context, packages: List<ReactPackage>) {
    private val modules by lazy { packages.flatMap { it.createNativeModules(ReactApplicationContext(context)) } }

    fun getNativeModule(name: String): NativeModule? = modules.firstOrNull { it.getName() == name }
}

/** Would load the native runtime (Hermes, JSI), which no JVM loads. */
object ReactNativeApplicationEntryPoint {
    fun loadReactNative(context: Context) {}
}

open class ReactActivityDelegate
