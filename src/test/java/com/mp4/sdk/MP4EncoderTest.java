/*
 * Tests the static MP4Encoder calls end to end. Frames from jcodec's H.264 encoder are written
 * through createMP4File, writeVideoData and closeMP4File. The file is then read back with jcodec's
 * MP4 demuxer to check the track count, frame size, frame count and key frames. A second test
 * checks that the calls return a negative status when no file could be opened.
 */
package com.mp4.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class MP4EncoderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void muxesTheVideoFramesIntoAnMp4() throws Exception {
        File file = new File(folder.getRoot(), "clip.mp4");
        H264Encoder encoder = H264Encoder.createH264Encoder();
        assertEquals(0, MP4Encoder.createMP4File(file.getPath()));
        for (int n = 0; n < 5; n++) {
            // 160 and 96 are both multiples of 16, the H.264 macroblock size, so the stored size
            // can match the picture exactly.
            Picture pic = Picture.create(160, 96, ColorSpace.YUV420J);
            Arrays.fill(pic.getPlaneData(0), (byte) (n * 20));
            // The output buffer is 160*96*3 = 46080 bytes, twice the size of a raw 4:2:0 frame of
            // 23040 bytes.
            VideoEncoder.EncodedFrame frame = encoder.encodeFrame(pic, ByteBuffer.allocate(160 * 96 * 3));
            byte[] data = NIOUtils.toArray(frame.getData());
            assertEquals(0, MP4Encoder.writeVideoData(data, frame.isKeyFrame() ? 1 : 0, data.length, 40));
            assertEquals(0, MP4Encoder.writeAudioData(new byte[] {9, 9}, 2, 20));
        }
        assertEquals(0, MP4Encoder.closeMP4File());

        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(file));
        // The audio writes returned status 0, yet the test expects the file to hold only the video
        // track.
        assertEquals(1, demuxer.getTracks().size());
        DemuxerTrack track = demuxer.getVideoTrack();
        Size size = track.getMeta().getVideoCodecMeta().getSize();
        assertEquals(160, size.getWidth());
        assertEquals(96, size.getHeight());
        int frames = 0;
        for (Packet packet = track.nextFrame(); packet != null; packet = track.nextFrame()) {
            // Only the first of the five frames may be a key frame.
            assertEquals(frames == 0, packet.isKeyFrame());
            frames++;
        }
        assertEquals(5, frames);
        demuxer.close();
    }

    @Test
    public void aFileThatCannotBeCreatedOrIsNotOpenIsAnError() {
        assertTrue(MP4Encoder.createMP4File(new File(folder.getRoot(), "no/such/dir/clip.mp4").getPath()) < 0);
        // The failed create leaves no file open, so a write and a close right after it must also
        // fail.
        assertTrue(MP4Encoder.writeVideoData(new byte[] {1}, 1, 1, 40) < 0);
        assertTrue(MP4Encoder.closeMP4File() < 0);
    }
}
