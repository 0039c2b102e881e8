/*
 * Carries a buffer and a payload along with their count, limit, offset and size, and exposes them
 * through the Handle getters; getLength reports size only while a payload is set.
 */
package app.protocol;

import app.mqtt.Handle;

public final class ByteBufferWrapper implements Handle {

    public byte[] buffer;
    public int limit;

    public int count;

    public byte[] payload;

    public int size;

    public int offset;


    @Override
    public final int getLength() {
        // A null payload gives length 0 whatever size holds; for example, size 12 with no payload
        // gives 0.
        return payload == null ? 0 : size;
    }

    @Override
    public final byte[] getBuffer() {
        return buffer;
    }

    @Override
    public final int getOffset() {
        return offset;
    }

    @Override
    public final byte[] getPayload() {
        return payload;
    }

    @Override
    public final int getCount() {
        return count;
    }


    @Override
    public final int getLimit() {
        return limit;
    }



}
