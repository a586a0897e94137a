package com.mp4.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class MP4EncoderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesTheVideoFramesInOrder() throws Exception {
        File file = new File(folder.getRoot(), "clip.mp4");
        byte[] first = {0, 0, 0, 1, 0x67, 1, 2, 3};
        byte[] second = {0, 0, 0, 1, 0x41, 4, 5};
        assertEquals(0, MP4Encoder.createMP4File(file.getPath()));
        assertEquals(0, MP4Encoder.writeVideoData(first, 1, first.length, 40));
        assertEquals(0, MP4Encoder.writeAudioData(new byte[] {9, 9}, 2, 20));
        assertEquals(0, MP4Encoder.writeVideoData(second, 0, second.length, 40));
        assertEquals(0, MP4Encoder.closeMP4File());
        byte[] written = Files.readAllBytes(file.toPath());
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0x67, 1, 2, 3, 0, 0, 0, 1, 0x41, 4, 5}, written);
    }

    @Test
    public void aFileThatCannotBeCreatedOrIsNotOpenIsAnError() {
        assertTrue(MP4Encoder.createMP4File(new File(folder.getRoot(), "no/such/dir/clip.mp4").getPath()) < 0);
        assertTrue(MP4Encoder.writeVideoData(new byte[] {1}, 1, 1, 40) < 0);
        assertTrue(MP4Encoder.closeMP4File() < 0);
    }
}
