package cn.zenrevik.base.util;

/**
 * State the lock screen reports for crash handling: whether it is showing and whether the system
 * warned of low memory while it was.
 */
public class KwExceptionHandler {
    public static boolean lockScreenVisible = false;
    public static boolean lowMemory = false;
}
