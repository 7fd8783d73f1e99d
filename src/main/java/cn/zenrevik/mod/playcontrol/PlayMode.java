/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package cn.zenrevik.mod.playcontrol;

public class PlayMode {
}
