/*
 * Describes a split of the frame into sections. Each section is a polygon whose points are in unit
 * coordinates, scaled so that (0,0) maps to the path origin and (1,1) to (w,h). buildPath scales a
 * section's points, closes the polygon and can rotate it for the device orientation.
 * mergedSections stays null when the one-argument constructor is used.
 */
package com.welsatra.camera.open.shooting.model;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 區塊的組合
 */
public class SectionLayout {
    public Section[] sections;
    public Section[] mergedSections;

    public SectionLayout(Section[] sections, Section[] mergedSections) {
        this.sections = sections;
        this.mergedSections = mergedSections;
    }

    public SectionLayout(Section[] sections) {
        this.sections = sections;
    }

    public boolean isSingleSection() {
        // A layout with zero sections also counts as single.
        return sections.length <= 1;
    }

    public static class UnitPoint {
        public float x, y;

        public UnitPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
        public static UnitPoint LT = new UnitPoint(0f, 0f);
        public static UnitPoint LB = new UnitPoint(0f, 1f);
        public static UnitPoint RT = new UnitPoint(1f, 0f);
        public static UnitPoint RB = new UnitPoint(1f, 1f);
        public static UnitPoint MT = new UnitPoint(0.5f, 0f);
        public static UnitPoint MB = new UnitPoint(0.5f, 1f);
        public static UnitPoint ML = new UnitPoint(0f, 0.5f);
        public static UnitPoint MR = new UnitPoint(1f, 0.5f);
        public static UnitPoint CENTER = new UnitPoint(0.5f, 0.5f);
    }

    public static class Section {
        public UnitPoint[] points;


        public Section(UnitPoint[] points) {
            this.points = points;
        }

        /**
         * Same as calling buildPath with PORTRAIT_0.
         */
        public Path buildPath(float w, float h) {
            return buildPath(w, h, Orientation.PORTRAIT_0);
        }

        public Path buildPath(float w, float h, Orientation orientation) {
            Path p = new Path();
            p.moveTo(points[0].x * w, points[0].y * h);//第一個點
            for (int i = 1; i < points.length; i++) {
                p.lineTo(points[i].x * w, points[i].y * h);
            }
            p.close();
            // Rotates about the origin, then shifts the rotated (0,0)-(w,h) frame so its
            // top-left corner lands back at the origin.
            if (orientation.degree != 0) {
                Matrix m = new Matrix();
                m.postRotate(orientation.degree, 0, 0);
                RectF bounds = new RectF(0, 0, w, h);
                // Example: with w=100 and h=200, a 90-degree rotation maps the frame to x in
                // -200..0 and y in 0..100. The path is then shifted right by 200 and ends up in a
                // 200x100 frame.
                m.mapRect(bounds);
                m.postTranslate(-bounds.left, -bounds.top);
                p.transform(m);
            }
            return p;
        }

    }
}
