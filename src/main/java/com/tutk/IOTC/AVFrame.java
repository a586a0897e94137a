package com.tutk.IOTC;

/**
 * One received video frame with the fields of its 16-byte header: codec id (2 bytes), flags
 * (1 byte, bit 0 marks an I-frame) and timestamp in milliseconds (4 bytes at offset 4), little
 * endian.
 */
public class AVFrame {
    public static final int FRAMEINFO_SIZE = 16;

    public byte[] frmData;
    private final short mCodecId;
    private final byte mFlags;
    private final long mTimeStamp;

    public AVFrame(byte[] frameInfo, byte[] data) {
        mCodecId = (short) ((frameInfo[0] & 0xFF) | (frameInfo[1] & 0xFF) << 8);
        mFlags = frameInfo[2];
        mTimeStamp = (frameInfo[4] & 0xFFL) | (frameInfo[5] & 0xFFL) << 8 | (frameInfo[6] & 0xFFL) << 16
                | (frameInfo[7] & 0xFFL) << 24;
        frmData = data;
    }

    public int getFrmSize() {
        return frmData == null ? 0 : frmData.length;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public boolean isIFrame() {
        return (mFlags & 0x01) == 1;
    }

    public short getCodecId() {
        return mCodecId;
    }
}
