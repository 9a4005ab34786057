/*
 * Strips the directory and the extension from a file path to leave a bare name.
 */
package app.common;

import java.io.File;

/**
 * 文件路径工具
 */
public class PathUtils {

    /**
     * 文件名去掉目录和扩展名，如 /a/b/video.mp4 得到 video
     */
    public static String getBaseName(String path) {
        String name = new File(path).getName();
        // Only the last dot counts, so archive.tar.gz gives archive.tar, and a name with no dot
        // comes back whole.
        int dot = name.lastIndexOf('.');
        return dot == -1 ? name : name.substring(0, dot);
    }
}
