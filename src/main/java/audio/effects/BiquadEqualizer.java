/*
 * Applies a three-stage equalizer (low shelf, peaking band, high shelf), a left/right balance gain
 * and a master gain to PCM audio in a media3 audio pipeline, and always emits 16-bit stereo.
 * onConfigure() records the input format, allocates per-channel filter histories and computes
 * target coefficients. queueInput() then decodes each sample to a float, scales it by its balance
 * gain, runs it through the three biquad stages in series and writes the first two channels as
 * clamped shorts. The filter setters store new parameters and post a debounced recomputation to
 * the main looper. The running coefficients step toward the new targets once per queueInput()
 * call.
 */
package audio.effects;

import androidx.media3.common.C;
import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.common.audio.BaseAudioProcessor;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;

public class BiquadEqualizer extends BaseAudioProcessor {
    // === Low-shelf ===
    private float lowFreq;
    /**
     * Gains are in decibels; the compute methods clamp them to ±60 dB before use, so 80 behaves
     * like 60.
     */
    private float lowGainDb;
    /**
     * Used as the shelf slope in the shelf alpha formula and as Q in the peaking one; values below
     * 0.1 are raised to 0.1 when coefficients are computed.
     */
    private float lowQ;
    /**
     * A disabled stage gets flat targets and is bypassed in queueInput(), but its histories still
     * advance.
     */
    private boolean lowEnabled;

    // === Peaking ===
    private float peakFreq;
    private float peakGainDb;
    private float peakQ;
    private boolean peakEnabled;

    // === High-shelf ===
    private float highFreq;
    private float highGainDb;
    private float highQ;
    private boolean highEnabled;

    /**
     * Balance gains scale each sample before the filters; setGains() keeps them at zero or above.
     */
    private float leftGain = 1.0f;
    private float rightGain = 1.0f;
    /**
     * Applied to the output of the high stage, just before conversion to 16-bit.
     */
    private float masterGain = 1.0f;

    private int channelCount;
    /**
     * Used by the compute methods until onConfigure() replaces it with the input rate; a rate of
     * zero or less gives flat targets.
     */
    private int sampleRate = 44100;
    private int encoding;

    // ------ Smoother targets and current coefficients
    // LOW
    private float targetLowB0, targetLowB1, targetLowB2, targetLowA0, targetLowA1, targetLowA2;
    /**
     * queueInput() filters with the current set, while the compute methods write only the targets;
     * smoothCoefficients() moves each current value toward its target.
     */
    private float currentLowB0, currentLowB1, currentLowB2, currentLowA0, currentLowA1, currentLowA2;
    // PEAK
    private float targetPeakB0, targetPeakB1, targetPeakB2, targetPeakA0, targetPeakA1, targetPeakA2;
    private float currentPeakB0, currentPeakB1, currentPeakB2, currentPeakA0, currentPeakA1, currentPeakA2;
    // HIGH
    private float targetHighB0, targetHighB1, targetHighB2, targetHighA0, targetHighA1, targetHighA2;
    private float currentHighB0, currentHighB1, currentHighB2, currentHighA0, currentHighA1, currentHighA2;


    /**
     * Per-channel filter histories. They are null until onConfigure() allocates them, and they are sized to
     * the channel count.
     */
    private float[] lowX1, lowX2, lowY1, lowY2;
    private float[] peakX1, peakX2, peakY1, peakY2;
    private float[] highX1, highX2, highY1, highY2;

    /**
     * Bound to the main looper, so delayed updates run on the main thread whichever thread calls
     * the setters.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The update still waiting in the handler, kept so scheduleUpdate() can cancel it.
     */
    private Runnable pendingUpdate;

