/*
 * The constructor sets key, type and time; one of three setters then serialises a payload into
 * dataJson with one shared Gson, and getData parses it back with the class chosen by type.
 */
package app.diesel.easykeys.data;

import com.google.gson.Gson;

/**
 * A key's stored action. The AppInfo, Contact or Touch of the action is kept as JSON in dataJson
 * and read back by type.
 */
public class Keymap {
    private static final Gson GSON = new Gson();

    public String dataJson;
    public int keyCode;
    public KeymapType type;
    public long time;

    public Keymap(int keyCode, KeymapType type, long time) {
        this.keyCode = keyCode;
        this.type = type;
        this.time = time;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public KeymapType getType() {
        return type;
    }

    /**
     * Types without a payload, such as VOLUME_UP, give null; dataJson must have been written by
     * the setter that matches type.
     */
    public Object getData() {
        switch (type) {
            case APP:
                return GSON.fromJson(dataJson, AppInfo.class);
            case CONTACT:
                return GSON.fromJson(dataJson, Contact.class);
            case SCREEN_TOUCH:
                return GSON.fromJson(dataJson, Touch.class);
            default:
                return null;
        }
    }

    public void setAppInfo(AppInfo appInfo) {
        dataJson = GSON.toJson(appInfo);
    }

    public void setContact(Contact contact) {
        dataJson = GSON.toJson(contact);
    }

    /**
     * Replaces dataJson like the setters above; one payload per keymap.
     */
    public void addTouch(Touch touch) {
        dataJson = GSON.toJson(touch);
    }
}
