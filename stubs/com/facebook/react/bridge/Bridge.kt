/* Stand-in for React Native's bridge: native modules, their context, and what JavaScript receives. */
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

class ReactApplicationContext(base: Context) : ContextWrapper(base)

interface NativeModule {
    fun getName(): String
}

abstract class ReactContextBaseJavaModule(reactContext: ReactApplicationContext) : NativeModule

annotation class ReactMethod

/** Records how a call was settled, as JavaScript would receive it. */
class Promise {
    var value: Any? = null
    var code: String? = null
    var message: String? = null
    var cause: Throwable? = null

    fun resolve(value: Any?) {
        this.value = value
    }

    fun reject(code: String, message: String) {
        this.code = code
        this.message = message
    }

    fun reject(code: String, cause: Throwable) {
        this.code = code
        this.cause = cause
    }
}

class WritableMap : LinkedHashMap<String, Any?>() {
    fun putBoolean(key: String, value: Boolean) {
        put(key, value)
    }
}

object Arguments {
    fun createMap() = WritableMap()
}
