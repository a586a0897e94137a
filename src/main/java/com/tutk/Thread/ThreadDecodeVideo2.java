/*
 * Decodes video frames from an AVChannel queue on its own thread and hands each decoded picture,
 * as an RGB_565 bitmap, to every camera listener. Frames are routed by codec ID to the H.264 or
 * the MPEG-4 native decoder, and both write into one shared output buffer. Playback is paced
 * against frame timestamps from a base set by the first decoded frame. Early frames make the
 * thread sleep, and when rendering lags by over a second, queued frames are dropped up to the next
 * I-frame. On exit, the decoders that were started are released and the bitmap is recycled.
 */
package com.tutk.Thread;

import android.graphics.Bitmap;

import com.decoder.util.DecH264;
import com.decoder.util.DecMpeg4;
import com.tutk.IOTC.AVChannel;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MonLog;

import java.nio.ByteBuffer;

public class ThreadDecodeVideo2 extends SafeThread {

    private AVChannel mAVChannel;
    private Camera mCamera;

    private final static String TAG = "DecodeVideo2";

	/**
	 * The decoders give 2 bytes per pixel, which copyPixelsFromBuffer into an RGB_565 bitmap reads.
	 * This buffer therefore covers frames up to 3840x2160.
	 */
	static final int MAX_FRAMEBUF = 3840 * 2160 * 2;

    public ThreadDecodeVideo2(AVChannel avChannel, Camera camera) {
        mAVChannel = avChannel;
        mCamera = camera;
    }

