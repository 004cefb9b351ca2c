/*
 * Empty class: declares no fields, methods or supertype beyond Object.
 */
package core.parse.model;

public class Item {
}
