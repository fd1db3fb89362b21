/*
 * Builds the list of collage layouts from a raw JSON resource parsed with Gson. Each JSON layout
 * becomes a GRID CollageLayoutModel whose frames are polygons over shared UnitPoint objects; a
 * point is either a plain coordinate, a position along a vector, or the crossing of two vectors,
 * and frames and move buttons that name the same id get the same object. The conversion steps run
 * in a fixed order because each one looks up points or vectors by id in the maps that the earlier
 * steps filled. buildFromJson puts a FREE layout at index 0 ahead of the parsed ones, and
 * buildFromJsonWithCache keeps that list in a static field and resets each model on every call.
 */
package com.welsatra.camera.open.edit.collage.controller;

import android.content.Context;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutModel;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutType;
import com.welsatra.camera.open.edit.collage.model.CollageMoveButton;
import com.welsatra.camera.open.edit.collage.model.CollagePhotoFrameModel;
import com.welsatra.camera.open.edit.collage.model.SimpleUnitPoint;
import com.welsatra.camera.open.edit.collage.model.UnitPoint;
import com.welsatra.camera.open.edit.collage.model.UnitPointOnTwoVector;
import com.welsatra.camera.open.edit.collage.model.UnitPointOnVector;
import com.welsatra.camera.open.edit.collage.model.UnitVector;
import com.welsatra.camera.open.edit.collage.model.json.JsonCollageLayout;
import com.welsatra.camera.open.edit.collage.model.json.JsonCollageLayoutContainer;
import com.welsatra.camera.open.edit.collage.model.json.JsonFrame;
import com.welsatra.camera.open.edit.collage.model.json.JsonMoveButton;
import com.welsatra.camera.open.edit.collage.model.json.JsonPoint;
import com.welsatra.camera.open.edit.collage.model.json.JsonVector;
import com.welsatra.common.android.image.HandyProfiler;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class CollageLayoutModelBuilder {
    public static final LogObject LOG = new LogObject("collage");

    /**
     * Static, so every builder instance shares it; it is built on the first call and reused after
     * that.
     */
    private static ArrayList<CollageLayoutModel> cachedList = null;
    public ArrayList<CollageLayoutModel> buildFromJsonWithCache(Context context) {
        if (cachedList == null) {
            cachedList = buildFromJson(context);
        }

        // Callers receive the same model objects on every call, so reset is run on each one before
        // the list is returned.
        for (CollageLayoutModel model : cachedList) {
            model.reset();
        }
        return cachedList;
    }

    /**
     * do not close the stream. this method will close stream.
     */
    JsonCollageLayoutContainer parseUsingGson(Reader reader) {
        Gson gson = new Gson();
        try {
            // The reader is closed in finally whether parsing succeeds or throws; a failure to
            // close is only logged.
            return gson.fromJson(reader, JsonCollageLayoutContainer.class);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                LOG.warn(e);
            }
        }
    }

    /**
     * Only delegates to the Gson parser.
     */
    JsonCollageLayoutContainer parseSDKIndependently(Reader reader) {
        return parseUsingGson(reader);
    }

    public ArrayList<CollageLayoutModel> buildFromJson(Context context) {
        HandyProfiler profiler = new HandyProfiler(LOG);

        // The raw resource stream is closed through the reader inside parseUsingGson.
        InputStream inputStream = context.getResources().openRawResource(R.raw.collage_layout_list);
        JsonCollageLayoutContainer jsonModel = parseSDKIndependently(new InputStreamReader(inputStream));
        ArrayList<CollageLayoutModel> layoutList = convertCollageLayoutModelList(jsonModel);
        // Because FREE is inserted at index 0, the parsed layouts start at index 1.
        layoutList.add(0, new CollageLayoutModel(CollageLayoutType.FREE, "free"));

        if (AppConfig.isDebug()) {
            profiler.tockWithInfo("CollageLayoutModelBuilder.makeFromJson");
        }

        return layoutList;
    }

    private ArrayList<CollageLayoutModel> convertCollageLayoutModelList(JsonCollageLayoutContainer jsonModel) {
        ArrayList<CollageLayoutModel> layoutList = new ArrayList<CollageLayoutModel>();
        for (JsonCollageLayout jsonLayout : jsonModel.layoutList) {
            CollageLayoutModel model = new CollageLayoutModel(CollageLayoutType.GRID, jsonLayout.id);
            ArrayList<CollagePhotoFrameModel> frameList = new ArrayList<CollagePhotoFrameModel>();
            ArrayList<CollageMoveButton> buttonList = new ArrayList<CollageMoveButton>();

            HashMap<String, UnitPoint> pointMap = new HashMap<String, UnitPoint>();
            HashSet<UnitPoint> layoutPointList = new HashSet<UnitPoint>();
            HashMap<String, UnitVector> vectorMap = new HashMap<String, UnitVector>();

            // The four corners are put in the map first under their ids, via copy(), so that JSON
            // points, vectors and frames can refer to them by id.
            UnitPoint unitPoint = SimpleUnitPoint.UNIT_POINT_LEFT_TOP;
            pointMap.put(unitPoint.id, unitPoint.copy());
            unitPoint = SimpleUnitPoint.UNIT_POINT_LEFT_BOTTOM;
            pointMap.put(unitPoint.id, unitPoint.copy());
            unitPoint = SimpleUnitPoint.UNIT_POINT_RIGHT_TOP;
            pointMap.put(unitPoint.id, unitPoint.copy());
            unitPoint = SimpleUnitPoint.UNIT_POINT_RIGHT_BOTTOM;
            pointMap.put(unitPoint.id, unitPoint.copy());

            //일반 좌표값만 채운다.
            populateSimpleUnitPointMap(jsonLayout, pointMap);
            //유닛 벡터를 채운다. 일반 좌표를 사용하게 된다.
            populateUnitVectorMapAndEmptyUnitPointOnVector(jsonLayout, pointMap, vectorMap);
            //유닛 버텍스 2 버텍스가 있는데 아직 만들지 않은것에 대해서 만들어 준다.
            populatePointOnVectorWithVectorMap(jsonLayout, pointMap, vectorMap);
            //프레임을 채운다. 좌표를 이미 가지고 있다. layoutPointList 채운다. 여기에
            populateFrames(jsonLayout, frameList, pointMap, layoutPointList);
            //무빙 버튼을 채운다.
            populateMoveButtons(jsonLayout, buttonList, pointMap);

            // Only points used by some frame polygon reach the model; the set keeps one entry for
            // a point shared by several frames, and the list is sorted by UnitPoint's natural
            // order.
            model.points.addAll(layoutPointList);
            Collections.sort(model.points);
            model.vectors.addAll(vectorMap.values());
            model.frames = frameList;
            model.moveButtons = buttonList;
            layoutList.add(model);
        }
        return layoutList;
    }

    private void populateMoveButtons(JsonCollageLayout jsonLayout,
            ArrayList<CollageMoveButton> buttonList, HashMap<String, UnitPoint> pointMap) {
        // Display points and move-with points are looked up by id in the map, which by this step
        // holds every kind of point.
        for (JsonMoveButton jsonButton : jsonLayout.moveButtons) {
            CollageMoveButton moveButton = new CollageMoveButton();
            moveButton.id = jsonButton.id;
            for (String pointId : jsonButton.displayPoints) {
                moveButton.addDisplayPoint(pointMap.get(pointId));
            }

            moveButton.setDirection(jsonButton.direction);

            for (String pointId : jsonButton.moveWith) {
                moveButton.addMoveWithPoint(pointMap.get(pointId));
            }

            buttonList.add(moveButton);
        }
    }


    private void populateFrames(JsonCollageLayout jsonLayout, ArrayList<CollagePhotoFrameModel> frameList,
            HashMap<String, UnitPoint> pointMap, HashSet<UnitPoint> layoutPointList) {
        for(JsonFrame jsonFrame : jsonLayout.frames) {
            // Each frame takes the next colour from FrameViewColorProvider, so the colours depend
            // on the order in which frames are built.
            CollagePhotoFrameModel frameModel = new CollagePhotoFrameModel(FrameViewColorProvider.nextColor());
            for(String pointId : jsonFrame.polygon) {
                // Frames that list the same id get the same UnitPoint instance.
                UnitPoint unitPoint = pointMap.get(pointId);
                frameModel.addPoint(unitPoint);
                layoutPointList.add(unitPoint);
            }
            frameModel.setId(jsonFrame.id);
            frameList.add(frameModel);
        }
    }


    /**
     * Runs after every vector exists, so the vector ids in a point can be resolved here.
     */
    private void populatePointOnVectorWithVectorMap(JsonCollageLayout jsonLayout,
            HashMap<String, UnitPoint> pointMap,
            HashMap<String, UnitVector> vectorMap) {
        UnitPoint unitPoint;
        for(JsonPoint jsonPoint : jsonLayout.points) {
            // A point with crossVector becomes a UnitPointOnTwoVector, created only when its id is
            // not yet in the map.
            if (jsonPoint.crossVector != null) {
                UnitPointOnTwoVector unitPointOnTwoVector = (UnitPointOnTwoVector)pointMap.get(jsonPoint.id);
                if (unitPointOnTwoVector == null) {
                    UnitVector vector = vectorMap.get(jsonPoint.vector);
                    UnitVector crossVector = vectorMap.get(jsonPoint.crossVector);
                    unitPoint = new UnitPointOnTwoVector(jsonPoint.id, vector, crossVector);
                    pointMap.put(unitPoint.id, unitPoint);
                }
            } else if (jsonPoint.vector != null) {
                UnitPointOnVector unitPointOnVector = (UnitPointOnVector)pointMap.get(jsonPoint.id);
                if (unitPointOnVector == null) {
                    UnitVector vector = vectorMap.get(jsonPoint.vector);
                    unitPoint = new UnitPointOnVector(jsonPoint.id, vector, jsonPoint.scalar, jsonPoint.isMovable());
                    pointMap.put(unitPoint.id, unitPoint);
                } else {
                    UnitVector vector = vectorMap.get(jsonPoint.vector);
                    unitPointOnVector.setValue(vector, jsonPoint.scalar);
                }
            }
        }
    }

    /**
     * A vector endpoint whose id is not yet in the map gets an empty UnitPointOnVector
     * placeholder, so the vector can be built now even when its endpoint lies on another vector;
     * the placeholder is filled in populatePointOnVectorWithVectorMap.
     */
    private void populateUnitVectorMapAndEmptyUnitPointOnVector(JsonCollageLayout jsonLayout,
            HashMap<String, UnitPoint> pointMap,
            HashMap<String, UnitVector> vectorMap) {
        for(JsonVector jsonVector : jsonLayout.vectors) {
            UnitPoint startPoint = pointMap.get(jsonVector.start);
            if (startPoint == null) {
                startPoint = new UnitPointOnVector(jsonVector.start);
                pointMap.put(startPoint.id, startPoint);
            }

            UnitPoint endPoint = pointMap.get(jsonVector.end);
            if (endPoint == null) {
                endPoint = new UnitPointOnVector(jsonVector.end);
                pointMap.put(endPoint.id, endPoint);
            }

            UnitVector vector = new UnitVector(startPoint, endPoint);
            vector.id = jsonVector.id;
            vectorMap.put(vector.id, vector);
        }
    }


    /**
     * Only points without a vector are plain coordinates; a JSON point whose id matches a corner
     * replaces the seeded corner.
     */
    private void populateSimpleUnitPointMap(JsonCollageLayout jsonLayout, HashMap<String, UnitPoint> pointMap) {
        for(JsonPoint jsonPoint : jsonLayout.points) {
            if (jsonPoint.vector == null) {
                UnitPoint unitPoint = new SimpleUnitPoint(jsonPoint.id, jsonPoint.x, jsonPoint.y, jsonPoint.isMovable());
                pointMap.put(jsonPoint.id, unitPoint);
            }
        }
    }

}
