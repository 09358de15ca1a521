/*
 * Checks that HtmlUtil.changeRgbColorFormatFromHtml rewrites CSS rgb(...) colours in HTML to hex
 * whatever their spacing or letter case, and leaves the surrounding markup unchanged.
 */
package com.belsalor.doubtclearingapp.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HtmlUtilTest {

    @Test
    public void answerColoursBecomeHex() {
        // Each channel becomes two lowercase hex digits: 255, 0, 10 gives #ff000a, and
        // rgb(0,255,0) written without spaces gives #00ff00.
        assertEquals("<span style=\"color: #ff000a;\">a</span><b style=\"background: #00ff00\">b</b>",
                HtmlUtil.changeRgbColorFormatFromHtml(
                        "<span style=\"color: rgb(255, 0, 10);\">a</span><b style=\"background: rgb(0,255,0)\">b</b>"));
    }

    @Test
    public void upperAndMixedCaseColoursBecomeHex() {
        // RGB and Rgb must be converted exactly as lowercase rgb is.
        assertEquals("<span style=\"color: #ff000a;\">a</span><b style=\"background: #00ff00\">b</b>",
                HtmlUtil.changeRgbColorFormatFromHtml(
                        "<span style=\"color: RGB(255, 0, 10);\">a</span><b style=\"background: Rgb(0,255,0)\">b</b>"));
    }
}