    /**
     * Moves each current coefficient 40% of the remaining distance toward its target per call, and
     * queueInput() calls it once per buffer. A coefficient going from 0 to 1 reads 0.4, 0.64,
     * 0.784 over three buffers, and after five buffers 0.6^5 ≈ 7.8% of the gap is left. Because
     * the step happens per buffer, the glide time depends on buffer size.
     */
    private void smoothCoefficients() {
        float alpha = 0.4f; // smoothing coefficient (0–1), smaller = slower
        // LOW
        currentLowB0 += (targetLowB0 - currentLowB0) * alpha;
        currentLowB1 += (targetLowB1 - currentLowB1) * alpha;
        currentLowB2 += (targetLowB2 - currentLowB2) * alpha;
        currentLowA0 += (targetLowA0 - currentLowA0) * alpha;
        currentLowA1 += (targetLowA1 - currentLowA1) * alpha;
        currentLowA2 += (targetLowA2 - currentLowA2) * alpha;
        // PEAK
        currentPeakB0 += (targetPeakB0 - currentPeakB0) * alpha;
        currentPeakB1 += (targetPeakB1 - currentPeakB1) * alpha;
        currentPeakB2 += (targetPeakB2 - currentPeakB2) * alpha;
        currentPeakA0 += (targetPeakA0 - currentPeakA0) * alpha;
        currentPeakA1 += (targetPeakA1 - currentPeakA1) * alpha;
        currentPeakA2 += (targetPeakA2 - currentPeakA2) * alpha;
        // HIGH
        currentHighB0 += (targetHighB0 - currentHighB0) * alpha;
        currentHighB1 += (targetHighB1 - currentHighB1) * alpha;
        currentHighB2 += (targetHighB2 - currentHighB2) * alpha;
        currentHighA0 += (targetHighA0 - currentHighA0) * alpha;
        currentHighA1 += (targetHighA1 - currentHighA1) * alpha;
        currentHighA2 += (targetHighA2 - currentHighA2) * alpha;
    }

    /**
     * Shifts one stage's two-sample input and output histories for a channel: the newest value
     * becomes the older one and the new value becomes the newest. Non-finite outputs are stored as
     * 0 so a NaN or infinity does not stay in the feedback terms of later samples; inputs are
     * stored as given. A stage name other than the three handled ones changes nothing.
     */
    private void pushFilterHistory(String filter, int ch, float input, float output) {
        switch (filter) {
            case "low":
                lowX2[ch] = lowX1[ch];
                lowX1[ch] = input;
                lowY2[ch] = lowY1[ch];
                lowY1[ch] = Float.isFinite(output) ? output : 0.0F;
                break;
            case "peak":
                peakX2[ch] = peakX1[ch];
                peakX1[ch] = input;
                peakY2[ch] = peakY1[ch];
                peakY1[ch] = Float.isFinite(output) ? output : 0.0F;
                break;
            case "high":
                highX2[ch] = highX1[ch];
                highX1[ch] = input;
                highY2[ch] = highY1[ch];
                highY1[ch] = Float.isFinite(output) ? output : 0.0F;
                break;
        }
    }


    /**
     * Stores all stage parameters, sets both current and target coefficients to the identity
     * filter (b0 = a0 = 1, the rest 0), then computes targets at 44100 Hz.
     */
    public BiquadEqualizer(float lowFreq, float lowGain, float lowQ, boolean lowEnabled,
                           float peakFreq, float peakGain, float peakQ, boolean peakEnabled,
                           float highFreq, float highGain, float highQ, boolean highEnabled) {
        this.lowFreq = lowFreq;
        this.lowGainDb = lowGain;
        this.lowQ = lowQ;
        this.lowEnabled = lowEnabled;

        this.peakFreq = peakFreq;
        this.peakGainDb = peakGain;
        this.peakQ = peakQ;
        this.peakEnabled = peakEnabled;

        this.highFreq = highFreq;
        this.highGainDb = highGain;
        this.highQ = highQ;
        this.highEnabled = highEnabled;

        // Initialize defaults (flat)
        this.sampleRate = 44100;

        // LOW
        targetLowB0 = 1.0f; currentLowB0 = 1.0f;
        targetLowB1 = 0.0f; currentLowB1 = 0.0f;
        targetLowB2 = 0.0f; currentLowB2 = 0.0f;
        targetLowA0 = 1.0f; currentLowA0 = 1.0f;
        targetLowA1 = 0.0f; currentLowA1 = 0.0f;
        targetLowA2 = 0.0f; currentLowA2 = 0.0f;

        // PEAK
        targetPeakB0 = 1.0f; currentPeakB0 = 1.0f;
        targetPeakB1 = 0.0f; currentPeakB1 = 0.0f;
        targetPeakB2 = 0.0f; currentPeakB2 = 0.0f;
        targetPeakA0 = 1.0f; currentPeakA0 = 1.0f;
        targetPeakA1 = 0.0f; currentPeakA1 = 0.0f;
        targetPeakA2 = 0.0f; currentPeakA2 = 0.0f;

        // HIGH
        targetHighB0 = 1.0f; currentHighB0 = 1.0f;
        targetHighB1 = 0.0f; currentHighB1 = 0.0f;
        targetHighB2 = 0.0f; currentHighB2 = 0.0f;
        targetHighA0 = 1.0f; currentHighA0 = 1.0f;
        targetHighA1 = 0.0f; currentHighA1 = 0.0f;
        targetHighA2 = 0.0f; currentHighA2 = 0.0f;

        // Only targets change here; the current coefficients stay flat, so the configured curve
        // fades in over the first buffers.
        computeFilters();
    }

