/*
 * Two process-wide mutable static values, one text and one number, with empty and zero defaults.
 */
package cn.zenrevik.mod.push;

public class Config {
    public static String textValue = "";
    public static int numberValue = 0;
}
