package com.ixrenix.apaas.widget.view.recording.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Encodes a 16-bit mono PCM file to an AAC (ADTS) file with MediaCodec.
 */
public class AudioRecordEncoder {
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    private static int sampleRate = 44100;
    private static int maxInputSize = 8192;
    private static AudioRecordEncoder instance;

    public static void setSampleRate(int rate) {
        sampleRate = rate;
    }

    public static void setMaxInputSize(int size) {
        maxInputSize = size;
    }

    public static synchronized AudioRecordEncoder getInstance() {
        if (instance == null) instance = new AudioRecordEncoder();
        return instance;
    }

    public boolean startPcm(String pcmPath, String aacPath) {
        MediaCodec codec = null;
        try (FileInputStream in = new FileInputStream(pcmPath); FileOutputStream out = new FileOutputStream(aacPath)) {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            long written = 0;
            while (true) {
                if (!inputDone) {
                    int i = codec.dequeueInputBuffer(10000);
                    if (i >= 0) {
                        ByteBuffer b = codec.getInputBuffer(i);
                        b.clear();
                        byte[] buf = new byte[b.remaining()];
                        int n = in.read(buf);
                        long timeUs = written * 1000000L / (2L * sampleRate);
                        if (n <= 0) {
                            codec.queueInputBuffer(i, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            b.put(buf, 0, n);
                            codec.queueInputBuffer(i, 0, n, timeUs, 0);
                            written += n;
                        }
                    }
                }
                int o = codec.dequeueOutputBuffer(info, 10000);
                if (o >= 0) {
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        byte[] packet = new byte[info.size + 7];
                        adtsHeader(packet);
                        ByteBuffer ob = codec.getOutputBuffer(o);
                        ob.position(info.offset);
                        ob.get(packet, 7, info.size);
                        out.write(packet);
                    }
                    codec.releaseOutputBuffer(o, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (codec != null) {
                codec.release();
            }
        }
    }

    // ADTS header of an AAC LC mono frame (ISO/IEC 13818-7)
    private void adtsHeader(byte[] packet) {
        int freq = 4;
        for (int k = 0; k < SAMPLE_RATES.length; k++) if (SAMPLE_RATES[k] == sampleRate) freq = k;
        int len = packet.length;
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        packet[2] = (byte) ((1 << 6) + (freq << 2));
        packet[3] = (byte) ((1 << 6) + (len >> 11));
        packet[4] = (byte) ((len & 0x7FF) >> 3);
        packet[5] = (byte) (((len & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }
}
