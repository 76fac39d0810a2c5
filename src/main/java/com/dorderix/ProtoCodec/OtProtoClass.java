/*
 * Defines three protobuf lite message types, each with a Builder: an outer record, the nested
 * record it may hold, and the list element that nested record repeats. A built message is never
 * changed afterwards. Callers change values only through a Builder, which calls copyOnWrite and
 * then the message's private setters on its working instance. Output runs through writeTo and
 * getSerializedSize, and both leave out fields that hold their default value. Input runs through
 * the static parseFrom overloads into the MERGE_FROM_STREAM case of each dynamicMethod. Each type
 * keeps one shared, frozen default instance that seeds builders and parsers and stands in for
 * unset nested fields.
 */
package com.dorderix.ProtoCodec;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Holder class that only groups the message types; its private constructor means it is never
 * instantiated.
 */
public final class OtProtoClass {
    private OtProtoClass() {
    }

    /**
     * The body is empty, so any registry passed in is left as it was; none of these types declare
     * extensions to add.
     */
    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }
    /**
     * Read-only view implemented by both OtProtoMessage and its Builder, so code that only reads
     * can accept either one.
     */
    public interface OtProtoMessageOrBuilder extends
            MessageLiteOrBuilder {

        boolean hasMTrailerTracs();
        TrailerTracs getMTrailerTracs();
        long getMEventTimeMillis();
    }
    /**
     * Protobuf type {@code OtProtoMessage}
     */
    public  static final class OtProtoMessage extends
            GeneratedMessageLite<
                    OtProtoMessage, OtProtoMessage.Builder> implements
            OtProtoMessageOrBuilder {
        /**
         * Private constructor. Instances come only from NEW_MUTABLE_INSTANCE, the static default,
         * or parsing, which itself starts from NEW_MUTABLE_INSTANCE.
         */
        private OtProtoMessage() {
        }
        /**
         * Field number 1. Joined with wire type 2 (length-delimited) it gives the tag that
         * MERGE_FROM_STREAM matches: (1 << 3) | 2 = 10.
         */
        public static final int MTRAILERTRACS_FIELD_NUMBER = 1;
        /**
         * Null means the nested record is unset. hasMTrailerTracs tests exactly this, and writeTo
         * and getSerializedSize skip the field while it is null.
         */
        private TrailerTracs mTrailerTracs_;
        @java.lang.Override
        public boolean hasMTrailerTracs() {
            return mTrailerTracs_ != null;
        }
        @java.lang.Override
        public TrailerTracs getMTrailerTracs() {
            // Never returns null: an unset field reads as the shared empty TrailerTracs. Callers
            // must use hasMTrailerTracs to tell an unset field from one set to an empty record.
            return mTrailerTracs_ == null ? TrailerTracs.getDefaultInstance() : mTrailerTracs_;
        }
        /**
         * Reached only through Builder.setMTrailerTracs after copyOnWrite. Null is rejected here;
         * clearMTrailerTracs is the way to unset the field.
         */
        private void setMTrailerTracs(TrailerTracs value) {
            if (value == null) {
                throw new NullPointerException();
            }
            mTrailerTracs_ = value;

        }
        private void setMTrailerTracs(
                TrailerTracs.Builder builderForValue) {
            // The builder is built at the time of this call, so later changes to that builder do
            // not reach this message.
            mTrailerTracs_ = builderForValue.build();

        }
        /**
         * When a non-default record is already stored, this merges rather than replaces.
         * Non-default flag and string values in value win, and value's trailers are appended after
         * the existing ones. Example: an existing record with the flag true, merged with one
         * holding only a string, gives a record with both. When nothing or only the default is
         * stored, value is kept as given.
         */
        private void mergeMTrailerTracs(TrailerTracs value) {
            if (mTrailerTracs_ != null &&
                    mTrailerTracs_ != TrailerTracs.getDefaultInstance()) {
                mTrailerTracs_ =
                        TrailerTracs.newBuilder(mTrailerTracs_).mergeFrom(value).buildPartial();
            } else {
                mTrailerTracs_ = value;
            }

        }
        /**
         * Going back to null restores the unset state, so the field is left out of the output and
         * hasMTrailerTracs turns false.
         */
        private void clearMTrailerTracs() {
            mTrailerTracs_ = null;

        }

        /**
         * Field number 2. With varint wire type 0 its tag is (2 << 3) | 0 = 16, which is matched
         * in MERGE_FROM_STREAM.
         */
        public static final int MEVENTTIMEMILLIS_FIELD_NUMBER = 2;
        /**
         * Zero is the default and is never written, so a zero value and a missing field parse back
         * the same.
         */
        private long mEventTimeMillis_;
        @java.lang.Override
        public long getMEventTimeMillis() {
            return mEventTimeMillis_;
        }
        private void setMEventTimeMillis(long value) {

            mEventTimeMillis_ = value;
        }
        private void clearMEventTimeMillis() {

            mEventTimeMillis_ = 0L;
        }

        /**
         * Writes fields in ascending field-number order and leaves out default values. The
         * conditions here must match those in getSerializedSize, because an enclosing message
         * writes that size as the length prefix for these bytes.
         */
        @java.lang.Override
        public void writeTo(CodedOutputStream output)
                throws java.io.IOException {
            if (mTrailerTracs_ != null) {
                // writeMessage writes the tag, then the nested record's size, then its bytes, so
                // the nested getSerializedSize runs here too.
                output.writeMessage(1, getMTrailerTracs());
            }
            if (mEventTimeMillis_ != 0L) {
                // int64 goes out as a plain varint. For example, 1000 needs 2 varint bytes plus 1
                // tag byte, 3 in all, while any negative value takes 10 varint bytes.
                output.writeInt64(2, mEventTimeMillis_);
            }
        }

        @java.lang.Override
        public int getSerializedSize() {
            // memoizedSerializedSize stays -1 until the first computation and then holds the
            // cached total. Nothing here resets it, so the cache relies on a message not changing
            // after this call. Builder edits work on a separate copy made by copyOnWrite.
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (mTrailerTracs_ != null) {
                // computeMessageSize counts the tag, the length varint and the nested size. A
                // 20-byte nested record costs 1 + 1 + 20 = 22.
                size += CodedOutputStream
                        .computeMessageSize(1, getMTrailerTracs());
            }
            if (mEventTimeMillis_ != 0L) {
                size += CodedOutputStream
                        .computeInt64Size(2, mEventTimeMillis_);
            }
            // Stores the total so later calls, including the one inside writeMessage of an
            // enclosing message, return it without walking the fields again.
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Every parseFrom overload hands DEFAULT_INSTANCE to the library as the prototype, and
         * each ends in this type's MERGE_FROM_STREAM case. Malformed bytes raise
         * InvalidProtocolBufferException.
         */
        public static OtProtoMessage parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        /**
         * The registry is passed down to nested readMessage calls. No extensions are declared, so
         * it does not change what is read.
         */
        public static OtProtoMessage parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static OtProtoMessage parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static OtProtoMessage parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        /**
         * Reads the stream to its end as one message, so the stream cannot carry anything after
         * it.
         */
        public static OtProtoMessage parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static OtProtoMessage parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        /**
         * Reads a varint length and then exactly that many bytes, so several messages can follow
         * one another on one stream. At the end of the stream it returns null instead of a
         * message.
         */
        public static OtProtoMessage parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static OtProtoMessage parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        /**
         * Reads from an existing CodedInputStream up to its end or its current limit. This is how
         * a caller can parse a message embedded in larger input.
         */
        public static OtProtoMessage parseFrom(
                CodedInputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static OtProtoMessage parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Starts from the empty default, so every field of the new builder holds its default
         * value.
         */
        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }
        public static Builder newBuilder(OtProtoMessage prototype) {
            // Copies every non-default field of prototype into the new builder. A nested record in
            // prototype is merged with mergeMTrailerTracs's rules; prototype itself is not
            // changed.
            return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * Protobuf type {@code OtProtoMessage}
         */
        public  static final class Builder extends
                GeneratedMessageLite.Builder<
                        OtProtoMessage, Builder> implements
                OtProtoMessageOrBuilder {
            // Construct using com.dorderix.ProtoCodec.OtProtoClass.OtProtoMessage.newBuilder()
            private Builder() {
                // The library constructor gets a fresh mutable instance through
                // NEW_MUTABLE_INSTANCE, so the builder never writes into DEFAULT_INSTANCE.
                super(DEFAULT_INSTANCE);
            }


            @java.lang.Override
            public boolean hasMTrailerTracs() {
                // Getters read the working instance directly and need no copy step.
                return instance.hasMTrailerTracs();
            }
            @java.lang.Override
            public TrailerTracs getMTrailerTracs() {
                return instance.getMTrailerTracs();
            }
            public Builder setMTrailerTracs(TrailerTracs value) {
                // copyOnWrite must come before each change. After build(), the working instance
                // belongs to the returned message, and this call swaps in a mutable copy. Example:
                // build(), then setMEventTimeMillis(5): the built message still reads its old
                // value.
                copyOnWrite();
                instance.setMTrailerTracs(value);
                return this;
            }
            public Builder setMTrailerTracs(
                    TrailerTracs.Builder builderForValue) {
                copyOnWrite();
                // The passed builder is built right away inside the message's setter, so changes
                // to it afterwards have no effect here.
                instance.setMTrailerTracs(builderForValue);
                return this;
            }
            public Builder mergeMTrailerTracs(TrailerTracs value) {
                copyOnWrite();
                // Uses the same copy step as the setters, then the message-side merge. A nested
                // record present before the call is combined with value, not replaced.
                instance.mergeMTrailerTracs(value);
                return this;
            }
            public Builder clearMTrailerTracs() {
                copyOnWrite();
                // After this call hasMTrailerTracs is false, and getMTrailerTracs returns the
                // empty default.
                instance.clearMTrailerTracs();
                return this;
            }

            @java.lang.Override
            public long getMEventTimeMillis() {
                return instance.getMEventTimeMillis();
            }
            public Builder setMEventTimeMillis(long value) {
                // Any long is accepted. Setting zero makes the field disappear from the output,
                // just as clearMEventTimeMillis does.
                copyOnWrite();
                instance.setMEventTimeMillis(value);
                return this;
            }
            public Builder clearMEventTimeMillis() {
                copyOnWrite();
                instance.clearMEventTimeMillis();
                return this;
            }

        }

        /**
         * Single entry point the library calls for per-type work, chosen by MethodToInvoke. Cases
         * without a return fall through to the next one, and an operation not listed raises
         * UnsupportedOperationException.
         */
        @java.lang.Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    // Fresh empty instance that builders and parsers use as their working copy.
                    return new OtProtoMessage();
                }
                case IS_INITIALIZED: {
                    // A non-null result reports the message as initialized. No field here is
                    // required, so the answer is always yes.
                    return DEFAULT_INSTANCE;
                }
                case MAKE_IMMUTABLE: {
                    // Nothing to freeze: the fields are a reference to an already built nested
                    // message and a long.
                    return null;
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    OtProtoMessage other = (OtProtoMessage) arg1;
                    // One visitor serves merging, equality and hashing. A merging visitor combines
                    // the other's nested record with this one; the others compare or hash the
                    // pair.
                    mTrailerTracs_ = (TrailerTracs) visitor.visitMessage(mTrailerTracs_, other.mTrailerTracs_);
                    // For a long, non-zero counts as present. When merging, the other's value
                    // replaces this one only if it is non-zero. Example: this 7 and other 0 gives
                    // 7; this 7 and other 9 gives 9.
                    mEventTimeMillis_ = visitor.visitLong(mEventTimeMillis_ != 0L, mEventTimeMillis_, other.mEventTimeMillis_ != 0L, other.mEventTimeMillis_);
                    MergeFromVisitor mergeVisitor = MergeFromVisitor.INSTANCE;
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    // Reads tag by tag until the input ends or skipField meets an end-group tag.
                    // Fields apply in the order read, so a later value of the same scalar field
                    // replaces an earlier one.
                    boolean done = false;
                    while (!done) {
                        try {
                            // readTag returns 0 at the end of the input or of the current length
                            // limit, which ends the loop.
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                default: {
                                    // Unknown field numbers, and known numbers arriving with
                                    // another wire type, produce tags no case matches. They are
                                    // skipped and dropped, so they do not survive a parse and
                                    // write round trip.
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                                case 10: {
                                    TrailerTracs.Builder subBuilder = null;
                                    // A second occurrence of field 1 merges into the record
                                    // already read instead of replacing it. The earlier value is
                                    // saved as a builder before readMessage overwrites the field.
                                    if (mTrailerTracs_ != null) {
                                        subBuilder = mTrailerTracs_.toBuilder();
                                    }
                                    mTrailerTracs_ = input.readMessage(TrailerTracs.parser(), extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.mergeFrom(mTrailerTracs_);
                                        // buildPartial only combines the two records; the combined
                                        // record is stored back in the field.
                                        mTrailerTracs_ = subBuilder.buildPartial();
                                    }

                                    break;
                                }
                                case 16: {

                                    // Tag 16 is field 2 as a varint. A repeated occurrence keeps
                                    // the last value read.
                                    mEventTimeMillis_ = input.readInt64();
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // dynamicMethod cannot throw checked exceptions, so the parse error is
                            // wrapped in RuntimeException. The partly filled message is attached
                            // through setUnfinishedMessage.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            // Plain I/O failures become InvalidProtocolBufferException first,
                            // keeping only their message text, and are then wrapped the same way.
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                }
                // MERGE_FROM_STREAM has no return, so after its loop control falls into this case
                // and returns the shared default. The merge has already filled this instance by
                // then.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    // Double-checked lazy creation. The volatile field publishes the parser to
                    // other threads, and the lock stops two threads from each making one.
                    if (PARSER == null) {    synchronized (OtProtoMessage.class) {
                        if (PARSER == null) {
                            // This parser creates each result through NEW_MUTABLE_INSTANCE on the
                            // default and fills it with MERGE_FROM_STREAM.
                            PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                        }
                    }
                    }
                    return PARSER;
                }
            }
            // Reached only for a MethodToInvoke value the switch above does not handle.
            throw new UnsupportedOperationException();
        }


        /**
         * Shared empty message. Unset nested getters return it, builders and parsers start from
         * it, and the static block freezes it before the class is usable.
         */
        private static final OtProtoMessage DEFAULT_INSTANCE;
        static {
            DEFAULT_INSTANCE = new OtProtoMessage();
            // makeImmutable runs the MAKE_IMMUTABLE case and marks the instance built, so no
            // builder can change it.
            DEFAULT_INSTANCE.makeImmutable();
        }

        public static OtProtoMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Stays null until the first GET_PARSER request and is reused afterwards.
         */
        private static volatile Parser<OtProtoMessage> PARSER;

        public static Parser<OtProtoMessage> parser() {
            // Goes through the default instance, so the first call creates the parser via
            // GET_PARSER.
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    /**
     * Read-only view shared by TrailerTracs and its Builder.
     */
    public interface TrailerTracsOrBuilder extends
            MessageLiteOrBuilder {

        boolean getMTrailerTracsRequest();
        String getMAMGCUA();
        ByteString
        getMAMGCUABytes();
        java.util.List<Trailer>
        getMTrailerList();
        Trailer getMTrailer(int index);
        int getMTrailerCount();
    }
    /**
     * Protobuf type {@code TrailerTracs}
     */
    public  static final class TrailerTracs extends
            GeneratedMessageLite<
                    TrailerTracs, TrailerTracs.Builder> implements
            TrailerTracsOrBuilder {
        /**
         * Private constructor. Instances come from NEW_MUTABLE_INSTANCE, the static default, or
         * parsing.
         */
        private TrailerTracs() {
        }
        private int bitField0_;
        /**
         * Field number 1 with varint wire type, so its tag is (1 << 3) | 0 = 8.
         */
        public static final int MTRAILERTRACSREQUEST_FIELD_NUMBER = 1;
        /**
         * false is the default and is never written, so false and missing read back alike.
         */
        private boolean mTrailerTracsRequest_;
        @java.lang.Override
        public boolean getMTrailerTracsRequest() {
            return mTrailerTracsRequest_;
        }
        private void setMTrailerTracsRequest(boolean value) {

            mTrailerTracsRequest_ = value;
        }
        private void clearMTrailerTracsRequest() {

            mTrailerTracsRequest_ = false;
        }

        /**
         * Field number 2, length-delimited, so its tag is (2 << 3) | 2 = 18.
         */
        public static final int MAMGC_UA_FIELD_NUMBER = 2;
        private String mAMGCUA_ = "";
        @java.lang.Override
        public String getMAMGCUA() {
            return mAMGCUA_;
        }
        @java.lang.Override
        public ByteString
        getMAMGCUABytes() {
            // Encodes the text to UTF-8 on every call, so each call returns a new ByteString.
            // getMAMGCUA is cheaper when text is enough.
            return ByteString.copyFromUtf8(mAMGCUA_);
        }
        private void setMAMGCUA(
                String value) {
            // Null is rejected; use clearMAMGCUA to reset the field.
            if (value == null) {
                throw new NullPointerException();
            }

            mAMGCUA_ = value;
        }
        private void clearMAMGCUA() {

            // Resets to the value the default instance holds, which is this field's initial value.
            mAMGCUA_ = getDefaultInstance().getMAMGCUA();
        }
        private void setMAMGCUABytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Throws when value is not valid UTF-8. The field therefore always holds decodable
            // text, which readStringRequireUtf8 accepts when the message is parsed back.
            checkByteStringIsUtf8(value);

            mAMGCUA_ = value.toStringUtf8();
        }

        /**
         * Field number 3, a repeated message, so each element travels with tag (3 << 3) | 2 = 26.
         */
        public static final int MTRAILER_FIELD_NUMBER = 3;
        /**
         * Starts as the shared empty list, which cannot be changed. ensureMTrailerIsMutable swaps
         * in a private copy before the first change.
         */
        private Internal.ProtobufList<Trailer> mTrailer_ = emptyProtobufList();
        @java.lang.Override
        public java.util.List<Trailer> getMTrailerList() {
            // Returns the internal list itself. On a built message MAKE_IMMUTABLE has frozen it,
            // so attempts to change it throw.
            return mTrailer_;
        }
        public java.util.List<? extends TrailerOrBuilder>
        getMTrailerOrBuilderList() {
            return mTrailer_;
        }
        @java.lang.Override
        public int getMTrailerCount() {
            return mTrailer_.size();
        }
        @java.lang.Override
        public Trailer getMTrailer(int index) {
            // Throws IndexOutOfBoundsException unless index is between 0 and getMTrailerCount() -
            // 1.
            return mTrailer_.get(index);
        }
        public TrailerOrBuilder getMTrailerOrBuilder(
                int index) {
            return mTrailer_.get(index);
        }
        /**
         * Called before every list change. It copies only while the current list is frozen, so
         * many edits after one freeze cost a single copy.
         */
        private void ensureMTrailerIsMutable() {
            if (!mTrailer_.isModifiable()) {
                mTrailer_ =
                        GeneratedMessageLite.mutableCopy(mTrailer_);
            }
        }

        /**
         * Replaces the element at index, which must already exist. Null is rejected before the
         * list is touched.
         */
        private void setMTrailer(
                int index, Trailer value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureMTrailerIsMutable();
            mTrailer_.set(index, value);
        }
        private void setMTrailer(
                int index, Trailer.Builder builderForValue) {
            ensureMTrailerIsMutable();
            // The builder is built at the time of this call; later changes to it are not seen
            // here.
            mTrailer_.set(index, builderForValue.build());
        }
        private void addMTrailer(Trailer value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureMTrailerIsMutable();
            // Appends at the end, so parse order and insertion order both become output order.
            mTrailer_.add(value);
        }
        private void addMTrailer(
                int index, Trailer value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureMTrailerIsMutable();
            // Inserts at index and shifts later elements up by one. index may equal the count,
            // which appends.
            mTrailer_.add(index, value);
        }
        private void addMTrailer(
                Trailer.Builder builderForValue) {
            ensureMTrailerIsMutable();
            mTrailer_.add(builderForValue.build());
        }
        private void addMTrailer(
                int index, Trailer.Builder builderForValue) {
            ensureMTrailerIsMutable();
            mTrailer_.add(index, builderForValue.build());
        }
        private void addAllMTrailer(
                Iterable<? extends Trailer> values) {
            ensureMTrailerIsMutable();
            // Appends every element of values in iteration order after the existing elements.
            AbstractMessageLite.addAll(
                    values, mTrailer_);
        }
        private void clearMTrailer() {
            // Swaps in the shared empty list rather than clearing in place, so a list that belongs
            // to a built message is left as it was.
            mTrailer_ = emptyProtobufList();
        }
        private void removeMTrailer(int index) {
            ensureMTrailerIsMutable();
            // Removes the element and shifts later ones down by one. index must exist.
            mTrailer_.remove(index);
        }

        /**
         * Writes the flag, then the string, then each trailer as its own field-3 record in list
         * order. An empty list writes nothing.
         */
        @java.lang.Override
        public void writeTo(CodedOutputStream output)
                throws java.io.IOException {
            if (mTrailerTracsRequest_ != false) {
                // A true flag costs 2 bytes: tag 8 and the value 1.
                output.writeBool(1, mTrailerTracsRequest_);
            }
            if (!mAMGCUA_.isEmpty()) {
                output.writeString(2, getMAMGCUA());
            }
            for (int i = 0; i < mTrailer_.size(); i++) {
                output.writeMessage(3, mTrailer_.get(i));
            }
        }

        @java.lang.Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (mTrailerTracsRequest_ != false) {
                size += CodedOutputStream
                        .computeBoolSize(1, mTrailerTracsRequest_);
            }
            // computeStringSize counts the tag, the length varint and the UTF-8 bytes. For
            // example, "abc" costs 1 + 1 + 3 = 5.
            if (!mAMGCUA_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(2, getMAMGCUA());
            }
            // Each element adds its own tag and length prefix. Three trailers of 10 bytes each add
            // 3 × (1 + 1 + 10) = 36.
            for (int i = 0; i < mTrailer_.size(); i++) {
                size += CodedOutputStream
                        .computeMessageSize(3, mTrailer_.get(i));
            }
            // Cached as in OtProtoMessage. Builder edits reach a separate instance through
            // copyOnWrite, so a cached total is not reused after a change.
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Parse entry points as for OtProtoMessage. They end in this type's MERGE_FROM_STREAM case
         * with DEFAULT_INSTANCE as the prototype.
         */
        public static TrailerTracs parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static TrailerTracs parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static TrailerTracs parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static TrailerTracs parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static TrailerTracs parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static TrailerTracs parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        /**
         * Length-prefixed read, so several records can share one stream; it returns null at the
         * end of the stream.
         */
        public static TrailerTracs parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static TrailerTracs parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static TrailerTracs parseFrom(
                CodedInputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static TrailerTracs parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * New builder with every field at its default and an empty trailer list.
         */
        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }
        public static Builder newBuilder(TrailerTracs prototype) {
            // Copies prototype's set flag, non-empty string and all its trailers into the new
            // builder.
            return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * Protobuf type {@code TrailerTracs}
         */
        public  static final class Builder extends
                GeneratedMessageLite.Builder<
                        TrailerTracs, Builder> implements
                TrailerTracsOrBuilder {
            // Construct using com.dorderix.ProtoCodec.OtProtoClass.TrailerTracs.newBuilder()
            private Builder() {
                // The library gives the builder its own mutable instance through
                // NEW_MUTABLE_INSTANCE.
                super(DEFAULT_INSTANCE);
            }


            @java.lang.Override
            public boolean getMTrailerTracsRequest() {
                return instance.getMTrailerTracsRequest();
            }
            public Builder setMTrailerTracsRequest(boolean value) {
                copyOnWrite();
                // copyOnWrite first, so a message built earlier from this builder keeps its old
                // flag.
                instance.setMTrailerTracsRequest(value);
                return this;
            }
            public Builder clearMTrailerTracsRequest() {
                copyOnWrite();
                instance.clearMTrailerTracsRequest();
                return this;
            }

            @java.lang.Override
            public String getMAMGCUA() {
                return instance.getMAMGCUA();
            }
            @java.lang.Override
            public ByteString
            getMAMGCUABytes() {
                return instance.getMAMGCUABytes();
            }
            public Builder setMAMGCUA(
                    String value) {
                copyOnWrite();
                // Null throws NullPointerException from the message setter, after copyOnWrite has
                // already run.
                instance.setMAMGCUA(value);
                return this;
            }
            public Builder clearMAMGCUA() {
                copyOnWrite();
                instance.clearMAMGCUA();
                return this;
            }
            public Builder setMAMGCUABytes(
                    ByteString value) {
                copyOnWrite();
                // Invalid UTF-8 throws here, and the field keeps its previous value.
                instance.setMAMGCUABytes(value);
                return this;
            }

            @java.lang.Override
            public java.util.List<Trailer> getMTrailerList() {
                // Wraps the working list so callers can read it but must change it through the
                // builder. The view follows later edits only until copyOnWrite or a list copy
                // swaps the underlying list.
                return java.util.Collections.unmodifiableList(
                        instance.getMTrailerList());
            }
            @java.lang.Override
            public int getMTrailerCount() {
                return instance.getMTrailerCount();
            }
            @java.lang.Override
            public Trailer getMTrailer(int index) {
                return instance.getMTrailer(index);
            }
            public Builder setMTrailer(
                    int index, Trailer value) {
                copyOnWrite();
                // The copy step runs first; index must already exist in the list.
                instance.setMTrailer(index, value);
                return this;
            }
            public Builder setMTrailer(
                    int index, Trailer.Builder builderForValue) {
                copyOnWrite();
                instance.setMTrailer(index, builderForValue);
                return this;
            }
            public Builder addMTrailer(Trailer value) {
                copyOnWrite();
                // Every list change copies the working instance if needed, and then the list if it
                // is frozen.
                instance.addMTrailer(value);
                return this;
            }
            public Builder addMTrailer(
                    int index, Trailer value) {
                copyOnWrite();
                instance.addMTrailer(index, value);
                return this;
            }
            public Builder addMTrailer(
                    Trailer.Builder builderForValue) {
                copyOnWrite();
                instance.addMTrailer(builderForValue);
                return this;
            }
            public Builder addMTrailer(
                    int index, Trailer.Builder builderForValue) {
                copyOnWrite();
                instance.addMTrailer(index, builderForValue);
                return this;
            }
            public Builder addAllMTrailer(
                    Iterable<? extends Trailer> values) {
                copyOnWrite();
                // Appends all of values after the current elements.
                instance.addAllMTrailer(values);
                return this;
            }
            public Builder clearMTrailer() {
                copyOnWrite();
                // After this call getMTrailerCount() is 0, and messages built earlier keep their
                // lists.
                instance.clearMTrailer();
                return this;
            }
            public Builder removeMTrailer(int index) {
                copyOnWrite();
                // Shifts later elements down; an index outside the list throws.
                instance.removeMTrailer(index);
                return this;
            }

        }

        /**
         * Same dispatch as OtProtoMessage.dynamicMethod; MAKE_IMMUTABLE and VISIT also handle the
         * list.
         */
        @java.lang.Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new TrailerTracs();
                }
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                case MAKE_IMMUTABLE: {
                    // Freezes the trailer list so a built message cannot be changed through
                    // getMTrailerList. The flag and string need no freezing.
                    mTrailer_.makeImmutable();
                    return null;
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    TrailerTracs other = (TrailerTracs) arg1;
                    // When merging, the other's flag is taken only when it is true, so a merge can
                    // set the flag but never clear it.
                    mTrailerTracsRequest_ = visitor.visitBoolean(mTrailerTracsRequest_ != false, mTrailerTracsRequest_, other.mTrailerTracsRequest_ != false, other.mTrailerTracsRequest_);
                    // A string counts as set when non-empty; when merging, the other's string
                    // replaces this one only if it is non-empty.
                    mAMGCUA_ = visitor.visitString(!mAMGCUA_.isEmpty(), mAMGCUA_, !other.mAMGCUA_.isEmpty(), other.mAMGCUA_);
                    // When merging, the other's trailers are appended after this one's. Equality
                    // compares the lists element by element in order.
                    mTrailer_= visitor.visitList(mTrailer_, other.mTrailer_);
                    if (visitor == MergeFromVisitor
                            .INSTANCE) {
                        bitField0_ |= other.bitField0_;
                    }
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    // Same tag loop as OtProtoMessage: it ends at tag 0 or an end-group tag, and
                    // unknown tags are skipped and dropped.
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                default: {
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                                case 8: {

                                    // Tag 8 is field 1 as a varint; a later occurrence replaces an
                                    // earlier one.
                                    mTrailerTracsRequest_ = input.readBool();
                                    break;
                                }
                                case 18: {
                                    // readStringRequireUtf8 rejects bytes that are not valid UTF-8
                                    // with InvalidProtocolBufferException, which is wrapped below.
                                    String s = input.readStringRequireUtf8();

                                    mAMGCUA_ = s;
                                    break;
                                }
                                case 26: {
                                    // The copy-before-change rule of ensureMTrailerIsMutable, done
                                    // inline. Each tag-26 record adds one element, so a list of n
                                    // trailers arrives as n separate records.
                                    if (!mTrailer_.isModifiable()) {
                                        mTrailer_ =
                                                GeneratedMessageLite.mutableCopy(mTrailer_);
                                    }
                                    mTrailer_.add(
                                            input.readMessage(Trailer.parser(), extensionRegistry));
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Wrapped unchecked so it can leave dynamicMethod, with this partly
                            // read record attached.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                }
                // After the stream loop, control falls into this case and returns the shared
                // default; the data has already been read into this instance.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    // Same double-checked, lock-guarded lazy creation as for OtProtoMessage, using
                    // this class as the lock.
                    if (PARSER == null) {    synchronized (TrailerTracs.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                        }
                    }
                    }
                    return PARSER;
                }
            }
            throw new UnsupportedOperationException();
        }


        /**
         * Frozen empty TrailerTracs. OtProtoMessage.getMTrailerTracs returns it for an unset
         * field, and builders and parsers start from it.
         */
        private static final TrailerTracs DEFAULT_INSTANCE;
        static {
            DEFAULT_INSTANCE = new TrailerTracs();
            DEFAULT_INSTANCE.makeImmutable();
        }

        public static TrailerTracs getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Null until the first GET_PARSER request, then reused by every thread.
         */
        private static volatile Parser<TrailerTracs> PARSER;

        public static Parser<TrailerTracs> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    /**
     * Read-only view shared by Trailer and its Builder.
     */
    public interface TrailerOrBuilder extends
            MessageLiteOrBuilder {

        String getDeviceType();
        ByteString
        getDeviceTypeBytes();

        String getTTDeviceUA();
        ByteString
        getTTDeviceUABytes();

        long getEventDateTime();

        long getMIdEventTimeMillis();

        long getMSpecEventTimeMillis();

        String getTrailerID();
        ByteString
        getTrailerIDBytes();

        String getEventType();
        ByteString
        getEventTypeBytes();
    }
    /**
     * Protobuf type {@code Trailer}
     */
    public  static final class Trailer extends
            GeneratedMessageLite<
                    Trailer, Trailer.Builder> implements
            TrailerOrBuilder {
        /**
         * Private constructor. Instances come from NEW_MUTABLE_INSTANCE, the static default, or
         * parsing.
         */
        private Trailer() {
        }
        /**
         * Field number 1, length-delimited, so its tag is (1 << 3) | 2 = 10.
         */
        public static final int DEVICETYPE_FIELD_NUMBER = 1;
        /**
         * Non-null by rule: setters reject null, and parsing stores only decoded strings.
         */
        private String deviceType_ = "";
        @java.lang.Override
        public String getDeviceType() {
            return deviceType_;
        }
        @java.lang.Override
        public ByteString
        getDeviceTypeBytes() {
            // Encodes to UTF-8 on each call and returns a new ByteString each time.
            return ByteString.copyFromUtf8(deviceType_);
        }
        private void setDeviceType(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            deviceType_ = value;
        }
        private void clearDeviceType() {

            deviceType_ = getDefaultInstance().getDeviceType();
        }
        private void setDeviceTypeBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Invalid UTF-8 throws before the field changes, so the stored text always survives a
            // write and a strict read.
            checkByteStringIsUtf8(value);

            deviceType_ = value.toStringUtf8();
        }

        /**
         * Field number 2, length-delimited, so its tag is (2 << 3) | 2 = 18.
         */
        public static final int TTDEVICEUA_FIELD_NUMBER = 2;
        private String tTDeviceUA_ = "";
        @java.lang.Override
        public String getTTDeviceUA() {
            return tTDeviceUA_;
        }
        @java.lang.Override
        public ByteString
        getTTDeviceUABytes() {
            return ByteString.copyFromUtf8(tTDeviceUA_);
        }
        private void setTTDeviceUA(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            tTDeviceUA_ = value;
        }
        private void clearTTDeviceUA() {

            // Resets to the default instance's value, which is the field's initial value.
            tTDeviceUA_ = getDefaultInstance().getTTDeviceUA();
        }
        private void setTTDeviceUABytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            tTDeviceUA_ = value.toStringUtf8();
        }

        /**
         * Field number 3 as int64, so its tag is (3 << 3) | 0 = 24. Zero is never written.
         */
        public static final int EVENTDATETIME_FIELD_NUMBER = 3;
        private long eventDateTime_;
        @java.lang.Override
        public long getEventDateTime() {
            return eventDateTime_;
        }
        private void setEventDateTime(long value) {

            eventDateTime_ = value;
        }
        private void clearEventDateTime() {

            eventDateTime_ = 0L;
        }

        /**
         * Field number 4, so its tag is (4 << 3) | 0 = 32.
         */
        public static final int MIDEVENTTIMEMILLIS_FIELD_NUMBER = 4;
        private long mIdEventTimeMillis_;
        @java.lang.Override
        public long getMIdEventTimeMillis() {
            return mIdEventTimeMillis_;
        }
        private void setMIdEventTimeMillis(long value) {

            mIdEventTimeMillis_ = value;
        }
        private void clearMIdEventTimeMillis() {

            mIdEventTimeMillis_ = 0L;
        }

        /**
         * Field number 5, so its tag is (5 << 3) | 0 = 40.
         */
        public static final int MSPECEVENTTIMEMILLIS_FIELD_NUMBER = 5;
        private long mSpecEventTimeMillis_;
        @java.lang.Override
        public long getMSpecEventTimeMillis() {
            return mSpecEventTimeMillis_;
        }
        private void setMSpecEventTimeMillis(long value) {

            mSpecEventTimeMillis_ = value;
        }
        private void clearMSpecEventTimeMillis() {

            mSpecEventTimeMillis_ = 0L;
        }

        /**
         * Field number 6, length-delimited, so its tag is (6 << 3) | 2 = 50.
         */
        public static final int TRAILERID_FIELD_NUMBER = 6;
        private String trailerID_ = "";
        @java.lang.Override
        public String getTrailerID() {
            return trailerID_;
        }
        @java.lang.Override
        public ByteString
        getTrailerIDBytes() {
            return ByteString.copyFromUtf8(trailerID_);
        }
        private void setTrailerID(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            trailerID_ = value;
        }
        private void clearTrailerID() {

            trailerID_ = getDefaultInstance().getTrailerID();
        }
        private void setTrailerIDBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            trailerID_ = value.toStringUtf8();
        }

        /**
         * Field number 7, length-delimited, so its tag is (7 << 3) | 2 = 58.
         */
        public static final int EVENTTYPE_FIELD_NUMBER = 7;
        private String eventType_ = "";
        @java.lang.Override
        public String getEventType() {
            return eventType_;
        }
        @java.lang.Override
        public ByteString
        getEventTypeBytes() {
            return ByteString.copyFromUtf8(eventType_);
        }
        private void setEventType(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            eventType_ = value;
        }
        private void clearEventType() {

            eventType_ = getDefaultInstance().getEventType();
        }
        private void setEventTypeBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            eventType_ = value.toStringUtf8();
        }

        /**
         * Writes up to seven fields in field-number order, leaving out empty strings and zero
         * longs. A Trailer with every field at its default writes zero bytes.
         */
        @java.lang.Override
        public void writeTo(CodedOutputStream output)
                throws java.io.IOException {
            if (!deviceType_.isEmpty()) {
                output.writeString(1, getDeviceType());
            }
            if (!tTDeviceUA_.isEmpty()) {
                output.writeString(2, getTTDeviceUA());
            }
            if (eventDateTime_ != 0L) {
                // Negative longs take 10 varint bytes plus the tag, 11 in all; 1000 takes 3.
                output.writeInt64(3, eventDateTime_);
            }
            if (mIdEventTimeMillis_ != 0L) {
                output.writeInt64(4, mIdEventTimeMillis_);
            }
            if (mSpecEventTimeMillis_ != 0L) {
                output.writeInt64(5, mSpecEventTimeMillis_);
            }
            if (!trailerID_.isEmpty()) {
                output.writeString(6, getTrailerID());
            }
            if (!eventType_.isEmpty()) {
                output.writeString(7, getEventType());
            }
        }

        @java.lang.Override
        public int getSerializedSize() {
            // Returns the cached total when one exists. The conditions below must mirror writeTo
            // field by field.
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (!deviceType_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(1, getDeviceType());
            }
            if (!tTDeviceUA_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(2, getTTDeviceUA());
            }
            if (eventDateTime_ != 0L) {
                // computeInt64Size counts the tag and the varint. For example, 300 needs 1 + 2 = 3
                // bytes, since 300 is above 127 and below 16384.
                size += CodedOutputStream
                        .computeInt64Size(3, eventDateTime_);
            }
            if (mIdEventTimeMillis_ != 0L) {
                size += CodedOutputStream
                        .computeInt64Size(4, mIdEventTimeMillis_);
            }
            if (mSpecEventTimeMillis_ != 0L) {
                size += CodedOutputStream
                        .computeInt64Size(5, mSpecEventTimeMillis_);
            }
            if (!trailerID_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(6, getTrailerID());
            }
            if (!eventType_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(7, getEventType());
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Parse entry points ending in Trailer's MERGE_FROM_STREAM case; TrailerTracs also reads
         * each list element through Trailer.parser().
         */
        public static Trailer parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Trailer parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Trailer parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Trailer parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Trailer parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Trailer parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        /**
         * Reads one length-prefixed Trailer, or returns null at the end of the stream.
         */
        public static Trailer parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static Trailer parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Trailer parseFrom(
                CodedInputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Trailer parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * New builder with all strings at their initial value and all longs at zero.
         */
        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }
        public static Builder newBuilder(Trailer prototype) {
            // Copies prototype's non-empty strings and non-zero longs into the new builder.
            return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * Protobuf type {@code Trailer}
         */
        public  static final class Builder extends
                GeneratedMessageLite.Builder<
                        Trailer, Builder> implements
                TrailerOrBuilder {
            // Construct using com.dorderix.ProtoCodec.OtProtoClass.Trailer.newBuilder()
            private Builder() {
                // The library gives the builder its own mutable Trailer through
                // NEW_MUTABLE_INSTANCE.
                super(DEFAULT_INSTANCE);
            }


            @java.lang.Override
            public String getDeviceType() {
                return instance.getDeviceType();
            }
            @java.lang.Override
            public ByteString
            getDeviceTypeBytes() {
                return instance.getDeviceTypeBytes();
            }
            public Builder setDeviceType(
                    String value) {
                // copyOnWrite before the message setter, so a Trailer already built from this
                // builder keeps its value.
                copyOnWrite();
                instance.setDeviceType(value);
                return this;
            }
            public Builder clearDeviceType() {
                copyOnWrite();
                instance.clearDeviceType();
                return this;
            }
            public Builder setDeviceTypeBytes(
                    ByteString value) {
                copyOnWrite();
                // copyOnWrite runs before the UTF-8 check, so a rejected value leaves the field
                // unchanged but the working instance may already be a fresh copy.
                instance.setDeviceTypeBytes(value);
                return this;
            }

            @java.lang.Override
            public String getTTDeviceUA() {
                return instance.getTTDeviceUA();
            }
            @java.lang.Override
            public ByteString
            getTTDeviceUABytes() {
                return instance.getTTDeviceUABytes();
            }
            public Builder setTTDeviceUA(
                    String value) {
                copyOnWrite();
                instance.setTTDeviceUA(value);
                return this;
            }
            public Builder clearTTDeviceUA() {
                copyOnWrite();
                instance.clearTTDeviceUA();
                return this;
            }
            public Builder setTTDeviceUABytes(
                    ByteString value) {
                copyOnWrite();
                instance.setTTDeviceUABytes(value);
                return this;
            }

            @java.lang.Override
            public long getEventDateTime() {
                return instance.getEventDateTime();
            }
            public Builder setEventDateTime(long value) {
                // Any long is accepted; zero leaves the field out of the output.
                copyOnWrite();
                instance.setEventDateTime(value);
                return this;
            }
            public Builder clearEventDateTime() {
                copyOnWrite();
                instance.clearEventDateTime();
                return this;
            }

            @java.lang.Override
            public long getMIdEventTimeMillis() {
                return instance.getMIdEventTimeMillis();
            }
            public Builder setMIdEventTimeMillis(long value) {
                copyOnWrite();
                instance.setMIdEventTimeMillis(value);
                return this;
            }
            public Builder clearMIdEventTimeMillis() {
                copyOnWrite();
                instance.clearMIdEventTimeMillis();
                return this;
            }

            @java.lang.Override
            public long getMSpecEventTimeMillis() {
                return instance.getMSpecEventTimeMillis();
            }
            public Builder setMSpecEventTimeMillis(long value) {
                copyOnWrite();
                instance.setMSpecEventTimeMillis(value);
                return this;
            }
            public Builder clearMSpecEventTimeMillis() {
                copyOnWrite();
                instance.clearMSpecEventTimeMillis();
                return this;
            }

            @java.lang.Override
            public String getTrailerID() {
                return instance.getTrailerID();
            }
            @java.lang.Override
            public ByteString
            getTrailerIDBytes() {
                return instance.getTrailerIDBytes();
            }
            public Builder setTrailerID(
                    String value) {
                copyOnWrite();
                instance.setTrailerID(value);
                return this;
            }
            public Builder clearTrailerID() {
                copyOnWrite();
                instance.clearTrailerID();
                return this;
            }
            public Builder setTrailerIDBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setTrailerIDBytes(value);
                return this;
            }

            @java.lang.Override
            public String getEventType() {
                return instance.getEventType();
            }
            @java.lang.Override
            public ByteString
            getEventTypeBytes() {
                return instance.getEventTypeBytes();
            }
            public Builder setEventType(
                    String value) {
                copyOnWrite();
                instance.setEventType(value);
                return this;
            }
            public Builder clearEventType() {
                copyOnWrite();
                instance.clearEventType();
                return this;
            }
            public Builder setEventTypeBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setEventTypeBytes(value);
                return this;
            }

        }

        /**
         * Same dispatch as the other two types. Trailer has no list, so MAKE_IMMUTABLE has nothing
         * to do.
         */
        @java.lang.Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new Trailer();
                }
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                case MAKE_IMMUTABLE: {
                    // All fields are strings and longs, which are immutable already.
                    return null;
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    Trailer other = (Trailer) arg1;
                    // For each string, non-empty counts as set. When merging, the other's value
                    // replaces this one only if it is non-empty.
                    deviceType_ = visitor.visitString(!deviceType_.isEmpty(), deviceType_, !other.deviceType_.isEmpty(), other.deviceType_);
                    tTDeviceUA_ = visitor.visitString(!tTDeviceUA_.isEmpty(), tTDeviceUA_, !other.tTDeviceUA_.isEmpty(), other.tTDeviceUA_);
                    // For each long, non-zero counts as set. For example, merging other 0 into
                    // this 12 keeps 12, and merging other 5 gives 5.
                    eventDateTime_ = visitor.visitLong(eventDateTime_ != 0L, eventDateTime_, other.eventDateTime_ != 0L, other.eventDateTime_);
                    mIdEventTimeMillis_ = visitor.visitLong(mIdEventTimeMillis_ != 0L, mIdEventTimeMillis_, other.mIdEventTimeMillis_ != 0L, other.mIdEventTimeMillis_);
                    mSpecEventTimeMillis_ = visitor.visitLong(mSpecEventTimeMillis_ != 0L, mSpecEventTimeMillis_, other.mSpecEventTimeMillis_ != 0L, other.mSpecEventTimeMillis_);
                    trailerID_ = visitor.visitString(!trailerID_.isEmpty(), trailerID_, !other.trailerID_.isEmpty(), other.trailerID_);
                    eventType_ = visitor.visitString(!eventType_.isEmpty(), eventType_, !other.eventType_.isEmpty(), other.eventType_);
                    MergeFromVisitor mergeVisitor = MergeFromVisitor.INSTANCE;
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    // Tag loop as in the other types; a repeated scalar field keeps its last
                    // value, and unknown tags are dropped.
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                default: {
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                                case 10: {
                                    // Strict UTF-8 read. Invalid bytes raise
                                    // InvalidProtocolBufferException, which is wrapped below with
                                    // this partial Trailer attached.
                                    String s = input.readStringRequireUtf8();

                                    deviceType_ = s;
                                    break;
                                }
                                case 18: {
                                    String s = input.readStringRequireUtf8();

                                    tTDeviceUA_ = s;
                                    break;
                                }
                                case 24: {

                                    // Tag 24 is field 3 read as a varint int64.
                                    eventDateTime_ = input.readInt64();
                                    break;
                                }
                                case 32: {

                                    mIdEventTimeMillis_ = input.readInt64();
                                    break;
                                }
                                case 40: {

                                    mSpecEventTimeMillis_ = input.readInt64();
                                    break;
                                }
                                case 50: {
                                    String s = input.readStringRequireUtf8();

                                    trailerID_ = s;
                                    break;
                                }
                                case 58: {
                                    String s = input.readStringRequireUtf8();

                                    eventType_ = s;
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Wrapped unchecked with this partly read Trailer attached; a failure
                            // inside one list element ends the whole TrailerTracs parse.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                }
                // The stream loop falls into this case and returns the shared default after
                // filling this instance.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    // Lazy, lock-guarded creation shared by all threads; the volatile field makes
                    // the finished parser visible to them.
                    if (PARSER == null) {    synchronized (Trailer.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                        }
                    }
                    }
                    return PARSER;
                }
            }
            throw new UnsupportedOperationException();
        }


        /**
         * Frozen empty Trailer that builders and parsers start from.
         */
        private static final Trailer DEFAULT_INSTANCE;
        static {
            DEFAULT_INSTANCE = new Trailer();
            DEFAULT_INSTANCE.makeImmutable();
        }

        public static Trailer getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Null until the first GET_PARSER request, then reused by every thread.
         */
        private static volatile Parser<Trailer> PARSER;

        public static Parser<Trailer> parser() {
            // Goes through the default instance, so the first call creates the parser through
            // GET_PARSER.
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

}