    /** Updates stereo channel gains. Values are multiplied with the original channel data. */
    public void setGains(float leftGain, float rightGain) {
        // The new values apply from the next sample read, without the coefficient glide.
        this.leftGain = Math.max(0f, leftGain);
        this.rightGain = Math.max(0f, rightGain);
    }

    public void setLowFilter(float freq, float gainDb, float q, boolean enabled) {
        this.lowFreq = freq;
        this.lowGainDb = gainDb;
        this.lowQ = q;
        this.lowEnabled = enabled;
        // Only the target coefficients are recomputed, after a delay. The running coefficients
        // then glide toward them in queueInput().
        scheduleUpdate(this::computeFilters);
    }

    /**
     * Follows the same debounced path as setLowFilter(), for the high shelf.
     */
    public void setHighFilter(float freq, float gainDb, float q, boolean enabled) {
        this.highFreq = freq;
        this.highGainDb = gainDb;
        this.highQ = q;
        this.highEnabled = enabled;
        scheduleUpdate(this::computeFilters);
    }

    private void scheduleUpdate(Runnable update) {
        // Drops an update still waiting from the last 20 ms, so a burst of changes leads to a
        // single recomputation. Every update recomputes all stages, so a dropped one loses nothing.
        if (pendingUpdate != null) {
            handler.removeCallbacks(pendingUpdate);
        }
        pendingUpdate = () -> runUpdate(update);
        // The update runs on the main looper's thread, not on the thread that calls queueInput(),
        // so runUpdate(), queueInput() and onConfigure() hold the processor's lock.
        handler.postDelayed(pendingUpdate, 20); // debounce rapid parameter changes
    }

    /**
     * Runs under the same lock as queueInput(), so a buffer never sees half-written targets or a
     * history reset between frames. The reset after recomputation puts every history value back to
     * 1e-9, so each parameter change restarts the filter states.
     */
    private synchronized void runUpdate(Runnable update) {
        update.run(); // recompute coefficients
        onFlush();    // reset filter history
    }

    /**
     * Recomputes all three stages' targets from the stored parameters and sampleRate; disabled
     * stages get flat targets.
     */
    private void computeFilters() {
        computeLowCoefficients();
        computePeakCoefficients();
        computeHighCoefficients();
    }

