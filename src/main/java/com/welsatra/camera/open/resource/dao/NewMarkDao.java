/*
 * Declares storage for new-mark entries, each identified by an id and a NewMarkType, with bulk
 * insert, bulk or full delete, and listing.
 */
package com.welsatra.camera.open.resource.dao;

import com.welsatra.camera.open.common.model.NewMarkType;

import java.util.List;

public interface NewMarkDao {

    void insert(List<NewMarkInfo> newMarkInfo);

    void delete( List<NewMarkInfo> newMarkInfo);

    void delete();

    List<NewMarkInfo> getList();

    /**
     * Value type whose identity is the pair of id and type.
     */
    class NewMarkInfo {

        public final long id;
        public final NewMarkType type;

        public NewMarkInfo(long id, NewMarkType type) {
            this.id = id;
            this.type = type;
        }

        @Override
        public int hashCode() {
            // The cast keeps only the low 32 bits of id; equal objects share id and type, so they
            // still get equal hashes.
            return (int) id + type.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) return false;
            if (!(o instanceof NewMarkInfo)) return false;

            NewMarkInfo newMarkInfo = ((NewMarkInfo) o);
            if (newMarkInfo.id != this.id) return false;
            // Type is compared by reference.
            if (newMarkInfo.type != this.type) return false;

            return true;
        }
    }

}
