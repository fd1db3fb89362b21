/*
 * Generates numbered text images for testing. build renders each testList entry into a white
 * RGB_565 bitmap of that size and writes it as a quality-100 JPEG named test_image_<i>.jpg in the
 * test_image folder on external storage. The file index follows the array position, so
 * getFilePath(i) locates the image made from testList[i]. The constructor creates that folder, so
 * it must run before any save.
 */
package com.welsatra.camera.open.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.welsatra.common.android.utils.util.BitmapEx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TestImageBuilder {
    public static class TestImageProperties {
        int width;
        int height;
        /**
         * Starting number for the drawn text; for every entry in testList it equals the entry's
         * array index.
         */
        int seed;

        public TestImageProperties(int width, int height, int index) {
            this.width = width;
            this.height = height;
            this.seed = index;
        }
    }
    /**
     * Index of the 1280x1280 entry, used both as its seed and as its position in testList.
     */
    public static final int ONE_TO_ONE_INDEX = 2;
    public static TestImageProperties[] testList = new TestImageProperties[]{
            new TestImageProperties(1280, 960, 0),
            new TestImageProperties(960, 1280, 1),
            new TestImageProperties(1280, 1280, ONE_TO_ONE_INDEX),
            new TestImageProperties(1280, 720, 3),
            new TestImageProperties(720, 1280, 4),
    };

    /**
     * Resolved once at class load from the external storage root.
     */
    static final String OUTPUT_DIR = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/test_image";

    File dir = new File(OUTPUT_DIR);

    public TestImageBuilder() {
        dir.mkdirs();
    }

    public void build() {
        int i = 0;

        for (TestImageProperties testProperties : testList) {
            Bitmap bm = buildTestBitmap(testProperties);
            buildTestBitmap(getFileName(i++), bm);
        }
    }

    /**
     * For index 3 this gives test_image_3.jpg.
     */
    String getFileName(int index) {
        return String.format("test_image_%d.jpg", index);
    }

    public String getFilePath(int index) {
        return OUTPUT_DIR + "/" + getFileName(index);
    }

    public Bitmap buildTestBitmap(TestImageProperties testProperties) {
        Bitmap bitmap = BitmapEx.createBitmap(testProperties.width, testProperties.height,
                Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.LEFT);

        paint.setTextSize(30);
        // STROKE draws outlined glyphs rather than filled text.
        paint.setStyle(Paint.Style.STROKE);

        StringBuilder strBuilder = new StringBuilder();

        int seed = testProperties.seed;

        int lineCount = 0;

        // line n repeats its number n times
        for (int index = seed; index < seed + 100; index++) {
            lineCount++;
            for (int i = 0; i < lineCount; i++) {
                strBuilder.append(index + " ");
            }
            strBuilder.append("\n");
        }

        String[] lines = strBuilder.toString().split("\n");

        int x = 100;
        int y = 100;
        // Lines start at y 100 and step by 50, so line k sits at 100 + 50(k - 1). The 100th line
        // is at 5050, past every test height, and anything below or beyond the bitmap edge is
        // clipped.
        for (String line : lines) {
            canvas.drawText(line, x, y, paint);
            y += 50;
        }
        return bitmap;
    }

    private void buildTestBitmap(String fileName, Bitmap bitmap) {
        save(bitmap, fileName, Bitmap.CompressFormat.JPEG, 100);
    }

    private void save(Bitmap bitmap, String savePath, Bitmap.CompressFormat compressFormat,
                      int compressPercent) {
        // savePath is a bare file name resolved against dir.
        File file = new File(dir, savePath);
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);
            bitmap.compress(compressFormat, compressPercent, fos);
            fos.flush();
        } catch (Exception e) {
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e1) {
            }
        }
    }
}
