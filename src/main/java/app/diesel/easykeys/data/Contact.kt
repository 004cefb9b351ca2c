/*
 * A contact's name and the number a contact keymap dials.
 */
package app.diesel.easykeys.data

data class Contact(val name: String, val phone: String)