    /**
     * Computes high-shelf targets. A = 10^(gain/40) is the shelf's amplitude factor: 6 dB gives A
     * ≈ 1.413, and the ±60 dB clamp keeps A between about 0.0316 and 31.6. The frequency is capped
     * at half the sample rate before w0 = 2π·f/sampleRate, so 30000 Hz at 44100 Hz becomes 22050
     * Hz and w0 = π, where sin is 0 and alpha is 0.
     */
    private void computeHighCoefficients() {
        if (!highEnabled || sampleRate <= 0) {
            targetHighB0 = 1.0f; targetHighB1 = 0.0f; targetHighB2 = 0.0f;
            targetHighA0 = 1.0f; targetHighA1 = 0.0f; targetHighA2 = 0.0f;
            return;
        }

        float safeGain = Math.max(Math.min(highGainDb, 60.0F), -60.0F);

        float A = (float)Math.pow(10.0D, safeGain / 40.0D);
        double w0 = Math.min(highFreq, sampleRate / 2.0F) * 6.2831855F / sampleRate;
        float cos = (float)Math.cos(w0);
        float sin = (float)Math.sin(w0);
        // The Q field acts as shelf slope here; at 0 dB (A = 1) the root reduces to sqrt(2/Q), so
        // Q = 1 gives alpha = sin·0.707.
        float alpha = sin / 2.0F * (float)Math.sqrt((1.0F / A + A) * (1.0F / Math.max(highQ, 0.1F) - 1.0F) + 2.0F);
        float sqrtA = (float)Math.sqrt(A);
        float b0 = A * ((A + 1.0F) + (A - 1.0F) * cos + 2.0F * sqrtA * alpha);
        float b1 = -2.0F * A * ((A - 1.0F) + (A + 1.0F) * cos);
        float b2 = A * ((A + 1.0F) + (A - 1.0F) * cos - 2.0F * sqrtA * alpha);
        float a0 = (A + 1.0F) - (A - 1.0F) * cos + 2.0F * sqrtA * alpha;
        float a1 = 2.0F * ((A - 1.0F) - (A + 1.0F) * cos);
        float a2 = (A + 1.0F) - (A - 1.0F) * cos - 2.0F * sqrtA * alpha;

        // A zero or non-finite a0 would leave the normalized coefficients undefined, so the stage
        // falls back to the identity filter.
        if (a0 == 0.0f || !Float.isFinite(a0)) {
            targetHighB0 = 1.0f; targetHighB1 = 0.0f; targetHighB2 = 0.0f;
            targetHighA0 = 1.0f; targetHighA1 = 0.0f; targetHighA2 = 0.0f;
            return;
        }

        // Dividing by a0 makes a0 equal 1, so the difference equation in queueInput() needs no division.
        targetHighB0 = b0 / a0;
        targetHighB1 = b1 / a0;
        targetHighB2 = b2 / a0;
        targetHighA0 = 1.0f;
        targetHighA1 = a1 / a0;
        targetHighA2 = a2 / a0;
    }


    /**
     * Same steps as computeHighCoefficients() with the low-shelf formulas, where the cosine terms
     * have the opposite sign. At 0 dB, A = 1, so b0 = a0 = 2 + 2·alpha, b1 = a1 = -4·cos and b2 =
     * a2 = 2 - 2·alpha: numerator equals denominator and the stage passes audio through unchanged.
     */
    private void computeLowCoefficients() {
        if (!lowEnabled || sampleRate <= 0) {
            targetLowB0 = 1.0f; targetLowB1 = 0.0f; targetLowB2 = 0.0f;
            targetLowA0 = 1.0f; targetLowA1 = 0.0f; targetLowA2 = 0.0f;
            return;
        }

        float safeGain = Math.max(Math.min(lowGainDb, 60.0F), -60.0F);

        float A = (float)Math.pow(10.0D, safeGain / 40.0D);
        double w0 = Math.min(lowFreq, sampleRate / 2.0F) * 6.2831855F / sampleRate;
        float cos = (float)Math.cos(w0);
        float sin = (float)Math.sin(w0);
        float alpha = sin / 2.0F * (float)Math.sqrt((1.0F / A + A) * (1.0F / Math.max(lowQ, 0.1F) - 1.0F) + 2.0F);
        float sqrtA = (float)Math.sqrt(A);
        float a0 = (A + 1.0F) + (A - 1.0F) * cos + 2.0F * sqrtA * alpha;
        float a1 = -2.0F * ((A - 1.0F) + (A + 1.0F) * cos);
        float a2 = (A + 1.0F) + (A - 1.0F) * cos - 2.0F * sqrtA * alpha;
        float b0 = A * ((A + 1.0F) - (A - 1.0F) * cos + 2.0F * sqrtA * alpha);
        float b1 = 2.0F * A * ((A - 1.0F) - (A + 1.0F) * cos);
        float b2 = A * ((A + 1.0F) - (A - 1.0F) * cos - 2.0F * sqrtA * alpha);

        if (a0 == 0.0f || !Float.isFinite(a0)) {
            targetLowB0 = 1.0f; targetLowB1 = 0.0f; targetLowB2 = 0.0f;
            targetLowA0 = 1.0f; targetLowA1 = 0.0f; targetLowA2 = 0.0f;
            return;
        }

        targetLowB0 = b0 / a0;
        targetLowB1 = b1 / a0;
        targetLowB2 = b2 / a0;
        targetLowA0 = 1.0f;
        targetLowA1 = a1 / a0;
        targetLowA2 = a2 / a0;
    }

