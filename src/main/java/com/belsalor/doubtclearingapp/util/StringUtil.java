package com.belsalor.doubtclearingapp.util;

import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class StringUtil {

    public static String getFileNameFromUri(Uri uri) {
        return getFileNameFromPath(uri.getPath());
    }

    /**
     * Returns the text after the last '/'. For example, "/docs/a/notes.pdf" gives "notes.pdf".
     * Without a slash, the input is returned as is.
     */
    public static String getFileNameFromPath(String filePath) {
        int index = filePath.lastIndexOf('/');
        if (index != -1) {
            filePath = filePath.substring(index + 1);
        }
        return filePath;
    }

    /**
     * Replaces only the text after the last dot: "notes.v2.txt" with "pdf" gives "notes.v2.pdf".
     * Names without a dot are returned unchanged, with no extension added.
     */
    public static String changeFileExtension(String fileName, String newExtension) {
        int lastDotIndex = fileName.lastIndexOf('.');
        if (lastDotIndex != -1) {
            String baseName = fileName.substring(0, lastDotIndex);
            return baseName+"."+newExtension;
        }
        return fileName;
    }

    /**
     * Takes the initials of the first two non-empty words; for example, "blue  sky team" gives
     * "bs". Otherwise it takes the first two characters of the trimmed name (all of it when shorter).
     * Null gives "".
     */
    public static String getProfileShortName(String name) {
        String shortName = "";
        if(name == null)
            return  shortName;
        name = name.trim();
        if(name.contains(" ")) {
            String []splits = name.split(" ");
            for (String split : splits) {
                if(split.trim().length() > 0)
                    shortName += split.charAt(0);
                if(shortName.length() == 2)
                    break;
            }
            if(shortName.length() == 2)
                return shortName;
        }
        return name.substring(0, Math.min(2, name.length()));
    }

    public static Spanned parseHtml(String htmlText) {
        //changing RGB color format to HEX format
        htmlText = HtmlUtil.changeRgbColorFormatFromHtml(htmlText);
        // FROM_HTML_MODE_LEGACY needs API 24 (N), so older devices use the single-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY);
        }else {
            return Html.fromHtml(htmlText);
        }
    }
}
