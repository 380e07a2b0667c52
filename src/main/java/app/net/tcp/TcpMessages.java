package app.net.tcp;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TcpMessages {
    public static final Descriptors.Descriptor kvDescriptor;
    public static final GeneratedMessageV3.FieldAccessorTable kvFieldAccessorTable;
    public static final Descriptors.Descriptor kvListDescriptor;
    public static final Descriptors.Descriptor tcpRequestDescriptor;
    public static final GeneratedMessageV3.FieldAccessorTable tcpRequestFieldAccessorTable;
    public static final Descriptors.Descriptor tcpResponseDescriptor;
    public static final GeneratedMessageV3.FieldAccessorTable tcpResponseFieldAccessorTable;
    public static Descriptors.FileDescriptor fileDescriptor;
    static {
        String[] descriptorData = {"\n\ttcp.proto\"\u001e\n\u0002Kv\u0012\u000b\n\u0003key\u0018\u0001 \u0002(\t\u0012\u000b\n\u0003val\u0018\u0002 \u0001(\t\"\u0019\n\u0006KvList\u0012\u000f\n\u0002kv\u0018\u0001 \u0003(\u000b2\u0003.Kv\"X\n\nTcpRequest\u0012\u000b\n\u0003seq\u0018\u0001 \u0002(\u0005\u0012\u000e\n\u0006method\u0018\u0002 \u0002(\t\u0012\u000b\n\u0003url\u0018\u0003 \u0001(\t\u0012\u000f\n\u0002kv\u0018\u0004 \u0003(\u000b2\u0003.Kv\u0012\u000f\n\u0007dataLen\u0018\u0005 \u0002(\u0005\"c\n\u000bTcpResponse\u0012\u0017\n\u0004type\u0018\u0001 \u0002(\u000e2\t.RespType\u0012\u000b\n\u0003seq\u0018\u0002 \u0001(\u0005\u0012\f\n\u0004code\u0018\u0003 \u0002(\u0005\u0012\u000f\n\u0002kv\u0018\u0004 \u0003(\u000b2\u0003.Kv\u0012\u000f\n\u0007dataLen\u0018\u0005 \u0002(\u0005*\u001e\n\bRespType\u0012\b\n\u0004Resp\u0010\u0001\u0012\b\n\u0004Push\u0010\u0002B \n\u0013com.acme.push.protoB\tTcpProtos"};
        // the assigner stores the built file into fileDescriptor
        DescriptorAssigner assigner = new DescriptorAssigner();
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);

        kvDescriptor = fileDescriptor.getMessageTypes().get(0);
        kvFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                kvDescriptor, new String[] { "Key", "Val" });

        kvListDescriptor = fileDescriptor.getMessageTypes().get(1);
        // the KvList accessor table is built but not kept
        new GeneratedMessageV3.FieldAccessorTable(
                kvListDescriptor, new String[] { "Kv", });

        tcpRequestDescriptor = fileDescriptor.getMessageTypes().get(2);
        tcpRequestFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                tcpRequestDescriptor, new String[] { "Seq", "Method", "Url", "Kv", "DataLen", });

        tcpResponseDescriptor = fileDescriptor.getMessageTypes().get(3);
        tcpResponseFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                tcpResponseDescriptor, new String[] { "Type", "Seq", "Code", "Kv", "DataLen", });
    }

    public enum RespType implements ProtocolMessageEnum {
        Resp(1),
        Push(2);

        public final int getNumber()
        {
            return value;
        }

        @Deprecated
        public static RespType valueOf(int value)
        {
            switch (value) {
                case 1:
                    return Resp;
                case 2:
                    return Push;
                default:
                    return null;
            }
        }

        public static RespType forNumber(int value)
        {
            switch (value) {
                case 1:
                    return Resp;
                case 2:
                    return Push;
                default:
                    return null;
            }
        }

        RespType(int value)
        {
            this.value = value;
        }

        public static Internal.EnumLiteMap<RespType> internalGetValueMap()
        {
            return internalValueMap;
        }

        public final Descriptors.EnumValueDescriptor getValueDescriptor()
        {
            return getDescriptor().getValues().get(ordinal());
        }

        public final Descriptors.EnumDescriptor getDescriptorForType()
        {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor getDescriptor()
        {
            return TcpMessages.fileDescriptor.getEnumTypes().get(0);
        }

        public static final RespType[] VALUES = values();

        public static RespType valueOf(Descriptors.EnumValueDescriptor desc)
        {
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            return VALUES[desc.getIndex()];
        }

        private final int value;


        public static final int Resp_VALUE = 1;
        public static final int Push_VALUE = 2;

        public static final Internal.EnumLiteMap<RespType> internalValueMap =
                new Internal.EnumLiteMap<RespType>()
                {
                    public RespType findValueByNumber(int number)
                    {
                        return RespType.forNumber(number);
                    }
                };

    }

    public static abstract interface KvOrBuilder
            extends MessageOrBuilder
    {
    }

    public static final class Kv extends GeneratedMessageV3 implements TcpMessages.KvOrBuilder
    {
        private static final long serialVersionUID = 0L;
        private int bitField0_;
        public static final int KEY_FIELD_NUMBER = 1;
        private volatile Object key_;
        public static final int VAL_FIELD_NUMBER = 2;
        private volatile Object val_;
        private byte memoizedIsInitialized = -1;
        public static final Kv defaultInstance = new Kv();

        @Deprecated
        public static final Parser<Kv>
                PARSER = new AbstractParser<Kv>()
        {
            public TcpMessages.Kv parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException
            {
                return new TcpMessages.Kv(input, extensionRegistry);
            }
        };


        public Kv(GeneratedMessageV3.Builder<?> builder)
        {
            super(builder);
        }

        public Kv()
        {
            this.key_ = "";
            this.val_ = "";
        }

        public Kv(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            this();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try
            {
                boolean done = false;
                while (!done)
                {
                    int tag = input.readTag();
                    switch (tag)
                    {
                        case 0:
                            done = true;
                            break;
                        case 10:
                            this.bitField0_ |= 1;
                            this.key_ = input.readBytes();
                            break;
                        case 18:
                            this.bitField0_ |= 2;
                            this.val_ = input.readBytes();
                            break;
                        default:
                            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            }
            catch (InvalidProtocolBufferException e)
            {
                throw e.setUnfinishedMessage(this);
            }
            catch (IOException e)
            {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            }
            finally
            {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor()
        {
            return TcpMessages.kvDescriptor;
        }

        public static Kv parseFrom(ByteString data)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }

        public static Kv parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Kv parseFrom(byte[] data)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }

        public static Kv parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Kv parseFrom(InputStream input)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static Kv parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Kv parseDelimitedFrom(InputStream input)
                throws IOException
        {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static Kv parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static Kv parseFrom(CodedInputStream input)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static Kv parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Builder newBuilder()
        {
            return defaultInstance.toBuilder();
        }

        public static Builder newBuilder(Kv prototype)
        {
            return defaultInstance.toBuilder().mergeFrom(prototype);
        }

        public static Parser<Kv> parser()
        {
            return PARSER;
        }

        public final UnknownFieldSet getUnknownFields()
        {
            return this.unknownFields;
        }

        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
        {
            return TcpMessages.kvFieldAccessorTable.ensureFieldAccessorsInitialized(TcpMessages.Kv.class, TcpMessages.Kv.Builder.class);
        }

        public boolean hasKey()
        {
            return (this.bitField0_ & 0x1) == 1;
        }

        public String getKey()
        {
            Object ref = this.key_;
            if ((ref instanceof String)) {
                return (String)ref;
            }
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.key_ = s;
            }
            return s;
        }

        public ByteString getKeyBytes()
        {
            Object ref = this.key_;
            if ((ref instanceof String))
            {
                ByteString b = ByteString.copyFromUtf8((String)ref);

                this.key_ = b;
                return b;
            }
            return (ByteString)ref;
        }

        public boolean hasVal()
        {
            return (this.bitField0_ & 0x2) == 2;
        }

        public String getVal()
        {
            Object ref = this.val_;
            if ((ref instanceof String)) {
                return (String)ref;
            }
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.val_ = s;
            }
            return s;
        }

        public ByteString getValBytes()
        {
            Object ref = this.val_;
            if ((ref instanceof String))
            {
                ByteString b = ByteString.copyFromUtf8((String)ref);

                this.val_ = b;
                return b;
            }
            return (ByteString)ref;
        }

        public final boolean isInitialized()
        {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            if (!hasKey())
            {
                this.memoizedIsInitialized = 0;
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        public void writeTo(CodedOutputStream output)
                throws IOException
        {
            if ((this.bitField0_ & 0x1) == 1) {
                GeneratedMessageV3.writeString(output, 1, this.key_);
            }
            if ((this.bitField0_ & 0x2) == 2) {
                GeneratedMessageV3.writeString(output, 2, this.val_);
            }
            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize()
        {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0_ & 0x1) == 1) {
                size += GeneratedMessageV3.computeStringSize(1, this.key_);
            }
            if ((this.bitField0_ & 0x2) == 2) {
                size += GeneratedMessageV3.computeStringSize(2, this.val_);
            }
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }

        public boolean equals(Object obj)
        {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Kv)) {
                return super.equals(obj);
            }
            TcpMessages.Kv other = (TcpMessages.Kv)obj;

            boolean result = true;
            result = (result) && (hasKey() == other.hasKey());
            if (hasKey()) {
                result = (result) && (getKey().equals(other.getKey()));
            }
            result = (result) && (hasVal() == other.hasVal());
            if (hasVal()) {
                result = (result) && (getVal().equals(other.getVal()));
            }
            result = (result) && (this.unknownFields.equals(other.unknownFields));
            return result;
        }

        public int hashCode()
        {
            int hash = this.memoizedHashCode;
            if (hash != 0) {
                return hash;
            }
            hash = 41;
            hash = 19 * hash + getDescriptor().hashCode();
            if (hasKey())
            {
                hash = 37 * hash + 1;
                hash = 53 * hash + getKey().hashCode();
            }
            if (hasVal())
            {
                hash = 37 * hash + 2;
                hash = 53 * hash + getVal().hashCode();
            }
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }

        public TcpMessages.Kv getDefaultInstanceForType()
        {
            return defaultInstance;
        }

        public static Kv getDefaultInstance()
        {
            return defaultInstance;
        }

        public Builder newBuilderForType()
        {
            return newBuilder();
        }

        public Builder toBuilder()
        {
            if (this == defaultInstance) {
                return new Builder();
            }
            return new Builder().mergeFrom(this);
        }

        public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent)
        {
            return new Builder(parent);
        }

        public Parser<Kv> getParserForType()
        {
            return PARSER;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<TcpMessages.Kv.Builder> implements TcpMessages.KvOrBuilder
        {
            public int bitField0_;
            public Object key_ = "";


            public Object val_ = "";


            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
            {
                return TcpMessages.kvFieldAccessorTable.ensureFieldAccessorsInitialized(TcpMessages.Kv.class, TcpMessages.Kv.Builder.class);
            }

            public Builder()
            {
                maybeForceBuilderInitialization();
            }

            public Builder(GeneratedMessageV3.BuilderParent parent)
            {
                super(parent);

                maybeForceBuilderInitialization();
            }

            // Kv has no nested message fields, so the flag is only read
            public final void maybeForceBuilderInitialization()
            {
                boolean alwaysUseFieldBuilders = GeneratedMessageV3.alwaysUseFieldBuilders;
            }

            public Builder clear()
            {
                super.clear();
                this.key_ = "";
                this.bitField0_ &= 0xFFFFFFFE;
                this.val_ = "";
                this.bitField0_ &= 0xFFFFFFFD;
                return this;
            }

            public Builder clone()
            {
                return super.clone();
            }

            public Descriptors.Descriptor getDescriptorForType()
            {
                return TcpMessages.kvDescriptor;
            }

            public TcpMessages.Kv getDefaultInstanceForType()
            {
                return TcpMessages.Kv.getDefaultInstance();
            }

            public TcpMessages.Kv build()
            {
                TcpMessages.Kv result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            public TcpMessages.Kv buildPartial()
            {
                TcpMessages.Kv result = new TcpMessages.Kv(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 0x1) == 1) {
                    to_bitField0_ |= 1;
                }
                result.key_ = this.key_;
                if ((from_bitField0_ & 0x2) == 2) {
                    to_bitField0_ |= 2;
                }
                result.val_ = this.val_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public Builder mergeFrom(Message other)
            {
                if ((other instanceof TcpMessages.Kv)) {
                    return mergeFrom((TcpMessages.Kv)other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(TcpMessages.Kv other)
            {
                if (other == TcpMessages.Kv.getDefaultInstance()) {
                    return this;
                }
                if (other.hasKey())
                {
                    this.bitField0_ |= 1;
                    this.key_ = other.key_;
                    onChanged();
                }
                if (other.hasVal())
                {
                    this.bitField0_ |= 2;
                    this.val_ = other.val_;
                    onChanged();
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            public final boolean isInitialized()
            {
                return (this.bitField0_ & 0x1) == 1;
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException
            {
                TcpMessages.Kv parsedMessage = null;
                try
                {
                    parsedMessage = (TcpMessages.Kv)TcpMessages.Kv.PARSER.parsePartialFrom(input, extensionRegistry);
                }
                catch (InvalidProtocolBufferException e)
                {
                    parsedMessage = (TcpMessages.Kv)e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                }
                finally
                {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            public Builder setKey(String value)
            {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 1;
                this.key_ = value;
                onChanged();
                return this;
            }

            public Builder setVal(String value)
            {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 2;
                this.val_ = value;
                onChanged();
                return this;
            }

            public Builder mergeUnknownFields(UnknownFieldSet unknownFields)
            {
                return super.mergeUnknownFields(unknownFields);
            }

            public Builder setUnknownFields(UnknownFieldSet unknownFields)
            {
                return super.setUnknownFields(unknownFields);
            }

            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value)
            {
                return super.addRepeatedField(field, value);
            }

            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value)
            {
                return super.setRepeatedField(field, index, value);
            }

            public Builder clearOneof(Descriptors.OneofDescriptor oneof)
            {
                return super.clearOneof(oneof);
            }

            public Builder clearField(Descriptors.FieldDescriptor field)
            {
                return super.clearField(field);
            }

            public Builder setField(Descriptors.FieldDescriptor field, Object value)
            {
                return super.setField(field, value);
            }
        }

    }

    public static final class TcpResponse extends GeneratedMessageV3 implements MessageOrBuilder
    {
        private static final long serialVersionUID = 0L;
        private int bitField0_;
        public static final int TYPE_FIELD_NUMBER = 1;
        private int type_;
        public static final int SEQ_FIELD_NUMBER = 2;
        private int seq_;
        public static final int CODE_FIELD_NUMBER = 3;
        private int code_;
        public static final int KV_FIELD_NUMBER = 4;
        private List<TcpMessages.Kv> kv_;
        public static final int DATALEN_FIELD_NUMBER = 5;
        private int dataLen_;
        private byte memoizedIsInitialized = -1;
        public static final TcpResponse defaultInstance = new TcpResponse();

        @Deprecated
        public static final Parser<TcpResponse>
                PARSER = new AbstractParser<TcpResponse>()
        {
            public TcpMessages.TcpResponse parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException
            {
                return new TcpMessages.TcpResponse(input, extensionRegistry);
            }
        };


        public TcpResponse(GeneratedMessageV3.Builder<?> builder)
        {
            super(builder);
        }

        public TcpResponse()
        {
            this.type_ = TcpMessages.RespType.Resp.getNumber();
            this.seq_ = 0;
            this.code_ = 0;
            this.kv_ = Collections.emptyList();
            this.dataLen_ = 0;
        }

        public TcpResponse(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            this();
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try
            {
                boolean done = false;
                while (!done)
                {
                    int tag = input.readTag();
                    switch (tag)
                    {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            int rawValue = input.readEnum();
                            TcpMessages.RespType value = TcpMessages.RespType.valueOf(rawValue);
                            if (value == null)
                            {
                                unknownFields.mergeVarintField(1, rawValue);
                            }
                            else
                            {
                                this.bitField0_ |= 1;
                                this.type_ = rawValue;
                            }
                            break;
                        case 16:
                            this.bitField0_ |= 2;
                            this.seq_ = input.readInt32();
                            break;
                        case 24:
                            this.bitField0_ |= 4;
                            this.code_ = input.readInt32();
                            break;
                        case 34:
                            if ((mutable_bitField0_ & 0x8) != 8)
                            {
                                this.kv_ = new ArrayList();
                                mutable_bitField0_ |= 8;
                            }
                            this.kv_.add(input.readMessage(TcpMessages.Kv.PARSER, extensionRegistry));
                            break;
                        case 40:
                            this.bitField0_ |= 8;
                            this.dataLen_ = input.readInt32();
                            break;
                        default:
                            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            }
            catch (InvalidProtocolBufferException e)
            {
                throw e.setUnfinishedMessage(this);
            }
            catch (IOException e)
            {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            }
            finally
            {
                if ((mutable_bitField0_ & 0x8) == 8) {
                    this.kv_ = Collections.unmodifiableList(this.kv_);
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor()
        {
            return TcpMessages.tcpResponseDescriptor;
        }

        public static TcpResponse parseFrom(ByteString data)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }

        public static TcpResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TcpResponse parseFrom(byte[] data)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }

        public static TcpResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TcpResponse parseFrom(InputStream input)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static TcpResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static TcpResponse parseDelimitedFrom(InputStream input)
                throws IOException
        {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static TcpResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static TcpResponse parseFrom(CodedInputStream input)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static TcpResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Builder newBuilder()
        {
            return defaultInstance.toBuilder();
        }

        public static Builder newBuilder(TcpResponse prototype)
        {
            return defaultInstance.toBuilder().mergeFrom(prototype);
        }

        public static Parser<TcpResponse> parser()
        {
            return PARSER;
        }

        public final UnknownFieldSet getUnknownFields()
        {
            return this.unknownFields;
        }

        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
        {
            return TcpMessages.tcpResponseFieldAccessorTable.ensureFieldAccessorsInitialized(TcpMessages.TcpResponse.class, TcpMessages.TcpResponse.Builder.class);
        }

        public boolean hasType()
        {
            return (this.bitField0_ & 0x1) == 1;
        }

        public TcpMessages.RespType getType()
        {
            TcpMessages.RespType result = TcpMessages.RespType.valueOf(this.type_);
            return result == null ? TcpMessages.RespType.Resp : result;
        }

        public boolean hasSeq()
        {
            return (this.bitField0_ & 0x2) == 2;
        }

        public int getSeq()
        {
            return this.seq_;
        }

        public boolean hasCode()
        {
            return (this.bitField0_ & 0x4) == 4;
        }

        public int getCode()
        {
            return this.code_;
        }

        public List<TcpMessages.Kv> getKvList()
        {
            return this.kv_;
        }

        public List<? extends KvOrBuilder> getKvOrBuilderList()
        {
            return this.kv_;
        }

        public int getKvCount()
        {
            return this.kv_.size();
        }

        public TcpMessages.Kv getKv(int index)
        {
            return (TcpMessages.Kv)this.kv_.get(index);
        }

        public TcpMessages.KvOrBuilder getKvOrBuilder(int index)
        {
            return (TcpMessages.KvOrBuilder)this.kv_.get(index);
        }

        public boolean hasDataLen()
        {
            return (this.bitField0_ & 0x8) == 8;
        }

        public int getDataLen()
        {
            return this.dataLen_;
        }

        public final boolean isInitialized()
        {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            if (!hasType())
            {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!hasCode())
            {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!hasDataLen())
            {
                this.memoizedIsInitialized = 0;
                return false;
            }
            for (int i = 0; i < getKvCount(); i++) {
                if (!getKv(i).isInitialized())
                {
                    this.memoizedIsInitialized = 0;
                    return false;
                }
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        public void writeTo(CodedOutputStream output)
                throws IOException
        {
            if ((this.bitField0_ & 0x1) == 1) {
                output.writeEnum(1, this.type_);
            }
            if ((this.bitField0_ & 0x2) == 2) {
                output.writeInt32(2, this.seq_);
            }
            if ((this.bitField0_ & 0x4) == 4) {
                output.writeInt32(3, this.code_);
            }
            for (int i = 0; i < this.kv_.size(); i++) {
                output.writeMessage(4, this.kv_.get(i));
            }
            if ((this.bitField0_ & 0x8) == 8) {
                output.writeInt32(5, this.dataLen_);
            }
            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize()
        {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0_ & 0x1) == 1) {
                size += CodedOutputStream.computeEnumSize(1, this.type_);
            }
            if ((this.bitField0_ & 0x2) == 2) {
                size += CodedOutputStream.computeInt32Size(2, this.seq_);
            }
            if ((this.bitField0_ & 0x4) == 4) {
                size += CodedOutputStream.computeInt32Size(3, this.code_);
            }
            for (int i = 0; i < this.kv_.size(); i++) {
                size += CodedOutputStream.computeMessageSize(4, this.kv_.get(i));
            }
            if ((this.bitField0_ & 0x8) == 8) {
                size += CodedOutputStream.computeInt32Size(5, this.dataLen_);
            }
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }

        public boolean equals(Object obj)
        {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof TcpResponse)) {
                return super.equals(obj);
            }
            TcpMessages.TcpResponse other = (TcpMessages.TcpResponse)obj;

            boolean result = true;
            result = (result) && (hasType() == other.hasType());
            if (hasType()) {
                result = (result) && (this.type_ == other.type_);
            }
            result = (result) && (hasSeq() == other.hasSeq());
            if (hasSeq()) {
                result = (result) && (getSeq() == other.getSeq());
            }
            result = (result) && (hasCode() == other.hasCode());
            if (hasCode()) {
                result = (result) && (getCode() == other.getCode());
            }
            result = (result) && (getKvList().equals(other.getKvList()));
            result = (result) && (hasDataLen() == other.hasDataLen());
            if (hasDataLen()) {
                result = (result) && (getDataLen() == other.getDataLen());
            }
            result = (result) && (this.unknownFields.equals(other.unknownFields));
            return result;
        }

        public int hashCode()
        {
            int hash = this.memoizedHashCode;
            if (hash != 0) {
                return hash;
            }
            hash = 41;
            hash = 19 * hash + getDescriptor().hashCode();
            if (hasType())
            {
                hash = 37 * hash + 1;
                hash = 53 * hash + this.type_;
            }
            if (hasSeq())
            {
                hash = 37 * hash + 2;
                hash = 53 * hash + getSeq();
            }
            if (hasCode())
            {
                hash = 37 * hash + 3;
                hash = 53 * hash + getCode();
            }
            if (getKvCount() > 0)
            {
                hash = 37 * hash + 4;
                hash = 53 * hash + getKvList().hashCode();
            }
            if (hasDataLen())
            {
                hash = 37 * hash + 5;
                hash = 53 * hash + getDataLen();
            }
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }

        public TcpMessages.TcpResponse getDefaultInstanceForType()
        {
            return defaultInstance;
        }

        public static TcpResponse getDefaultInstance()
        {
            return defaultInstance;
        }

        public Builder newBuilderForType()
        {
            return newBuilder();
        }

        public Builder toBuilder()
        {
            if (this == defaultInstance) {
                return new Builder();
            }
            return new Builder().mergeFrom(this);
        }

        public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent)
        {
            return new Builder(parent);
        }

        public Parser<TcpResponse> getParserForType()
        {
            return PARSER;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<TcpMessages.TcpResponse.Builder> implements MessageOrBuilder
        {
            public int bitField0_;
            public int type_ = TcpMessages.RespType.Resp.getNumber();


            public int seq_;


            public int code_;


            public List<TcpMessages.Kv> kv_ = Collections.emptyList();


            public RepeatedFieldBuilderV3<TcpMessages.Kv, TcpMessages.Kv.Builder, TcpMessages.KvOrBuilder> kvBuilder_;


            public int dataLen_;


            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
            {
                return TcpMessages.tcpResponseFieldAccessorTable.ensureFieldAccessorsInitialized(TcpMessages.TcpResponse.class, TcpMessages.TcpResponse.Builder.class);
            }

            public Builder()
            {
                maybeForceBuilderInitialization();
            }

            public Builder(GeneratedMessageV3.BuilderParent parent)
            {
                super(parent);

                maybeForceBuilderInitialization();
            }

            public final void maybeForceBuilderInitialization()
            {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                    getKvFieldBuilder();
                }
            }

            public Builder clear()
            {
                super.clear();
                this.type_ = TcpMessages.RespType.Resp.getNumber();
                this.bitField0_ &= 0xFFFFFFFE;
                this.seq_ = 0;
                this.bitField0_ &= 0xFFFFFFFD;
                this.code_ = 0;
                this.bitField0_ &= 0xFFFFFFFB;
                if (this.kvBuilder_ == null)
                {
                    this.kv_ = Collections.emptyList();
                    this.bitField0_ &= 0xFFFFFFF7;
                }
                else
                {
                    this.kvBuilder_.clear();
                }
                this.dataLen_ = 0;
                this.bitField0_ &= 0xFFFFFFEF;
                return this;
            }

            public Builder clone()
            {
                return super.clone();
            }

            public Descriptors.Descriptor getDescriptorForType()
            {
                return TcpMessages.tcpResponseDescriptor;
            }

            public TcpMessages.TcpResponse getDefaultInstanceForType()
            {
                return TcpMessages.TcpResponse.getDefaultInstance();
            }

            public TcpMessages.TcpResponse build()
            {
                TcpMessages.TcpResponse result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            public TcpMessages.TcpResponse buildPartial()
            {
                TcpResponse result = new TcpResponse(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 0x1) == 1) {
                    to_bitField0_ |= 1;
                }
                result.type_ = this.type_;
                if ((from_bitField0_ & 0x2) == 2) {
                    to_bitField0_ |= 2;
                }
                result.seq_ = this.seq_;
                if ((from_bitField0_ & 0x4) == 4) {
                    to_bitField0_ |= 4;
                }
                result.code_ = this.code_;
                if (this.kvBuilder_ == null)
                {
                    if ((this.bitField0_ & 0x8) == 8)
                    {
                        this.kv_ = Collections.unmodifiableList(this.kv_);
                        this.bitField0_ &= 0xFFFFFFF7;
                    }
                    result.kv_ = this.kv_;
                }
                else
                {
                    result.kv_ = this.kvBuilder_.build();
                }
                if ((from_bitField0_ & 0x10) == 16) {
                    to_bitField0_ |= 8;
                }
                result.dataLen_ = this.dataLen_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public Builder mergeFrom(Message other)
            {
                if ((other instanceof TcpMessages.TcpResponse)) {
                    return mergeFrom((TcpMessages.TcpResponse)other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(TcpMessages.TcpResponse other)
            {
                if (other == TcpMessages.TcpResponse.getDefaultInstance()) {
                    return this;
                }
                if (other.hasType())
                {
                    this.bitField0_ |= 1;
                    this.type_ = other.getType().getNumber();
                    onChanged();
                }
                if (other.hasSeq())
                {
                    this.bitField0_ |= 2;
                    this.seq_ = other.getSeq();
                    onChanged();
                }
                if (other.hasCode())
                {
                    this.bitField0_ |= 4;
                    this.code_ = other.getCode();
                    onChanged();
                }
                if (this.kvBuilder_ == null) {
                    if (!other.kv_.isEmpty())
                    {
                        if (this.kv_.isEmpty())
                        {
                            this.kv_ = other.kv_;
                            this.bitField0_ &= 0xFFFFFFF7;
                        }
                        else
                        {
                            // copy the list before appending unless it is already owned
                            if ((this.bitField0_ & 0x8) != 8)
                            {
                                this.kv_ = new ArrayList(this.kv_);
                                this.bitField0_ |= 8;
                            }
                            this.kv_.addAll(other.kv_);
                        }
                        onChanged();
                    }
                } else if (!other.kv_.isEmpty())
                {
                    if (this.kvBuilder_.isEmpty())
                    {
                        this.kvBuilder_.dispose();
                        this.kvBuilder_ = null;
                        this.kv_ = other.kv_;
                        this.bitField0_ &= 0xFFFFFFF7;
                        this.kvBuilder_ = (GeneratedMessageV3.alwaysUseFieldBuilders ? getKvFieldBuilder() : null);
                    }
                    else
                    {
                        this.kvBuilder_.addAllMessages(other.kv_);
                    }
                }
                if (other.hasDataLen())
                {
                    this.bitField0_ |= 16;
                    this.dataLen_ = other.getDataLen();
                    onChanged();
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            public final boolean isInitialized()
            {
                if ((this.bitField0_ & 0x1) != 1) {
                    return false;
                }
                if ((this.bitField0_ & 0x4) != 4) {
                    return false;
                }
                if ((this.bitField0_ & 0x10) != 16) {
                    return false;
                }
                int count = this.kvBuilder_ == null ? this.kv_.size() : this.kvBuilder_.getCount();
                for (int i = 0; i < count; i++) {
                    TcpMessages.Kv kv = this.kvBuilder_ == null ? this.kv_.get(i) : this.kvBuilder_.getMessage(i);
                    if (!kv.isInitialized()) {
                        return false;
                    }
                }
                return true;
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException
            {
                TcpMessages.TcpResponse parsedMessage = null;
                try
                {
                    parsedMessage = (TcpMessages.TcpResponse)TcpMessages.TcpResponse.PARSER.parsePartialFrom(input, extensionRegistry);
                }
                catch (InvalidProtocolBufferException e)
                {
                    parsedMessage = (TcpMessages.TcpResponse)e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                }
                finally
                {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            public final RepeatedFieldBuilderV3<TcpMessages.Kv, TcpMessages.Kv.Builder, TcpMessages.KvOrBuilder> getKvFieldBuilder()
            {
                if (this.kvBuilder_ == null)
                {
                    this.kvBuilder_ = new RepeatedFieldBuilderV3(this.kv_, (this.bitField0_ & 0x8) == 8, getParentForChildren(), isClean());

                    this.kv_ = null;
                }
                return this.kvBuilder_;
            }

            public Builder mergeUnknownFields(UnknownFieldSet unknownFields)
            {
                return super.mergeUnknownFields(unknownFields);
            }

            public Builder setUnknownFields(UnknownFieldSet unknownFields)
            {
                return super.setUnknownFields(unknownFields);
            }

            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value)
            {
                return super.addRepeatedField(field, value);
            }

            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value)
            {
                return super.setRepeatedField(field, index, value);
            }

            public Builder clearOneof(Descriptors.OneofDescriptor oneof)
            {
                return super.clearOneof(oneof);
            }

            public Builder clearField(Descriptors.FieldDescriptor field)
            {
                return super.clearField(field);
            }

            public Builder setField(Descriptors.FieldDescriptor field, Object value)
            {
                return super.setField(field, value);
            }
        }
    }

    public static final class TcpRequest extends GeneratedMessageV3 implements MessageOrBuilder
    {
        private static final long serialVersionUID = 0L;
        private int bitField0_;
        public static final int SEQ_FIELD_NUMBER = 1;
        private int seq_;
        public static final int METHOD_FIELD_NUMBER = 2;
        private volatile Object method_;
        public static final int URL_FIELD_NUMBER = 3;
        private volatile Object url_;
        public static final int KV_FIELD_NUMBER = 4;
        private List<TcpMessages.Kv> kv_;
        public static final int DATALEN_FIELD_NUMBER = 5;
        private int dataLen_;
        private byte memoizedIsInitialized = -1;
        public static final TcpRequest defaultInstance = new TcpRequest();

        @Deprecated
        public static final Parser<TcpRequest>
                PARSER = new AbstractParser<TcpRequest>()
        {
            public TcpMessages.TcpRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException
            {
                return new TcpMessages.TcpRequest(input, extensionRegistry);
            }
        };


        public TcpRequest(GeneratedMessageV3.Builder<?> builder)
        {
            super(builder);
        }

        public TcpRequest()
        {
            this.seq_ = 0;
            this.method_ = "";
            this.url_ = "";
            this.kv_ = Collections.emptyList();
            this.dataLen_ = 0;
        }

        public TcpRequest(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            this();
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try
            {
                boolean done = false;
                while (!done)
                {
                    int tag = input.readTag();
                    switch (tag)
                    {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            this.bitField0_ |= 1;
                            this.seq_ = input.readInt32();
                            break;
                        case 18:
                        {
                            ByteString bs = input.readBytes();
                            this.bitField0_ |= 2;
                            this.method_ = bs;
                            break;
                        }
                        case 26:
                        {
                            ByteString bs = input.readBytes();
                            this.bitField0_ |= 4;
                            this.url_ = bs;
                            break;
                        }
                        case 34:
                            if ((mutable_bitField0_ & 0x8) != 8)
                            {
                                this.kv_ = new ArrayList();
                                mutable_bitField0_ |= 8;
                            }
                            this.kv_.add(input.readMessage(TcpMessages.Kv.PARSER, extensionRegistry));
                            break;
                        case 40:
                            this.bitField0_ |= 8;
                            this.dataLen_ = input.readInt32();
                            break;
                        default:
                            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            }
            catch (InvalidProtocolBufferException e)
            {
                throw e.setUnfinishedMessage(this);
            }
            catch (IOException e)
            {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            }
            finally
            {
                if ((mutable_bitField0_ & 0x8) == 8) {
                    this.kv_ = Collections.unmodifiableList(this.kv_);
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor()
        {
            return TcpMessages.tcpRequestDescriptor;
        }

        public static TcpRequest parseFrom(ByteString data)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }

        public static TcpRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TcpRequest parseFrom(byte[] data)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }

        public static TcpRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TcpRequest parseFrom(InputStream input)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static TcpRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static TcpRequest parseDelimitedFrom(InputStream input)
                throws IOException
        {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static TcpRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static TcpRequest parseFrom(CodedInputStream input)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static TcpRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Builder newBuilder()
        {
            return defaultInstance.toBuilder();
        }

        public static Builder newBuilder(TcpRequest prototype)
        {
            return defaultInstance.toBuilder().mergeFrom(prototype);
        }

        public static Parser<TcpRequest> parser()
        {
            return PARSER;
        }

        public final UnknownFieldSet getUnknownFields()
        {
            return this.unknownFields;
        }

        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
        {
            return TcpMessages.tcpRequestFieldAccessorTable.ensureFieldAccessorsInitialized(TcpMessages.TcpRequest.class, TcpMessages.TcpRequest.Builder.class);
        }

        public boolean hasSeq()
        {
            return (this.bitField0_ & 0x1) == 1;
        }

        public int getSeq()
        {
            return this.seq_;
        }

        public boolean hasMethod()
        {
            return (this.bitField0_ & 0x2) == 2;
        }

        public String getMethod()
        {
            Object ref = this.method_;
            if ((ref instanceof String)) {
                return (String)ref;
            }
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.method_ = s;
            }
            return s;
        }

        public ByteString getMethodBytes()
        {
            Object ref = this.method_;
            if ((ref instanceof String))
            {
                ByteString b = ByteString.copyFromUtf8((String)ref);

                this.method_ = b;
                return b;
            }
            return (ByteString)ref;
        }

        public boolean hasUrl()
        {
            return (this.bitField0_ & 0x4) == 4;
        }

        public String getUrl()
        {
            Object ref = this.url_;
            if ((ref instanceof String)) {
                return (String)ref;
            }
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.url_ = s;
            }
            return s;
        }

        public ByteString getUrlBytes()
        {
            Object ref = this.url_;
            if ((ref instanceof String))
            {
                ByteString b = ByteString.copyFromUtf8((String)ref);

                this.url_ = b;
                return b;
            }
            return (ByteString)ref;
        }

        public List<TcpMessages.Kv> getKvList()
        {
            return this.kv_;
        }

        public List<? extends KvOrBuilder> getKvOrBuilderList()
        {
            return this.kv_;
        }

        public int getKvCount()
        {
            return this.kv_.size();
        }

        public TcpMessages.Kv getKv(int index)
        {
            return (TcpMessages.Kv)this.kv_.get(index);
        }

        public TcpMessages.KvOrBuilder getKvOrBuilder(int index)
        {
            return (TcpMessages.KvOrBuilder)this.kv_.get(index);
        }

        public boolean hasDataLen()
        {
            return (this.bitField0_ & 0x8) == 8;
        }

        public int getDataLen()
        {
            return this.dataLen_;
        }

        public final boolean isInitialized()
        {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            if (!hasSeq())
            {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!hasMethod())
            {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!hasDataLen())
            {
                this.memoizedIsInitialized = 0;
                return false;
            }
            for (int i = 0; i < getKvCount(); i++) {
                if (!getKv(i).isInitialized())
                {
                    this.memoizedIsInitialized = 0;
                    return false;
                }
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        public void writeTo(CodedOutputStream output)
                throws IOException
        {
            if ((this.bitField0_ & 0x1) == 1) {
                output.writeInt32(1, this.seq_);
            }
            if ((this.bitField0_ & 0x2) == 2) {
                GeneratedMessageV3.writeString(output, 2, this.method_);
            }
            if ((this.bitField0_ & 0x4) == 4) {
                GeneratedMessageV3.writeString(output, 3, this.url_);
            }
            for (int i = 0; i < this.kv_.size(); i++) {
                output.writeMessage(4, this.kv_.get(i));
            }
            if ((this.bitField0_ & 0x8) == 8) {
                output.writeInt32(5, this.dataLen_);
            }
            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize()
        {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0_ & 0x1) == 1) {
                size += CodedOutputStream.computeInt32Size(1, this.seq_);
            }
            if ((this.bitField0_ & 0x2) == 2) {
                size += GeneratedMessageV3.computeStringSize(2, this.method_);
            }
            if ((this.bitField0_ & 0x4) == 4) {
                size += GeneratedMessageV3.computeStringSize(3, this.url_);
            }
            for (int i = 0; i < this.kv_.size(); i++) {
                size += CodedOutputStream.computeMessageSize(4, this.kv_.get(i));
            }
            if ((this.bitField0_ & 0x8) == 8) {
                size += CodedOutputStream.computeInt32Size(5, this.dataLen_);
            }
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }

        public boolean equals(Object obj)
        {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof TcpRequest)) {
                return super.equals(obj);
            }
            TcpMessages.TcpRequest other = (TcpMessages.TcpRequest)obj;

            boolean result = true;
            result = (result) && (hasSeq() == other.hasSeq());
            if (hasSeq()) {
                result = (result) && (getSeq() == other.getSeq());
            }
            result = (result) && (hasMethod() == other.hasMethod());
            if (hasMethod()) {
                result = (result) && (getMethod().equals(other.getMethod()));
            }
            result = (result) && (hasUrl() == other.hasUrl());
            if (hasUrl()) {
                result = (result) && (getUrl().equals(other.getUrl()));
            }
            result = (result) && (getKvList().equals(other.getKvList()));
            result = (result) && (hasDataLen() == other.hasDataLen());
            if (hasDataLen()) {
                result = (result) && (getDataLen() == other.getDataLen());
            }
            result = (result) && (this.unknownFields.equals(other.unknownFields));
            return result;
        }

        public int hashCode()
        {
            int hash = this.memoizedHashCode;
            if (hash != 0) {
                return hash;
            }
            hash = 41;
            hash = 19 * hash + getDescriptor().hashCode();
            if (hasSeq())
            {
                hash = 37 * hash + 1;
                hash = 53 * hash + getSeq();
            }
            if (hasMethod())
            {
                hash = 37 * hash + 2;
                hash = 53 * hash + getMethod().hashCode();
            }
            if (hasUrl())
            {
                hash = 37 * hash + 3;
                hash = 53 * hash + getUrl().hashCode();
            }
            if (getKvCount() > 0)
            {
                hash = 37 * hash + 4;
                hash = 53 * hash + getKvList().hashCode();
            }
            if (hasDataLen())
            {
                hash = 37 * hash + 5;
                hash = 53 * hash + getDataLen();
            }
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }

        public TcpMessages.TcpRequest getDefaultInstanceForType()
        {
            return defaultInstance;
        }

        public static TcpRequest getDefaultInstance()
        {
            return defaultInstance;
        }

        public Builder newBuilderForType()
        {
            return newBuilder();
        }

        public Builder toBuilder()
        {
            if (this == defaultInstance) {
                return new Builder();
            }
            return new Builder().mergeFrom(this);
        }

        public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent)
        {
            return new Builder(parent);
        }

        public Parser<TcpRequest> getParserForType()
        {
            return PARSER;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<TcpMessages.TcpRequest.Builder> implements MessageOrBuilder
        {
            public int bitField0_;
            public int seq_;
            public Object method_ = "";


            public Object url_ = "";


            public List<TcpMessages.Kv> kv_ = Collections.emptyList();


            public RepeatedFieldBuilderV3<TcpMessages.Kv, TcpMessages.Kv.Builder, TcpMessages.KvOrBuilder> kvBuilder_;


            public int dataLen_;


            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
            {
                return TcpMessages.tcpRequestFieldAccessorTable.ensureFieldAccessorsInitialized(TcpMessages.TcpRequest.class, TcpMessages.TcpRequest.Builder.class);
            }

            public Builder()
            {
                maybeForceBuilderInitialization();
            }

            public Builder(GeneratedMessageV3.BuilderParent parent)
            {
                super(parent);

                maybeForceBuilderInitialization();
            }

            public final void maybeForceBuilderInitialization()
            {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                    getKvFieldBuilder();
                }
            }

            public Builder clear()
            {
                super.clear();
                this.seq_ = 0;
                this.bitField0_ &= 0xFFFFFFFE;
                this.method_ = "";
                this.bitField0_ &= 0xFFFFFFFD;
                this.url_ = "";
                this.bitField0_ &= 0xFFFFFFFB;
                if (this.kvBuilder_ == null)
                {
                    this.kv_ = Collections.emptyList();
                    this.bitField0_ &= 0xFFFFFFF7;
                }
                else
                {
                    this.kvBuilder_.clear();
                }
                this.dataLen_ = 0;
                this.bitField0_ &= 0xFFFFFFEF;
                return this;
            }

            public Builder clone()
            {
                return super.clone();
            }

            public Descriptors.Descriptor getDescriptorForType()
            {
                return TcpMessages.tcpRequestDescriptor;
            }

            public TcpMessages.TcpRequest getDefaultInstanceForType()
            {
                return TcpMessages.TcpRequest.getDefaultInstance();
            }

            public TcpMessages.TcpRequest build()
            {
                TcpRequest result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            public TcpMessages.TcpRequest buildPartial()
            {
                TcpRequest result = new TcpRequest(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 0x1) == 1) {
                    to_bitField0_ |= 1;
                }
                result.seq_ = this.seq_;
                if ((from_bitField0_ & 0x2) == 2) {
                    to_bitField0_ |= 2;
                }
                result.method_ = this.method_;
                if ((from_bitField0_ & 0x4) == 4) {
                    to_bitField0_ |= 4;
                }
                result.url_ = this.url_;
                if (this.kvBuilder_ == null)
                {
                    if ((this.bitField0_ & 0x8) == 8)
                    {
                        this.kv_ = Collections.unmodifiableList(this.kv_);
                        this.bitField0_ &= 0xFFFFFFF7;
                    }
                    result.kv_ = this.kv_;
                }
                else
                {
                    result.kv_ = this.kvBuilder_.build();
                }
                if ((from_bitField0_ & 0x10) == 16) {
                    to_bitField0_ |= 8;
                }
                result.dataLen_ = this.dataLen_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public Builder mergeFrom(Message other)
            {
                if ((other instanceof TcpMessages.TcpRequest)) {
                    return mergeFrom((TcpMessages.TcpRequest)other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(TcpMessages.TcpRequest other)
            {
                if (other == TcpMessages.TcpRequest.getDefaultInstance()) {
                    return this;
                }
                if (other.hasSeq()) {
                    setSeq(other.getSeq());
                }
                if (other.hasMethod())
                {
                    this.bitField0_ |= 2;
                    this.method_ = other.method_;
                    onChanged();
                }
                if (other.hasUrl())
                {
                    this.bitField0_ |= 4;
                    this.url_ = other.url_;
                    onChanged();
                }
                if (this.kvBuilder_ == null) {
                    if (!other.kv_.isEmpty())
                    {
                        if (this.kv_.isEmpty())
                        {
                            this.kv_ = other.kv_;
                            this.bitField0_ &= 0xFFFFFFF7;
                        }
                        else
                        {
                            ensureKvIsMutable();
                            this.kv_.addAll(other.kv_);
                        }
                        onChanged();
                    }
                } else if (!other.kv_.isEmpty())
                {
                    if (this.kvBuilder_.isEmpty())
                    {
                        this.kvBuilder_.dispose();
                        this.kvBuilder_ = null;
                        this.kv_ = other.kv_;
                        this.bitField0_ &= 0xFFFFFFF7;
                        this.kvBuilder_ = (GeneratedMessageV3.alwaysUseFieldBuilders ? getKvFieldBuilder() : null);
                    }
                    else
                    {
                        this.kvBuilder_.addAllMessages(other.kv_);
                    }
                }
                if (other.hasDataLen()) {
                    setDataLen(other.getDataLen());
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            public final boolean isInitialized()
            {
                if ((this.bitField0_ & 0x1) != 1) {
                    return false;
                }
                if ((this.bitField0_ & 0x2) != 2) {
                    return false;
                }
                if ((this.bitField0_ & 0x10) != 16) {
                    return false;
                }
                int count = this.kvBuilder_ == null ? this.kv_.size() : this.kvBuilder_.getCount();
                for (int i = 0; i < count; i++) {
                    TcpMessages.Kv kv = this.kvBuilder_ == null ? this.kv_.get(i) : this.kvBuilder_.getMessage(i);
                    if (!kv.isInitialized()) {
                        return false;
                    }
                }
                return true;
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException
            {
                TcpMessages.TcpRequest parsedMessage = null;
                try
                {
                    parsedMessage = (TcpMessages.TcpRequest)TcpMessages.TcpRequest.PARSER.parsePartialFrom(input, extensionRegistry);
                }
                catch (InvalidProtocolBufferException e)
                {
                    parsedMessage = (TcpMessages.TcpRequest)e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                }
                finally
                {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            public Builder setSeq(int value)
            {
                this.bitField0_ |= 1;
                this.seq_ = value;
                onChanged();
                return this;
            }

            public Builder setMethod(String value)
            {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 2;
                this.method_ = value;
                onChanged();
                return this;
            }

            public Builder setUrl(String value)
            {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 4;
                this.url_ = value;
                onChanged();
                return this;
            }

            public final void ensureKvIsMutable()
            {
                if ((this.bitField0_ & 0x8) != 8)
                {
                    this.kv_ = new ArrayList(this.kv_);
                    this.bitField0_ |= 8;
                }
            }

            public Builder addKv(TcpMessages.Kv value)
            {
                if (this.kvBuilder_ == null)
                {
                    ensureKvIsMutable();
                    this.kv_.add(value);
                    onChanged();
                }
                else
                {
                    this.kvBuilder_.addMessage(value);
                }
                return this;
            }

            public final RepeatedFieldBuilderV3<TcpMessages.Kv, TcpMessages.Kv.Builder, TcpMessages.KvOrBuilder> getKvFieldBuilder()
            {
                if (this.kvBuilder_ == null)
                {
                    this.kvBuilder_ = new RepeatedFieldBuilderV3(this.kv_, (this.bitField0_ & 0x8) == 8, getParentForChildren(), isClean());

                    this.kv_ = null;
                }
                return this.kvBuilder_;
            }

            public Builder setDataLen(int value)
            {
                this.bitField0_ |= 16;
                this.dataLen_ = value;
                onChanged();
                return this;
            }

            public Builder mergeUnknownFields(UnknownFieldSet unknownFields)
            {
                return super.mergeUnknownFields(unknownFields);
            }

            public Builder setUnknownFields(UnknownFieldSet unknownFields)
            {
                return super.setUnknownFields(unknownFields);
            }

            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value)
            {
                return super.addRepeatedField(field, value);
            }

            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value)
            {
                return super.setRepeatedField(field, index, value);
            }

            public Builder clearOneof(Descriptors.OneofDescriptor oneof)
            {
                return super.clearOneof(oneof);
            }

            public Builder clearField(Descriptors.FieldDescriptor field)
            {
                return super.clearField(field);
            }

            public Builder setField(Descriptors.FieldDescriptor field, Object value)
            {
                return super.setField(field, value);
            }
        }
    }
}
