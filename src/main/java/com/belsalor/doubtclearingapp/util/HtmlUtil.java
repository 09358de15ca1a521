package com.belsalor.doubtclearingapp.util;

public class HtmlUtil {

    /**
     * Rewrites each rgb(r, g, b), in any letter case, as #rrggbb, one occurrence per loop pass. For
     * example, "rgb(255, 0, 10)" or "RGB(255, 0, 10)" becomes "#ff000a".
     */
    public static String changeRgbColorFormatFromHtml(String inputHtml) {
        while (inputHtml.toLowerCase().contains("rgb(")) {
            String[] parts = inputHtml.split("(?i)rgb\\(");
            int index = parts[1].indexOf(")");
            String rgbValues = parts[1].substring(0, index);
            // parts[1] keeps only the text after the closing bracket.
            parts[1] = parts[1].substring(index+1);
            String[] splitRgb = rgbValues.split(",");
            int r = Integer.parseInt(splitRgb[0].trim());
            int g = Integer.parseInt(splitRgb[1].trim());
            int b = Integer.parseInt(splitRgb[2].trim());

            String rHex = Integer.toHexString(r);
            String gHex = Integer.toHexString(g);
            String bHex = Integer.toHexString(b);

            // Pad single-digit hex to two digits. For example, 10 gives "a", which is padded to
            // "0a".
            rHex = rHex.length() == 1 ? "0" + rHex : rHex;
            gHex = gHex.length() == 1 ? "0" + gHex : gHex;
            bHex = bHex.length() == 1 ? "0" + bHex : bHex;

            inputHtml = parts[0] + "#" + rHex + gHex + bHex;
            // re-insert the "rgb(" prefix before every remaining, not yet converted part
            for(int i = 1; i < parts.length; i++) {
                if (i > 1) {
                    inputHtml += "rgb(";
                }
                inputHtml += parts[i];
            }
        }
        return inputHtml;
    }
}
