package com.soldevel.walle.meituan;

/**
 * One id-value pair of an APK Signing Block: the id and the value bytes that ApkSigningBlock
 * writes.
 */
class ApkSigningPayload {
    private final int id;
    private final byte[] buffer;

    ApkSigningPayload(int id, byte[] buffer) {
        this.id = id;
        this.buffer = buffer;
    }

    public int getId() {
        return id;
    }

    public byte[] getByteBuffer() {
        return buffer;
    }
}
