/*
 * Carries one log event and encodes or decodes it as a Thrift struct by hand, with field ids 1 to
 * 8 fixed by the TField constants. The setters and putToFields fill the public fields. write emits
 * each present field in id order and then a stop marker. read walks fields until the stop marker,
 * keeps those whose id and type both match and skips the rest. Both methods drive whatever
 * TProtocol they are given, so the byte layout depends on the protocol the caller picks.
 */
package com.navercorp.nelo2.thrift;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * One log event on the wire, a Thrift struct. Unset (null) fields are not written, and unknown
 * fields are skipped when reading.
 */
public class ThriftNeloEvent implements TSerializable {

    private static final TStruct STRUCT_DESC = new TStruct("ThriftNeloEvent");
    /**
     * These ids and types are what read matches on, so a value written under a changed id is
     * treated as unknown and skipped.
     */
    private static final TField PROJECT_NAME = new TField("projectName", TType.STRING, (short) 1);
    private static final TField PROJECT_VERSION = new TField("projectVersion", TType.STRING, (short) 2);
    private static final TField HOST = new TField("host", TType.STRING, (short) 3);
    private static final TField LOG_SOURCE = new TField("logSource", TType.STRING, (short) 4);
    private static final TField LOG_TYPE = new TField("logType", TType.STRING, (short) 5);
    private static final TField BODY = new TField("body", TType.STRING, (short) 6);
    private static final TField SEND_TIME = new TField("sendTime", TType.I64, (short) 7);
    private static final TField FIELDS = new TField("fields", TType.MAP, (short) 8);

    public String projectName;
    public String projectVersion;
    public String host;
    public String logSource;
    public String logType;
    /**
     * Binary data; read stores copies so the values do not share the protocol's buffer.
     */
    public ByteBuffer body;
    /**
     * A primitive, so it always has a value and is always written, 0 if never set.
     */
    public long sendTime;
    public Map<String, ByteBuffer> fields;

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setProjectVersion(String projectVersion) {
        this.projectVersion = projectVersion;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLogSource(String logSource) {
        this.logSource = logSource;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public void setBody(byte[] body) {
        // The array is cloned before wrapping, so later changes to the caller's array do not alter
        // the event.
        this.body = body == null ? null : ByteBuffer.wrap(body.clone());
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * A later value for the same key replaces the earlier one.
     */
    public void putToFields(String key, ByteBuffer value) {
        // The map is created on first use, so an event with no extra fields keeps it null and
        // write leaves out field 8.
        if (fields == null) {
            fields = new HashMap<String, ByteBuffer>();
        }
        fields.put(key, value);
    }

    @Override
    public void write(TProtocol out) throws TException {
        out.writeStructBegin(STRUCT_DESC);
        // Null strings are not written at all, so the reader sees them as absent rather than
        // empty.
        writeString(out, PROJECT_NAME, projectName);
        writeString(out, PROJECT_VERSION, projectVersion);
        writeString(out, HOST, host);
        writeString(out, LOG_SOURCE, logSource);
        writeString(out, LOG_TYPE, logType);
        if (body != null) {
            out.writeFieldBegin(BODY);
            out.writeBinary(body);
            out.writeFieldEnd();
        }
        // Written unconditionally, unlike the other fields.
        out.writeFieldBegin(SEND_TIME);
        out.writeI64(sendTime);
        out.writeFieldEnd();
        if (fields != null) {
            out.writeFieldBegin(FIELDS);
            // Declared STRING to STRING because Thrift binary travels under the string type code;
            // the values are then written as raw bytes.
            out.writeMapBegin(new TMap(TType.STRING, TType.STRING, fields.size()));
            // Entries go out in HashMap iteration order, not insertion order.
            for (Map.Entry<String, ByteBuffer> field : fields.entrySet()) {
                out.writeString(field.getKey());
                out.writeBinary(field.getValue());
            }
            out.writeMapEnd();
            out.writeFieldEnd();
        }
        // The stop marker ends the struct; read needs it to leave its loop.
        out.writeFieldStop();
        out.writeStructEnd();
    }

    private static void writeString(TProtocol out, TField field, String value) throws TException {
        if (value != null) {
            out.writeFieldBegin(field);
            out.writeString(value);
            out.writeFieldEnd();
        }
    }

    @Override
    public void read(TProtocol in) throws TException {
        // Fields missing from the input keep whatever value this object already had.
        in.readStructBegin();
        // Each pass reads one field header; the loop ends on the STOP header that write puts last.
        for (TField field = in.readFieldBegin(); field.type != TType.STOP; field = in.readFieldBegin()) {
            // Ids 1 to 5 share one branch because all are plain strings; the chain below picks the
            // target field by id.
            if (field.type == TType.STRING && field.id >= 1 && field.id <= 5) {
                String value = in.readString();
                if (field.id == 1) projectName = value;
                else if (field.id == 2) projectVersion = value;
                else if (field.id == 3) host = value;
                else if (field.id == 4) logSource = value;
                else logType = value;
            } else if (field.id == BODY.id && field.type == TType.STRING) {
                body = TBaseHelper.copyBinary(in.readBinary());
            } else if (field.id == SEND_TIME.id && field.type == TType.I64) {
                sendTime = in.readI64();
            } else if (field.id == FIELDS.id && field.type == TType.MAP) {
                TMap map = in.readMapBegin();
                // A capacity of twice the entry count keeps the map under the 0.75 load factor
                // while it fills; e.g. 3 entries give capacity 6, rounded to a table of 8 with
                // threshold 6. A size of 0 leaves an empty map, not null.
                fields = new HashMap<String, ByteBuffer>(2 * map.size);
                for (int i = 0; i < map.size; i++) {
                    fields.put(in.readString(), TBaseHelper.copyBinary(in.readBinary()));
                }
                in.readMapEnd();
            } else {
                // Unknown ids or mismatched types are skipped whole, so input that carries extra
                // fields can still be read.
                TProtocolUtil.skip(in, field.type);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
    }
}
