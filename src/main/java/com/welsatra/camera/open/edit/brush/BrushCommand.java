/*
 * Contract for one drawing step applied to a Canvas, plus its command kinds.
 */
package com.welsatra.camera.open.edit.brush;

import android.content.Context;
import android.graphics.Canvas;

public interface BrushCommand {
    public enum CommandType {
        NONE, PAINT, ERASER, CLEAR
    }

    void doCommand(Context context, Canvas canvas);

}
