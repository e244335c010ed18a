/*
 * Process-wide volatile overlay session fields; clear() restores the empty strings and true flags
 * they start with.
 */
package xyz.braravio.driver

object DriverOverlaySession {
    @Volatile var token: String = ""
    @Volatile var userId: String = ""
    @Volatile var quick: Boolean = true
    @Volatile var widget: Boolean = true
    @Volatile var pendingNavigation: String = ""

    fun clear() {
        token = ""
        userId = ""
        quick = true
        widget = true
        pendingNavigation = ""
    }
}