    @Override
    public void run() {
        System.gc();

        long mStartTime = 0;
        int nVideoWidth = 0;
        int nVideoHeight = 0;
        long last_timestamp = 0;
        long mStartTimeStamp = 0;
        long decodeIFrameStartTime = 0;
        long timestampDiffAndRenderTime = 0;
        // The H.264 decoder fills this array; the code reads the picture width and height from
        // indexes 2 and 3.
        int[] decParam = new int[4];

        // One output buffer, sized by MAX_FRAMEBUF and reused for every frame, so each decoder
        // result is overwritten by the next.
        byte[] YUVData = new byte[MAX_FRAMEBUF];
        Bitmap bmp = null;

        AVFrame avFrame = null;

        int[] handleH264 = new int[2];
        int[] videoWidth = new int[1];
        int[] videoHeight = new int[1];
        int[] OutBufSize = new int[1];
        boolean bInitH264 = false;
        boolean bInitMpeg4 = false;
        handleH264[0] = 1;
        mAVChannel.VideoFPS = 0;

		System.gc();
        while (isRunFlg) {
            int nSize = 0;

            // When the queue is empty, the else branch sleeps 32 ms before polling again.
            if (mAVChannel.VideoFrameQueue.getCount() > 0) {
                avFrame = mAVChannel.VideoFrameQueue.removeHead();

                if (avFrame != null) {

                    nSize = avFrame.getFrmSize();

                    // 渲染落后超过1秒时丢帧直到下一个I帧
                    while ((mAVChannel.VideoFrameQueue.getCount() > 0)
                            && (timestampDiffAndRenderTime > 1000)) {
                        // Runs only while frames remain and the lag behind the last rendered frame
                        // is over a second; the frame already taken is still decoded.
                        int skip_render_time = 0;
                        AVFrame f = mAVChannel.VideoFrameQueue.removeHead();
                        if (f == null) continue;

                        // Each dropped frame adds its timestamp gap from the last frame seen, and
                        // the sum is later taken off the lag.
                        skip_render_time += f.getTimeStamp() - last_timestamp;
                        MonLog.I(TAG, "low decode performance, drop " + (f.isIFrame() ? "I" : "P") + " frame, skip time: " + (f.getTimeStamp() - last_timestamp) + ", total skip: " + skip_render_time);

                        last_timestamp = f.getTimeStamp();

                        // Drops further frames until the queue's head is an I-frame or the queue
                        // is empty, so decoding resumes at a frame that needs no earlier one.
                        while (mAVChannel.VideoFrameQueue.isFirstIFrame() == false) {
                            f = mAVChannel.VideoFrameQueue.removeHead();
                            if (f == null) {
                                break;
                            }

                            skip_render_time += f.getTimeStamp() - last_timestamp;
                            MonLog.I(TAG, "low decode performance, drop " + (f.isIFrame() ? "I" : "P") + " frame, skip time: " + (f.getTimeStamp() - last_timestamp) + ", total skip: " + skip_render_time);

                            last_timestamp = f.getTimeStamp();
                        }
                        // Example: a lag of 1500 ms and dropped gaps of 40, 40 and 40 ms leave
                        // 1380, which still exceeds 1000, so another round drops more if frames
                        // remain.
                        timestampDiffAndRenderTime -= skip_render_time;
                        MonLog.I(TAG, "delayTime: " + timestampDiffAndRenderTime);
                    }


                    if (nSize > 0) {

                        OutBufSize[0] = 0;
                        videoWidth[0] = 0;
                        videoHeight[0] = 0;
                        // Codec ID 78 goes to the H.264 decoder, started lazily on its first
                        // frame; 76 goes to MPEG-4.
                        if (avFrame.getCodecId() == 78) {
                            decodeIFrameStartTime = System.currentTimeMillis();
                            if (!bInitH264) {
                                DecH264.InitDecoderV2(handleH264);
                                bInitH264 = true;
                            }

                            DecH264.DecoderNalV2(handleH264[0],
                                    avFrame.frmData, nSize, decParam, YUVData, true);

                        } else if (avFrame.getCodecId() == 76) {
                            if (!bInitMpeg4) {
                                // The MPEG-4 decoder is sized once from bits of the first frame.
                                // Width takes the low 4 bits of byte 23, all of byte 24 and the
                                // top bit of byte 25; height takes the low 6 bits of byte 25 and
                                // the top 7 bits of byte 26. For example, bytes 0x00, 0xA0, 0x01,
                                // 0xE0 give 320 by 240.
                                int width = ((avFrame.frmData[23] & 0x0f) << 9
                                        | (avFrame.frmData[24] & 0xFF) << 1 | (avFrame.frmData[25] & 0x80) >> 7);
                                int height = ((avFrame.frmData[25] & 0x3f) << 7 | (avFrame.frmData[26] & 0xfe) >> 1);
                                DecMpeg4.InitDecoder(width, height);
                                bInitMpeg4 = true;
                            }
                            DecMpeg4.Decode(avFrame.frmData, nSize, YUVData, OutBufSize, videoWidth, videoHeight);
                        }
                        //已经解码一帧
                        if (avFrame.getCodecId() == 78) {
                            // For H.264 the size comes from decParam, and the output size is taken
                            // as 2 bytes per pixel, so 640x480 gives 614400.
                            videoWidth[0] = decParam[2];
                            videoHeight[0] = decParam[3];
                            OutBufSize[0] = videoWidth[0] * videoHeight[0] * 2;
                        }

                        // A frame that gave no picture, or one with a codec ID other than 76 or
                        // 78, stops here without touching timing or listeners.
                        if ((OutBufSize[0] > 0) && (videoWidth[0] > 0) && (videoHeight[0] > 0)) {
                            // A new bitmap is made only when the size changes, so listeners
                            // usually get the same Bitmap object refilled each frame.
                            if ((nVideoWidth != videoWidth[0]) || (nVideoHeight != videoHeight[0])) {
                                nVideoWidth = videoWidth[0];
                                nVideoHeight = videoHeight[0];

                                bmp = Bitmap.createBitmap(nVideoWidth, nVideoHeight,
                                        Bitmap.Config.RGB_565);

                            }

                            bmp.copyPixelsFromBuffer(ByteBuffer.wrap(YUVData));

                            // Pacing starts from the second rendered frame; the first one only
                            // sets the base below.
                            if (avFrame != null && mStartTime != 0 && mStartTimeStamp != 0) {
                                long decodeEndTime = System.currentTimeMillis();

                                long decodeIFrameTimeDiff = decodeEndTime - decodeIFrameStartTime;
                                long timestampDiff = (avFrame.getTimeStamp() - mStartTimeStamp);

                                // sleep_diff is the frame's timestamp offset from the base minus
                                // the wall time since the base. Example: with the base at wall
                                // 10000 and timestamp 5000, a frame at 5100 finished at 10060
                                // gives 40, so the thread sleeps 40 ms. Finishing at 11200 gives
                                // -1100, a lag of 1100 that triggers dropping on the next frame.
                                long sleep_diff = mStartTime - decodeEndTime + timestampDiff;
                                timestampDiffAndRenderTime = sleep_diff * -1;

                                if (sleep_diff >= 0) {
                                    // A jump of over a second from the previous timestamp resets
                                    // the base to this frame, and a sleep over a second then
                                    // shrinks to 33 ms.
                                    if ((avFrame.getTimeStamp() - last_timestamp) > 1000) {
                                        mStartTimeStamp = avFrame.getTimeStamp();
                                        mStartTime = decodeEndTime;

                                        MonLog.I(TAG, "RESET base timestamp");
                                        if (sleep_diff > 1000) {
                                            sleep_diff = 33;
                                        }
                                    }

                                    if (sleep_diff > 1000) {
                                        sleep_diff = 1000;
                                    }
                                    try {
                                        Thread.sleep(sleep_diff);
                                    } catch (Exception e) {
                                    }
                                }
                                last_timestamp = avFrame.getTimeStamp();
                            }

                            if (mStartTimeStamp == 0 || mStartTime == 0) {
                                last_timestamp = avFrame.getTimeStamp();
                                mStartTimeStamp = last_timestamp;
                                mStartTime = System.currentTimeMillis();
                            }

                            mAVChannel.VideoFPS++;

                            // Listeners are called while holding the list's lock, so code that
                            // changes the list under the same lock waits until delivery finishes.
                            synchronized (mCamera.mIOTCListeners) {
                                for (int i = 0; i < mCamera.mIOTCListeners.size(); i++) {
                                    IRegisterIOTCListener listener = mCamera.mIOTCListeners.get(i);
                                    listener.receiveFrameData(mCamera,
                                            mAVChannel.getChannel(), bmp);
                                }
                            }
                            mAVChannel.LastFrame = bmp;
                        }
                    }

                    if (avFrame != null) {
                        // Drops the frame's data reference once it is done, so the array can be
                        // collected.
                        avFrame.frmData = null;
                    }
                }
            } else {
                if (isRunFlg) {
                    try {
                        Thread.sleep(32);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        } // END of WHILE

        // Each decoder is released only if this run started it.
        if (bInitH264) {
            DecH264.DeinitDecoderV2(handleH264[0]);
        }
        if (bInitMpeg4) {
            DecMpeg4.UninitDecoder();
        }

        if (bmp != null) {
            bmp.recycle();
        }
        System.gc();

        MonLog.I(TAG, "===ThreadDecodeVideo exit===");
    }

}
