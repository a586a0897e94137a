package com.decoder.util;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement for the native H.264 decoder, handing on to jcodec. It decodes Annex B frames into
 * the 2-byte pixels that an RGB_565 bitmap copies from a buffer, and gives the picture's width
 * and height in decParam[2] and decParam[3].
 */
public class DecH264 {
    private static final Map<Integer, H264Decoder> sDecoders = new ConcurrentHashMap<Integer, H264Decoder>();
    private static int sNextHandle = 1;

    public static synchronized int InitDecoderV2(int[] handle) {
        handle[0] = sNextHandle++;
        sDecoders.put(handle[0], new H264Decoder());
        return 0;
    }

    public static int DecoderNalV2(int handle, byte[] data, int size, int[] decParam, byte[] out, boolean rgb) {
        H264Decoder decoder = sDecoders.get(handle);
        if (decoder == null) {
            return -1;
        }
        try {
            Picture pic = decoder.decodeFrame(ByteBuffer.wrap(data, 0, size), new byte[3][1920 * 1088]);
            if (pic == null) {
                return -1;
            }
            decParam[2] = pic.getCroppedWidth();
            decParam[3] = pic.getCroppedHeight();
            toRGB565(pic, out);
            return 0;
        } catch (RuntimeException e) {
            // a broken or partial stream decodes to nothing rather than stopping the caller
            return -1;
        }
    }

    public static int DeinitDecoderV2(int handle) {
        sDecoders.remove(handle);
        return 0;
    }

    /** Writes the cropped picture as RGB_565 pixels, low byte first, into out; answers the number of bytes written. */
    static int toRGB565(Picture pic, byte[] out) {
        Picture rgb = Picture.create(pic.getWidth(), pic.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(pic.getColor(), ColorSpace.RGB).transform(pic, rgb);
        int w = pic.getCroppedWidth();
        int h = pic.getCroppedHeight();
        int stride = pic.getWidth();
        byte[] src = rgb.getPlaneData(0);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int s = (y * stride + x) * 3;
                int d = (y * w + x) * 2;
                int pixel = ((src[s] + 128) >> 3) << 11 | ((src[s + 1] + 128) >> 2) << 5 | (src[s + 2] + 128) >> 3;
                out[d] = (byte) pixel;
                out[d + 1] = (byte) (pixel >> 8);
            }
        }
        return w * h * 2;
    }
}
