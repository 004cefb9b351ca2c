/*
 * Each of the nine actions a stored key can trigger.
 */
package app.diesel.easykeys.data

enum class KeymapType {
    APP, CONTACT, VOLUME_UP, VOLUME_DOWN, SCREEN_TOUCH, BUTTON_BACK, BUTTON_HOME, SCREENSHOT, SPLITSCREEN
}
