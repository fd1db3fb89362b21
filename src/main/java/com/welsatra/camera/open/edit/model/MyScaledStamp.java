/*
 * Pairs a stamp name with a scale factor that defaults to 1.
 */
package com.welsatra.camera.open.edit.model;

public class MyScaledStamp {
    public final String name;
    public final float scale;

    // 스케일을 지정한다.
    public MyScaledStamp(String name, float scale) {
        this.name = name;
        this.scale = scale;
    }

    // 스케일을 안정한다.
    public MyScaledStamp(String name) {
        this.name = name;
        this.scale = 1;
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof MyScaledStamp)) {
            return false;
        }

        MyScaledStamp other = (MyScaledStamp)o;

        if(!name.equals(other.name)) {
            return false;
        }

        return true;
    }

}