    /**
     * Peaking band, where alpha = sin(w0)/(2Q) sets the bandwidth: 1000 Hz at 44100 Hz gives w0 ≈
     * 0.1425, and Q = 0.707 then gives alpha ≈ 0.1004. The gain enters as alpha·A in the numerator
     * and alpha/A in the denominator, so the boost or cut sits at w0 and fades away from it; A = 1
     * makes the two identical.
     */
    private void computePeakCoefficients() {
        if (!peakEnabled || sampleRate <= 0) {
            targetPeakB0 = 1.0f; targetPeakB1 = 0.0f; targetPeakB2 = 0.0f;
            targetPeakA0 = 1.0f; targetPeakA1 = 0.0f; targetPeakA2 = 0.0f;
            return;
        }

        float safeGain = Math.max(Math.min(peakGainDb, 60.0F), -60.0F);

        float A = (float)Math.pow(10.0D, safeGain / 40.0D);
        double w0 = Math.min(peakFreq, sampleRate / 2.0F) * 6.2831855F / sampleRate;
        float cos = (float)Math.cos(w0);
        float sin = (float)Math.sin(w0);
        float alpha = sin / (2.0F * Math.max(peakQ, 0.1F));
        float b0 = 1.0F + alpha * A;
        float b1 = -2.0F * cos;
        float b2 = 1.0F - alpha * A;
        float a0 = 1.0F + alpha / A;
        float a1 = -2.0F * cos;
        float a2 = 1.0F - alpha / A;

        if (a0 == 0.0f || !Float.isFinite(a0)) {
            targetPeakB0 = 1.0f; targetPeakB1 = 0.0f; targetPeakB2 = 0.0f;
            targetPeakA0 = 1.0f; targetPeakA1 = 0.0f; targetPeakA2 = 0.0f;
            return;
        }

        targetPeakB0 = b0 / a0;
        targetPeakB1 = b1 / a0;
        targetPeakB2 = b2 / a0;

        targetPeakA0 = 1.0f;
        targetPeakA1 = a1 / a0;
        targetPeakA2 = a2 / a0;
    }

    /**
     * Reports the processor inactive only when every stage is off and all three gains are exactly
     * 1.
     */
    @Override public boolean isActive() {
        super.isActive();
        return lowEnabled || peakEnabled || highEnabled || leftGain != 1.0f || rightGain != 1.0f || masterGain != 1.0f;
    }


    @Override
    public synchronized void queueInput(ByteBuffer buf) {

        // Coefficients advance one smoothing step before any sample, so a whole buffer is filtered
        // with one coefficient set.
        smoothCoefficients();

        int bytesPerSample = bytesPerSample(encoding);
        // onConfigure() must have run first to set the encoding and channel count. Partial trailing frames
        // are ignored.
        int frameCount = buf.remaining() / (bytesPerSample * channelCount);
        // Output holds two 16-bit samples per frame whatever the input channel count, so 250 input
        // frames give 1000 bytes.
        ByteBuffer out = replaceOutputBuffer(frameCount * 2 * 2); // Stereo only

        for (int frame = 0; frame < frameCount; frame++) {
            // Every input channel is read and filtered, including those past the second, so the
            // read position stays on frame boundaries.
            for (int ch = 0; ch < channelCount; ch++) {
                float sample = readSample(buf);

                // --- Apply balance before filtering ---
                float gain;
                // For mono, a left gain of 1.0 and a right gain of 0.5 give 0.75.
                if (channelCount == 1) {
                    // For mono input, apply average of left/right gains (center pan effect)
                    gain = (leftGain + rightGain) / 2.0f;
                } else {
                    // For stereo or multichannel, apply gain depending on channel index
                    if (ch == 0) {
                        gain = leftGain;
                    } else {
                        // For all other channels, just use right gain
                        gain = rightGain;
                    }
                }
                sample *= gain;

                // --- Filtering (each stage feeds the next)
                float low = sample, peak, high;

                // LOW
                if (lowEnabled) {
                    // Direct form I: y = b0·x + b1·x[n-1] + b2·x[n-2] - a1·y[n-1] - a2·y[n-2],
                    // with a0 already normalized to 1.
                    low = currentLowB0 * sample + currentLowB1 * lowX1[ch] + currentLowB2 * lowX2[ch] -
                            currentLowA1 * lowY1[ch] - currentLowA2 * lowY2[ch];
                }
                // History is pushed even while the stage is disabled (its output then equals its
                // input), so enabling a stage starts from recent samples.
                pushFilterHistory("low", ch, sample, low);

                // PEAK
                peak = low;
                if (peakEnabled) {
                    // The peaking stage takes the low stage's output as input, and its input
                    // history holds that value.
                    peak = currentPeakB0 * low + currentPeakB1 * peakX1[ch] + currentPeakB2 * peakX2[ch] -
                            currentPeakA1 * peakY1[ch] - currentPeakA2 * peakY2[ch];
                }
                pushFilterHistory("peak", ch, low, peak);

                // HIGH
                high = peak;
                if (highEnabled) {
                    high = currentHighB0 * peak + currentHighB1 * highX1[ch] + currentHighB2 * highX2[ch] -
                            currentHighA1 * highY1[ch] - currentHighA2 * highY2[ch];
                }
                pushFilterHistory("high", ch, peak, high);

                // --- Master gain
                sample = high * masterGain;

                // Write only stereo channels
                if (ch < 2) {
                    // Clamps to [-1, 1] and scales by 32767, truncating toward zero: 0.5 becomes
                    // 16383 and -1 becomes -32767.
                    out.putShort((short) (Math.max(-1f, Math.min(1f, sample)) * Short.MAX_VALUE));
                }
            }

            // If input is mono, copy the left sample into the right channel
            if (channelCount < 2) {
                for (int i = channelCount; i < 2; i++) {
                    // Reads back the short just written at position - 2 and writes it again,
                    // copying the mono sample into the right slot.
                    out.putShort(out.getShort(out.position() - 2));
                }
            }
        }

        // Marks the whole input consumed, including any partial trailing bytes.
        buf.position(buf.limit());
        // Flips the output so the pipeline reads it from the start.
        out.flip();
    }


