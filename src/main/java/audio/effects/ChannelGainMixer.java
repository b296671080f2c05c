/*
 * Converts PCM audio of any supported encoding to 16-bit stereo while scaling the left and right
 * sides. onConfigure() records the input format and declares stereo 16-bit output, and
 * queueInput() then decodes each sample to a float and writes clamped shorts. Mono input is split
 * into two channels, each being the sample times the overall gain and that side's gain. Wider
 * input keeps channels 0 and 1, scaled by the left and right gains, and drops the rest.
 */
package audio.effects;

import androidx.media3.common.C;
import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.common.audio.BaseAudioProcessor;

import java.nio.ByteBuffer;

public class ChannelGainMixer extends BaseAudioProcessor {

    /**
     * Both side gains start at 0.707, so isActive() reports true until they are set to 1.
     */
    private float leftGain = 0.707f;
    private float rightGain = 0.707f;
    /**
     * Applied only on the mono path, before the side gains.
     */
    private float gain = 1.0f;  // linear gain factor

    private int sampleRate = 44100;
    private int channelCount;
    private int encoding;

    /** Updates stereo channel gains. Values are multiplied with the original channel data. */
    public void setGains(float leftGain, float rightGain) {
        try {
            // Negative gains become 0; the new values take effect on the next sample read.
            this.leftGain = Math.max(0f, leftGain);
            this.rightGain = Math.max(0f, rightGain);
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean isActive() {
        super.isActive();
        // Inactive only when all three gains are exactly 1.
        return leftGain != 1.0f || rightGain != 1.0f || gain != 1.0f;
    }

    @Override
    public void queueInput(ByteBuffer buf) {
        int bytesPerSample = bytesPerSample(encoding);
        int frameCount = buf.remaining() / (bytesPerSample * channelCount);
        ByteBuffer out = replaceOutputBuffer(frameCount * 2 * 2); // Only stereo output

        // Mono example: a sample of 0.5 with gain 1 and both side gains at 0.707 gives 0.3535 on
        // each side, written as 11583.
        if (channelCount == 1) {
            // Convert mono input to stereo
            while (buf.hasRemaining()) {
                float sample = readSample(buf) * gain;

                // Apply left and right gain separately when converting from mono to stereo
                float left = sample * leftGain;
                float right = sample * rightGain;

                out.putShort((short) (Math.max(-1f, Math.min(1f, left)) * Short.MAX_VALUE));
                out.putShort((short) (Math.max(-1f, Math.min(1f, right)) * Short.MAX_VALUE));
            }
        } else {
            // Process multichannel to stereo downmix with balance
            while (buf.hasRemaining()) {
                // Each pass reads one whole frame; channels from index 2 on are read so the
                // position advances, then dropped.
                for (int ch = 0; ch < channelCount; ch++) {
                    float sample = readSample(buf);

                    // Apply gains based on channel index
                    if (ch == 0) {
                        sample *= leftGain;
                    } else if (ch == 1) {
                        sample *= rightGain;
                    }

                    if (ch < 2) { // only write first two channels
                        out.putShort((short) (Math.max(-1f, Math.min(1f, sample)) * Short.MAX_VALUE));
                    }
                }

                // If less than 2 channels, fill remaining channels with zero
                if (channelCount < 2) {
                    for (int i = channelCount; i < 2; i++) {
                        out.putShort((short) 0);
                    }
                }
            }
        }

        // Marks the whole input consumed.
        buf.position(buf.limit());
        out.flip();
    }

    @Override
    public AudioProcessor.AudioFormat onConfigure(AudioProcessor.AudioFormat spec) throws AudioProcessor.UnhandledAudioFormatException {
        if (!isSupportedEncoding(spec.encoding)) {
            throw new AudioProcessor.UnhandledAudioFormatException(spec);
        }

        // Only channels 0 and 1 are ever written out.
        channelCount = spec.channelCount;
        // Kept only to pass through to the output format.
        sampleRate = spec.sampleRate;
        encoding = spec.encoding;

        // Always output stereo, 16-bit PCM
        return new AudioProcessor.AudioFormat(sampleRate, 2, C.ENCODING_PCM_16BIT);
    }

    @Override
    protected void onFlush() {
        // No per-sample state is kept, so a flush resets nothing beyond the base class.
        super.onFlush();
    }

    /**
     * Same sizes as the equalizer uses: 32-bit integer and float both take 4 bytes, and other
     * encodings throw.
     */
    private int bytesPerSample(int encoding) {
        switch (encoding) {
            case C.ENCODING_PCM_8BIT: return 1;
            case C.ENCODING_PCM_16BIT: return 2;
            case C.ENCODING_PCM_24BIT: return 3;
            case C.ENCODING_PCM_32BIT:
            case C.ENCODING_PCM_FLOAT: return 4;
            default: throw new IllegalStateException("Unsupported encoding: " + encoding);
        }
    }

    private boolean isSupportedEncoding(int encoding) {
        return encoding == C.ENCODING_PCM_8BIT ||
                encoding == C.ENCODING_PCM_16BIT ||
                encoding == C.ENCODING_PCM_FLOAT ||
                encoding == C.ENCODING_PCM_24BIT ||
                encoding == C.ENCODING_PCM_32BIT;
    }

    /**
     * Same decoding as the equalizer: 8-bit is unsigned around 128, 24-bit is read low byte first
     * with a signed top byte, and float samples are returned unscaled.
     */
    private float readSample(ByteBuffer buf) {
        switch (encoding) {
            case C.ENCODING_PCM_8BIT:
                return (((buf.get() & 0xFF) - 128) / 128f);
            case C.ENCODING_PCM_16BIT:
                return (buf.getShort() / 32768f);
            case C.ENCODING_PCM_24BIT:
                int b1 = buf.get() & 0xFF;
                int b2 = (buf.get() & 0xFF) << 8;
                int b3 = buf.get() << 16;
                int val = b1 | b2 | b3;
                if (val >= 0x800000) val -= 0x1000000;
                return val / 8388608f;
            case C.ENCODING_PCM_32BIT:
                return buf.getInt() / 2147483648f;
            case C.ENCODING_PCM_FLOAT:
                return buf.getFloat();
            default:
                throw new IllegalStateException("Unsupported encoding: " + encoding);
        }
    }
}
