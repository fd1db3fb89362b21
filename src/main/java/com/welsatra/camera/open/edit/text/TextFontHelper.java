/*
 * Measures a line's pixel width with a Paint by adding up the advance widths getTextWidths returns
 * for each character and rounding the sum.
 */
package com.welsatra.camera.open.edit.text;

import android.graphics.Paint;

public class TextFontHelper {

    public static int getFontWidth(Paint line_paint, String line) {
        float charWidth[] = new float[line.length()];
        line_paint.getTextWidths(line.toString(), charWidth);

        float total = 0;
        for (float c : charWidth) {
            total += c;
        }
        return Math.round(total);
    }

    /**
     * Adds one rounded space width and the tolerance to the rounded line width. For example, a
     * line of 120.4 px gives 120, a space of 8.6 px gives 9, and tolerance 5 gives 134.
     */
    public static int getFontWidthWithToleranceSpace(Paint line_paint, String line, int tolerance) {
        int total = 0;
        total += getFontWidth(line_paint, line);

        float space[] = new float[1];
        line_paint.getTextWidths(" ", space);
        float space_char_width = 0;
        for (float c : space) {
            space_char_width += c;
        }
        total += Math.round(space_char_width);
        total += tolerance;
        return total;
    }

}
