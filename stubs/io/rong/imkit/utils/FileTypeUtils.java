/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.utils;

import io.rong.imkit.R;

import java.util.Locale;

public class FileTypeUtils {

    /** The icon for a file, by the kind its extension names. */
    public static int fileTypeImageId(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
        switch (extension) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                return R.drawable.rc_file_icon_picture;
            case "doc": case "docx": case "txt": case "pdf": case "xls": case "xlsx": case "ppt": case "pptx":
                return R.drawable.rc_file_icon_document;
            case "mp3": case "wav": case "amr": case "aac": case "mp4": case "avi": case "mov": case "3gp":
                return R.drawable.rc_file_icon_media;
            case "zip": case "rar": case "7z": case "gz": case "tar": case "apk":
                return R.drawable.rc_file_icon_archive;
            default:
                return R.drawable.rc_file_icon_else;
        }
    }
}
