/*
 * Names the two per-row actions KeymapAdapter reports: removing or editing a keymap.
 */
package app.diesel.easykeys.adapter;

public enum KeymapAction {
    REMOVE, EDIT
}
