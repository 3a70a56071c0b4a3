package com.ixrenix.apaas.widget.view.recording.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * PCM (16 bit mono) to AAC (ADTS) with MediaCodec, as PcmToAac.makePCMFileToAACFile uses it.
 */
public class AudioRecordEncoder {
    private static int sampleRate = 16000;
    private static int maxInputSize = 8192;
    private static final AudioRecordEncoder INSTANCE = new AudioRecordEncoder();

    public static AudioRecordEncoder getInstance() {
        return INSTANCE;
    }

    public static void setSampleRate(int rate) {
        sampleRate = rate;
    }

    public static void setMaxInputSize(int size) {
        if (size > 0) maxInputSize = size;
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
            byte[] buf = new byte[maxInputSize];
            boolean inputDone = false;
            long presentationUs = 0;
            while (true) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        ByteBuffer inBuf = codec.getInputBuffer(inIndex);
                        int n = in.read(buf, 0, Math.min(buf.length, inBuf.remaining()));
                        if (n <= 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            inBuf.put(buf, 0, n);
                            codec.queueInputBuffer(inIndex, 0, n, presentationUs, 0);
                            presentationUs += 1000000L * (n / 2) / sampleRate;
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outIndex >= 0) {
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        ByteBuffer outBuf = codec.getOutputBuffer(outIndex);
                        byte[] packet = new byte[info.size + 7];
                        addAdtsHeader(packet, packet.length);
                        outBuf.position(info.offset);
                        outBuf.get(packet, 7, info.size);
                        out.write(packet);
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (codec != null) {
                codec.release();
            }
        }
    }

    // ADTS header of one AAC-LC frame (ISO 14496-3), mono
    private static void addAdtsHeader(byte[] packet, int packetLen) {
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        int freqIdx = 8;
        for (int i = 0; i < rates.length; i++) if (rates[i] == sampleRate) freqIdx = i;
        int profile = 2, chanCfg = 1;
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF1;
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }
}
