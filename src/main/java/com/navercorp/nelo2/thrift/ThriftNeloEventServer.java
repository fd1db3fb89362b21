/*
 * Implements the client side of one Thrift call, ackedAppend, by hand on top of TServiceClient. It
 * writes a CALL message whose argument struct holds the event as field 1, flushes, then reads the
 * reply whose result struct carries the status as field 0. The constants fix the message name and
 * field headers both sides must agree on. Calls on one Client share its protocols and sequence
 * counter, so they have to run one at a time.
 */
package com.navercorp.nelo2.thrift;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * The collector service: ackedAppend(1: ThriftNeloEvent event) returns (0: EventStatus).
 */
public class ThriftNeloEventServer {

    public static final String ACKED_APPEND = "ackedAppend";
    public static final TStruct ARGS_DESC = new TStruct("ackedAppend_args");
    public static final TField EVENT_FIELD = new TField("event", TType.STRUCT, (short) 1);
    public static final TStruct RESULT_DESC = new TStruct("ackedAppend_result");
    public static final TField SUCCESS_FIELD = new TField("success", TType.I32, (short) 0);

    public static class Client extends TServiceClient {

        public Client(TProtocol protocol) {
            super(protocol);
        }

        /**
         * Sends one event and waits for the collector's status.
         */
        public EventStatus ackedAppend(ThriftNeloEvent event) throws TException {
            // The sequence id is raised before use, so the first call sends 1; the reply must echo
            // it.
            oprot_.writeMessageBegin(new TMessage(ACKED_APPEND, TMessageType.CALL, ++seqid_));
            oprot_.writeStructBegin(ARGS_DESC);
            oprot_.writeFieldBegin(EVENT_FIELD);
            event.write(oprot_);
            oprot_.writeFieldEnd();
            oprot_.writeFieldStop();
            oprot_.writeStructEnd();
            oprot_.writeMessageEnd();
            // Pushes the buffered request out before the blocking read of the reply.
            oprot_.getTransport().flush();

            TMessage message = iprot_.readMessageBegin();
            // A server-side failure comes back as an EXCEPTION message; its body is read, the
            // message finished, and the exception rethrown.
            if (message.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            // Checked only after the exception case, so an exception reply is thrown whatever its
            // sequence id.
            if (message.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "ackedAppend failed: out of sequence response");
            }
            EventStatus status = null;
            boolean received = false;
            iprot_.readStructBegin();
            for (TField field = iprot_.readFieldBegin(); field.type != TType.STOP; field = iprot_.readFieldBegin()) {
                if (field.id == SUCCESS_FIELD.id && field.type == TType.I32) {
                    // An unknown status number becomes null yet still counts as received, so the
                    // method can return null without throwing.
                    status = EventStatus.findByValue(iprot_.readI32());
                    received = true;
                } else {
                    TProtocolUtil.skip(iprot_, field.type);
                }
                iprot_.readFieldEnd();
            }
            iprot_.readStructEnd();
            iprot_.readMessageEnd();
            // A reply without field 0 is an error, unlike a status value with no constant.
            if (!received) {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "ackedAppend failed: unknown result");
            }
            return status;
        }
    }
}
