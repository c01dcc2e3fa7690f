// Stands in for the camera SDK's (native, not available) recorder: writes the .mp4 a recording
// names from the frames and audio handed to it, through jcodec's MP4Muxer.
package com.utility;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.PCMMP4MuxerTrack;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Properties: input_v_stream_type ("mjpeg", else H.264 in Annex B), input_v_stream_width and
 * input_v_stream_heigh (MJPEG's size), input_a_stream_type ("g711a", stored as 16-bit PCM; "aac",
 * ADTS frames; "" for no audio), input_a_channel_num, input_a_sample_rate (8000 when not set).
 * Video timestamps are in milliseconds; each frame lasts until the next one's timestamp.
 */
public class WF_AVRecord {
    private static final HashMap<Integer, Recorder> recorders = new HashMap<Integer, Recorder>();
    private static int nextHandle = 0;

    private static class Recorder {
        final HashMap<String, String> properties = new HashMap<String, String>();
        SeekableByteChannel file;
        MP4Muxer muxer;
        MuxerTrack video;
        MuxerTrack audio;
        ByteBuffer pendingFrame;
        long pendingTimestamp;
        boolean pendingKey;
        long firstTimestamp;
        long lastDuration;
        int videoFrames;
        int audioFrames;

        String property(String key, String otherwise) {
            String value = properties.get(key);
            return value == null ? otherwise : value;
        }

        int sampleRate() {
            return Integer.parseInt(property("input_a_sample_rate", "8000"));
        }

        /** Writes the held frame, which lasts until timestamp. */
        void writePending(long timestamp) throws IOException {
            if (pendingFrame == null) {
                return;
            }
            if (timestamp > pendingTimestamp) {
                lastDuration = timestamp - pendingTimestamp;
            }
            video.addFrame(Packet.createPacket(pendingFrame, pendingTimestamp - firstTimestamp, 1000,
                    lastDuration, videoFrames++, pendingKey ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
            pendingFrame = null;
        }
    }

    private static synchronized Recorder recorder(int handle) {
        return recorders.get(handle);
    }

    /** Nothing to load or free here: each recorder is freed by WFREC_Destroy. */
    public static int WFREC_Init() {
        return 0;
    }

    public static int WFREC_Uninit() {
        return 0;
    }

    public static synchronized int WFREC_Create(int[] handle) {
        handle[0] = nextHandle++;
        recorders.put(handle[0], new Recorder());
        return 0;
    }

    public static synchronized int WFREC_Destroy(int[] handle) {
        Recorder recorder = recorders.remove(handle[0]);
        if (recorder != null) {
            finish(recorder);
        }
        handle[0] = -1;
        return 0;
    }

    public static int WFREC_SetProperty(int handle, String key, String value) {
        Recorder recorder = recorder(handle);
        if (recorder == null) {
            return -1;
        }
        synchronized (recorder) {
            recorder.properties.put(key, value);
        }
        return 0;
    }

    public static int WFREC_Open(int handle, String path) {
        Recorder recorder = recorder(handle);
        if (recorder == null) {
            return -1;
        }
        synchronized (recorder) {
            try {
                recorder.file = NIOUtils.writableChannel(new File(path));
                recorder.muxer = MP4Muxer.createMP4MuxerToChannel(recorder.file);
            } catch (IOException e) {
                finish(recorder);
                return -1;
            }
            recorder.video = null;
            recorder.audio = null;
            recorder.pendingFrame = null;
            recorder.lastDuration = 0;
            recorder.videoFrames = 0;
            recorder.audioFrames = 0;
        }
        return 0;
    }

    public static int WFREC_Close(int handle) {
        Recorder recorder = recorder(handle);
        if (recorder == null) {
            return -1;
        }
        return finish(recorder);
    }

    private static int finish(Recorder recorder) {
        synchronized (recorder) {
            int ret = 0;
            try {
                if (recorder.muxer != null) {
                    if (recorder.video != null) {
                        recorder.writePending(recorder.pendingTimestamp);
                    }
                    if (recorder.video != null || recorder.audio != null) {
                        recorder.muxer.finish();
                    }
                }
            } catch (IOException e) {
                ret = -1;
            }
            NIOUtils.closeQuietly(recorder.file);
            recorder.file = null;
            recorder.muxer = null;
            return ret;
        }
    }

    public static int WFREC_PutVideoFrame(int handle, byte[] data, int length, long timestamp, int keyFrame) {
        Recorder recorder = recorder(handle);
        if (recorder == null) {
            return -1;
        }
        synchronized (recorder) {
            if (recorder.muxer == null) {
                return -1;
            }
            // the caller reuses data, so the frame is copied
            ByteBuffer frame = ByteBuffer.wrap(Arrays.copyOf(data, length));
            try {
                if (recorder.video == null) {
                    VideoCodecMeta meta;
                    Codec codec;
                    if (recorder.property("input_v_stream_type", "").equals("mjpeg")) {
                        codec = Codec.JPEG;
                        meta = VideoCodecMeta.createSimpleVideoCodecMeta(new Size(
                                Integer.parseInt(recorder.property("input_v_stream_width", "0")),
                                Integer.parseInt(recorder.property("input_v_stream_heigh", "0"))), ColorSpace.YUV420J);
                    } else {
                        codec = Codec.H264;
                        meta = new H264Decoder().getCodecMeta(frame.duplicate());
                    }
                    if (meta == null) {
                        return -1;
                    }
                    recorder.video = recorder.muxer.addVideoTrack(codec, meta);
                    recorder.firstTimestamp = timestamp;
                }
                recorder.writePending(timestamp);
            } catch (Exception e) {
                return -1;
            }
            recorder.pendingFrame = frame;
            recorder.pendingTimestamp = timestamp;
            recorder.pendingKey = keyFrame != 0;
        }
        return 0;
    }

    public static int WFREC_PutAudioData(int handle, byte[] data, int length, long timestamp) {
        Recorder recorder = recorder(handle);
        if (recorder == null) {
            return -1;
        }
        synchronized (recorder) {
            String type = recorder.property("input_a_stream_type", "");
            if (recorder.muxer == null || !(type.equals("g711a") || type.equals("aac"))) {
                return -1;
            }
            int rate = recorder.sampleRate();
            int channels = Integer.parseInt(recorder.property("input_a_channel_num", "1"));
            try {
                if (type.equals("g711a")) {
                    if (recorder.audio == null) {
                        recorder.audio = recorder.muxer.addPCMAudioTrack(new AudioFormat(rate, 16, channels, true, false));
                    }
                    ByteBuffer pcm = ByteBuffer.allocate(length * 2);
                    for (int i = 0; i < length; i++) {
                        short sample = WF_ACodec.ALAW[data[i] & 0xff];
                        pcm.put((byte) sample).put((byte) (sample >> 8));
                    }
                    pcm.flip();
                    ((PCMMP4MuxerTrack) recorder.audio).addSamples(pcm);
                } else {
                    if (recorder.audio == null) {
                        recorder.audio = recorder.muxer.addCompressedAudioTrack(Codec.AAC,
                                new AudioFormat(rate, 16, channels, true, false));
                    }
                    // one ADTS frame holds 1024 samples
                    recorder.audio.addFrame(Packet.createPacket(ByteBuffer.wrap(Arrays.copyOf(data, length)),
                            recorder.audioFrames * 1024L, rate, 1024, recorder.audioFrames, Packet.FrameType.KEY, null));
                    recorder.audioFrames++;
                }
            } catch (Exception e) {
                return -1;
            }
        }
        return 0;
    }
}
