/*
 * Loads every shape of one raw XML resource into a map keyed by name. run() opens the resource and
 * streams it through an XmlPullParser. Each shape start tag creates a ShapeItem, every path inside
 * it adds the commands that parsePathData splits out of its d attribute, and the end tag stores
 * the shape. Any failure is logged and ends parsing, and the shapes stored so far stay available.
 */
package com.welsatra.camera.open.crop.resource;

import android.content.Context;
import android.util.Xml;

import com.welsatra.camera.open.crop.resource.PathItem.PathType;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.naver.android.commons.lang.LogObject;

/**
 * Parses the raw shape resource, an XML list of shapes:
 * {@code <shapes><shape name="..." width="100" height="100"><path d="M 0,0 L 100,0 C ... Z"/></shape></shapes>}.
 * A path's d holds absolute commands M, L, Q, C and Z, each followed by its points.
 */
public class ShapeResourceParserImpl implements ShapeResourceParser {
    private static final LogObject LOG = new LogObject("ShapeResourceParser");

    private final Context context;
    private final int resId;
    /**
     * Filled by run() and read by lookups with no locking, so lookups need run() to have finished
     * first.
     */
    private final Map<String, ShapeItem> shapeMap = new HashMap<String, ShapeItem>();

    public ShapeResourceParserImpl(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    @Override
    public void run() {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(resId);
            parse(in);
        } catch (Exception e) {
            LOG.warn(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    void parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        ShapeItem current = null;
        // Only shape and path tags are examined; the root and any other tags are passed over.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if ("shape".equals(parser.getName())) {
                    // width and height must be present integers; a missing one makes parseInt
                    // throw and stops parsing.
                    current = new ShapeItem(parser.getAttributeValue(null, "name"),
                            Integer.parseInt(parser.getAttributeValue(null, "width")),
                            Integer.parseInt(parser.getAttributeValue(null, "height")),
                            new ArrayList<PathItem>(), false);
                } else if ("path".equals(parser.getName()) && current != null) {
                    current.pathList.addAll(parsePathData(parser.getAttributeValue(null, "d")));
                }
            } else if (event == XmlPullParser.END_TAG && "shape".equals(parser.getName()) && current != null) {
                // A later shape with the same name replaces the earlier one.
                shapeMap.put(current.name, current);
                current = null;
            }
        }
    }

    static List<PathItem> parsePathData(String d) {
        List<PathItem> result = new ArrayList<PathItem>();
        // Splits on whitespace and commas, and also between a letter and a number in either order.
        // For example, M0,0L100,0 becomes M, 0, 0, L, 100, 0.
        String[] tokens = d.trim().split("[\\s,]+|(?<=[A-Za-z])(?=[-\\d.])|(?<=[\\d.])(?=[A-Za-z])");
        int i = 0;
        while (i < tokens.length) {
            // A leading comma leaves an empty first token, which is skipped.
            if (tokens[i].isEmpty()) {
                i++;
                continue;
            }
            // Upper-casing makes lower-case letters read as the same absolute commands. An unknown
            // letter, or a number where a letter is expected, makes valueOf throw.
            PathType type = PathType.valueOf(tokens[i++].toUpperCase());
            List<PointItem> points = new ArrayList<PointItem>();
            for (int n = 0; n < type.pointCount; n++) {
                // Points are read in pairs; too few numbers throw ArrayIndexOutOfBoundsException,
                // which ends the parse in run().
                points.add(new PointItem(Float.parseFloat(tokens[i]), Float.parseFloat(tokens[i + 1])));
                i += 2;
            }
            result.add(new PathItem(type, points));
        }
        return result;
    }

    @Override
    public ShapeItem getShapeItemByName(String name) {
        return shapeMap.get(name);
    }
}
