package com.decoder.util;

import org.jcodec.codecs.mpeg4.MPEG4Decoder;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;

/**
 * Replacement for the native MPEG-4 decoder, handing on to jcodec: one decoder at a time, whose
 * frames come out as RGB_565 bytes with their size and dimensions.
 */
public class DecMpeg4 {
    private static MPEG4Decoder sDecoder;
    private static int sWidth;
    private static int sHeight;

    public static synchronized int InitDecoder(int width, int height) {
        sDecoder = new MPEG4Decoder();
        sWidth = width;
        sHeight = height;
        return 0;
    }

    public static synchronized int Decode(byte[] data, int size, byte[] out, int[] outSize, int[] width, int[] height) {
        if (sDecoder == null) {
            return -1;
        }
        try {
            int w = (sWidth + 15) & ~15;
            int h = (sHeight + 15) & ~15;
            Picture pic = sDecoder.decodeFrame(ByteBuffer.wrap(data, 0, size), new byte[3][w * h]);
            if (pic == null) {
                return -1;
            }
            outSize[0] = DecH264.toRGB565(pic, out);
            width[0] = pic.getCroppedWidth();
            height[0] = pic.getCroppedHeight();
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static synchronized int UninitDecoder() {
        sDecoder = null;
        return 0;
    }
}
