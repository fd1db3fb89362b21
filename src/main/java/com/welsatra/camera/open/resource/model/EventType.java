/*
 * Value object that names what changed and where the change came from, used as the payload of the
 * containers' event subjects. Instances come only from of(). Equality and hashing use both fields,
 * so two events with the same data and source are interchangeable.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.camera.open.common.model.ResourceType;

public class EventType {

    private EventType(Data data, Source source) {
        this.data = data;
        this.source = source;
    }

    public enum Source {
        CONTAINER,
        CACHE,
        DB,
        SERVER
    }

    public enum Data {

        STAMP_META,
        STAMP_AUTO,
        STAMP_MANUAL,
        STAMP_DETAIL, //특정 ID에 대한 detail
        STAMP_DETAIL_LIST,
        STAMP_START_DOWNLOAD,
        STAMP_COMPLETE_DOWNLOAD,
        STAMP_SERIES,
        STAMP_DELETE,
        STAMP_DELETE_COMPLETELY,
        STAMP_RECOMMEND_LIST,

        FRAME_META,
        FRAME_AUTO,
        FRAME_MANUAL,
        FRAME_DETAIL,
        FRAME_DETAIL_LIST,
        FRAME_START_DOWNLOAD,
        FRAME_COMPLETE_DOWNLOAD,
        FRAME_DELETE,
        FRAME_DELETE_COMPLETELY,
        FRAME_RECOMMEND_LIST,

        ORDERING, //스탬프 or 액자의 정렬
        PURCHASE,
        PRICE,
        NEWMARK;

        /**
         * Any resource type that is not a stamp resource maps to the frame constant, and getMeta
         * and getList split the same way.
         */
        public static Data getDetail(ResourceType resourceType) {
            return resourceType.isStampResource() ? STAMP_DETAIL : FRAME_DETAIL;
        }

        public static Data getMeta(ResourceType resourceType) {
            return resourceType.isStampResource()? STAMP_META: FRAME_META;
        }

        public static Data getList(ResourceType resourceType) {
            return resourceType.isStampResource()? STAMP_DETAIL_LIST : FRAME_DETAIL_LIST;
        }
    }

    public Data data;

    public Source source;

    /**
     * Creates a new instance on every call, so compare events with equals, not ==.
     */
    public static EventType of(Data data, Source source) {
        return new EventType(data, source);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventType eventType = (EventType) o;
        return data == eventType.data && source == eventType.source;
    }

    @Override
    public int hashCode() {
        // Null fields hash as zero, and the two parts are combined with the usual 31 multiplier.
        int result = data != null ? data.hashCode() : 0;
        result = 31 * result + (source != null ? source.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "EventType{" +
                "data=" + data +
                ", source=" + source +
                '}';
    }
}
