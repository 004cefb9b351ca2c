/*
 * Two small enums: app modes and EventBus register or unregister requests.
 */
package app.diesel.easykeys.data

enum class Mode { WORK, SETTINGS }

enum class EventBusManageAction { REGISTER, UNREGISTER }