    @Override
    public synchronized AudioProcessor.AudioFormat onConfigure(AudioProcessor.AudioFormat spec) throws AudioProcessor.UnhandledAudioFormatException {
        // Rejects other encodings before any state changes, so a failed configure leaves the
        // previous setup in place.
        if (!isSupportedEncoding(spec.encoding)) {
            throw new AudioProcessor.UnhandledAudioFormatException(spec);
        }

        // Sizing the histories to the channel count keeps each channel index within the arrays.
        channelCount = spec.channelCount;
        sampleRate = spec.sampleRate;
        encoding = spec.encoding;

        // Fresh arrays start at zero, so each configure discards the previous filter state.
        lowX1 = new float[channelCount];
        lowX2 = new float[channelCount];
        lowY1 = new float[channelCount];
        lowY2 = new float[channelCount];

        peakX1 = new float[channelCount];
        peakX2 = new float[channelCount];
        peakY1 = new float[channelCount];
        peakY2 = new float[channelCount];

        highX1 = new float[channelCount];
        highX2 = new float[channelCount];
        highY1 = new float[channelCount];
        highY2 = new float[channelCount];

        // Targets are recomputed for the new sample rate; the current coefficients keep their
        // values and glide toward them.
        computeFilters();
        return new AudioProcessor.AudioFormat(sampleRate, 2, C.ENCODING_PCM_16BIT); // Stereo 16-bit PCM output
    }


    @Override
    protected void onFlush() {
        super.onFlush();
        // The history arrays exist only after onConfigure(), so a reset before that point changes nothing.
        if (lowX1 != null) {
            for (int ch = 0; ch < channelCount; ch++) {
                // Every history slot of every channel is set to 1e-9, not 0; this runs on pipeline
                // flushes and after each debounced parameter update.
                lowX1[ch] = lowX2[ch] = lowY1[ch] = lowY2[ch] = 1e-9f;
                peakX1[ch] = peakX2[ch] = peakY1[ch] = peakY2[ch] = 1e-9f;
                highX1[ch] = highX2[ch] = highY1[ch] = highY2[ch] = 1e-9f;
            }
        }
    }

    /**
     * 32-bit integer and float samples both take 4 bytes; any other encoding throws.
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
     * Decodes one sample to a float near [-1, 1]. 8-bit data is unsigned with 128 as zero, so 0
     * maps to -1.0 and 255 to about 0.992, and 16-bit -32768 maps to -1.0. Float samples are
     * returned unscaled and may exceed the range until queueInput() clamps the output.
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
                // 24-bit samples are read low byte first. The top byte is read signed, so the
                // shift carries the sign: bytes 00 00 80 give -8388608, which is -1.0.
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
