/*
 * Builds an APK Signing Block from id-value payloads and writes it little-endian to a DataOutput.
 * It writes the size, each pair, the size again, then the 16-byte magic. Payloads are written in
 * the order they were added.
 */
package com.soldevel.walle.meituan;

import java.io.DataOutput;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

class ApkSigningBlock {
    /**
     * getPayloads returns this live list, so callers can change what gets written.
     */
    private final List<ApkSigningPayload> payloads = new ArrayList();

    public final List<ApkSigningPayload> getPayloads() {
        return this.payloads;
    }

    public void addPayload(ApkSigningPayload payload) {
        this.payloads.add(payload);
    }

    /**
     * The returned size leaves out the leading 8-byte size field: one 10-byte payload gives 24 + 8
     * + 4 + 10 = 46, and 54 bytes are written.
     */
    public long writeApkSigningBlock(DataOutput dataOutput) throws IOException {
        // trailing size field (8) + 16-byte magic
        long blockSize = 24;

        int index;
        for(index = 0; index < this.payloads.size(); ++index) {
            ApkSigningPayload payload = this.payloads.get(index);
            byte[] payloadBuffer = payload.getByteBuffer();
            // getByteBuffer is called again in the write loop and must return the same length
            // there, or the written sizes disagree with the bytes.
            blockSize += (long) (8 + 4 + payloadBuffer.length);
        }

        ByteBuffer blockSizeBuffer = ByteBuffer.allocate(8);
        blockSizeBuffer.order(ByteOrder.LITTLE_ENDIAN);
        blockSizeBuffer.putLong(blockSize);
        ((Buffer) blockSizeBuffer).flip();
        dataOutput.write(blockSizeBuffer.array());

        for(index = 0; index < this.payloads.size(); ++index) {
            ApkSigningPayload payload = this.payloads.get(index);
            byte[] payloadBuffer = payload.getByteBuffer();
            blockSizeBuffer = ByteBuffer.allocate(8);
            blockSizeBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // The pair length counts the 4-byte id plus the value, not this 8-byte length field
            // itself.
            blockSizeBuffer.putLong((long)(4 + payloadBuffer.length));
            ((Buffer) blockSizeBuffer).flip();
            dataOutput.write(blockSizeBuffer.array());
            blockSizeBuffer = ByteBuffer.allocate(4);
            blockSizeBuffer.order(ByteOrder.LITTLE_ENDIAN);
            blockSizeBuffer.putInt(payload.getId());
            ((Buffer) blockSizeBuffer).flip();
            dataOutput.write(blockSizeBuffer.array());
            dataOutput.write(payloadBuffer);
        }

        // Same value as the leading size; the two copies bracket the pairs.
        blockSizeBuffer = ByteBuffer.allocate(8);
        blockSizeBuffer.order(ByteOrder.LITTLE_ENDIAN);
        blockSizeBuffer.putLong(blockSize);
        ((Buffer) blockSizeBuffer).flip();
        dataOutput.write(blockSizeBuffer.array());
        // magic "APK Sig Block 42", low and high halves
        blockSizeBuffer = ByteBuffer.allocate(8);
        blockSizeBuffer.order(ByteOrder.LITTLE_ENDIAN);
        blockSizeBuffer.putLong(2334950737559900225L);
        ((Buffer) blockSizeBuffer).flip();
        dataOutput.write(blockSizeBuffer.array());
        blockSizeBuffer = ByteBuffer.allocate(8);
        blockSizeBuffer.order(ByteOrder.LITTLE_ENDIAN);
        blockSizeBuffer.putLong(3617552046287187010L);
        ((Buffer) blockSizeBuffer).flip();
        dataOutput.write(blockSizeBuffer.array());
        return blockSize;
    }
}
