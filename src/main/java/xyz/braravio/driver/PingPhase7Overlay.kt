/*
 * File-private constants: a notification channel, its notification id, an endpoint and two colour
 * integers.
 */
package xyz.braravio.driver

private const val CHANNEL = "ping-phase7-overlay"

private const val CHANNEL_NOTIFICATION = 2071

private const val API = "https://api.driverapp.example"

private const val INK = 0xFF122039L.toInt()

private const val PRIMARY_BLUE = 0xFF056BF6L.toInt()
