package app.diesel.easykeys.data

/**
 * Posted on EventBus between the activities and InterceptService.
 */
class MessageEvent(val type: EventType, val data: Any?)

/**
 * KEY_EVENT stays fourth: MainActivity reads ordinal 3 as the captured key's code.
 */
enum class EventType {
    TOUCH, BACK, HOME, KEY_EVENT, SCREENSHOT, SPLITSCREEN, KEY_DIALOG, KEY_DIALOG_CLOSED, ACTIVITY_PAUSE, ACTIVITY_RESUME
}
