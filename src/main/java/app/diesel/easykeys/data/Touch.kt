/*
 * A screen point kept in a touch keymap's JSON.
 */
package app.diesel.easykeys.data

data class Touch(val x: Float, val y: Float)
