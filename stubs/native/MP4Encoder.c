/*
 * Replacement for the native library behind com.mp4.sdk.MP4Encoder, handing on to FFmpeg's
 * libavformat: it muxes the Annex B H.264 frames it is given into an MP4 file. The video's size
 * and its SPS and PPS come from the first key frame (read with libavcodec's H.264 parser); the
 * header is written then, and each frame after it as a packet with its duration in milliseconds
 * and the key-frame flag from videoType. Nothing names the audio's format, so audio data is taken
 * while a file is open and left out of the file.
 * Each call answers 0, or a negative number when the file cannot be created or written or none is open.
 */
#include <jni.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>

static AVFormatContext *mp4_out = NULL;
static AVCodecParserContext *h264_parser = NULL;
static AVCodecContext *h264_context = NULL;
static int header_written = 0;
static int64_t next_pts = 0;

/* Ends the open file: the trailer when the header was written, then closes and frees everything. */
static int finish(void)
{
    int result = 0;
    if (mp4_out == NULL) {
        return -1;
    }
    if (header_written && av_write_trailer(mp4_out) < 0) {
        result = -2;
    }
    if (avio_closep(&mp4_out->pb) < 0) {
        result = -2;
    }
    avformat_free_context(mp4_out);
    av_parser_close(h264_parser);
    avcodec_free_context(&h264_context);
    mp4_out = NULL;
    h264_parser = NULL;
    header_written = 0;
    next_pts = 0;
    return result;
}

/* Copies the SPS (7) and PPS (8) NAL units of an Annex B frame, with their start codes, into out. */
static int parameter_sets(const uint8_t *data, int size, uint8_t *out)
{
    int length = 0;
    int i = 0;
    while (i + 3 < size) {
        int start;
        int end;
        if (data[i] != 0 || data[i + 1] != 0 || data[i + 2] != 1) {
            i++;
            continue;
        }
        start = i + 3;
        end = start;
        while (end + 2 < size && !(data[end] == 0 && data[end + 1] == 0 && (data[end + 2] == 1
                || (data[end + 2] == 0 && end + 3 < size && data[end + 3] == 1)))) {
            end++;
        }
        if (end + 2 >= size) {
            end = size;
        }
        if ((data[start] & 0x1F) == 7 || (data[start] & 0x1F) == 8) {
            memcpy(out + length, "\0\0\0\1", 4);
            memcpy(out + length + 4, data + start, end - start);
            length += 4 + end - start;
        }
        i = end;
    }
    return length;
}

/* Sets the stream's size and parameter sets from a key frame and writes the header; -3 when the frame has none. */
static int write_header(AVStream *stream, uint8_t *frame, int size)
{
    uint8_t *parsed;
    int parsed_size;
    AVCodecParameters *par = stream->codecpar;
    av_parser_parse2(h264_parser, h264_context, &parsed, &parsed_size, frame, size, AV_NOPTS_VALUE, AV_NOPTS_VALUE, 0);
    if (h264_parser->width <= 0 || h264_parser->height <= 0) {
        return -3;
    }
    par->extradata = av_mallocz(size + AV_INPUT_BUFFER_PADDING_SIZE);
    if (par->extradata == NULL) {
        return -2;
    }
    par->extradata_size = parameter_sets(frame, size, par->extradata);
    par->width = h264_parser->width;
    par->height = h264_parser->height;
    if (avformat_write_header(mp4_out, NULL) < 0) {
        return -2;
    }
    header_written = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_mp4_sdk_MP4Encoder_createMP4File(JNIEnv *env, jclass cls, jstring fileName)
{
    const char *path;
    int opened;
    AVStream *stream;
    if (mp4_out != NULL) {
        finish();
    }
    if (fileName == NULL) {
        return -1;
    }
    path = (*env)->GetStringUTFChars(env, fileName, NULL);
    opened = avformat_alloc_output_context2(&mp4_out, NULL, "mp4", path) >= 0
            && avio_open(&mp4_out->pb, path, AVIO_FLAG_WRITE) >= 0;
    (*env)->ReleaseStringUTFChars(env, fileName, path);
    if (!opened) {
        avformat_free_context(mp4_out);
        mp4_out = NULL;
        return -1;
    }
    stream = avformat_new_stream(mp4_out, NULL);
    h264_parser = av_parser_init(AV_CODEC_ID_H264);
    h264_context = avcodec_alloc_context3(NULL);
    if (stream == NULL || h264_parser == NULL || h264_context == NULL) {
        finish();
        return -1;
    }
    h264_parser->flags |= PARSER_FLAG_COMPLETE_FRAMES;
    stream->time_base = (AVRational) {1, 1000};
    stream->codecpar->codec_type = AVMEDIA_TYPE_VIDEO;
    stream->codecpar->codec_id = AV_CODEC_ID_H264;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_mp4_sdk_MP4Encoder_writeVideoData(JNIEnv *env, jclass cls, jbyteArray data,
        jint videoType, jint size, jint duration)
{
    AVStream *stream;
    AVPacket *packet;
    int result = 0;
    if (mp4_out == NULL || data == NULL || size <= 0 || size > (*env)->GetArrayLength(env, data)) {
        return -1;
    }
    stream = mp4_out->streams[0];
    packet = av_packet_alloc();
    if (packet == NULL || av_new_packet(packet, size) < 0) {
        av_packet_free(&packet);
        return -2;
    }
    (*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *) packet->data);
    if (!header_written) {
        result = videoType == 1 ? write_header(stream, packet->data, size) : -3;
    }
    if (result == 0) {
        AVRational millis = {1, 1000};
        packet->stream_index = 0;
        packet->pts = packet->dts = av_rescale_q(next_pts, millis, stream->time_base);
        packet->duration = av_rescale_q(duration, millis, stream->time_base);
        packet->flags = videoType == 1 ? AV_PKT_FLAG_KEY : 0;
        next_pts += duration;
        result = av_write_frame(mp4_out, packet) < 0 ? -2 : 0;
    }
    av_packet_free(&packet);
    return result;
}

JNIEXPORT jint JNICALL Java_com_mp4_sdk_MP4Encoder_writeAudioData(JNIEnv *env, jclass cls, jbyteArray data,
        jint size, jint duration)
{
    return mp4_out == NULL ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_mp4_sdk_MP4Encoder_closeMP4File(JNIEnv *env, jclass cls)
{
    return finish();
}
