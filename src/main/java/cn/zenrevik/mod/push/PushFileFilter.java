/*
 * Directory filter used when cached messages are loaded; it accepts any path whose absolute name
 * ends in "push", which matches the "<id>.push" files that getMsgFile names.
 */
package cn.zenrevik.mod.push;

import java.io.File;
import java.io.FileFilter;

class PushFileFilter implements FileFilter {
    final PushHandler outer;

    PushFileFilter(PushHandler outer) {
        this.outer = outer;
    }

    @Override
    public boolean accept(File pathname) {
        if (pathname.getAbsolutePath().endsWith("push")) {
            return true;
        }
        return false;
    }
}
