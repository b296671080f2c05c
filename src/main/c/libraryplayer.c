/*
 * libraryplayer.c: the native side of com.minevan.mylibrary.PlayerJNI, built into
 * liblibraryplayer.so by the Maven build (gcc) and loaded with System.loadLibrary("libraryplayer").
 *
 * It keeps one process-wide player: the stream values (sample rate, frames per burst, channels)
 * and a table of sounds. loadWavAssetNative parses a whole WAV file (RIFF/WAVE; PCM 8/16/24/32-bit,
 * 32-bit float, WAVE_FORMAT_EXTENSIBLE), decodes its samples to float frames and appends the
 * sound; ids are given in load order (0, 1, 2, ...). trigger(id) starts a sound from frame 0,
 * triggerStop(id) stops it.
 *
 * It drives no audio device (there is none where this build runs): "started" and "playing" are
 * state only, nothing is rendered and no position advances.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    float *samples;     /* interleaved, channels per frame */
    int channels;
    int sampleRate;
    long frameCount;
    float pan;          /* the Java side's third argument ("gain", the pad's pan), kept as given */
    int playing;
    long position;      /* next frame to play */
} Sound;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Sound *sounds = NULL;
static int soundCount = 0;
static int soundCapacity = 0;

static int streamSampleRate = 48000;
static int streamFramesPerBurst = 192;
static int streamChannels = 2;
static int streamStarted = 0;

static uint32_t le16(const uint8_t *p) { return p[0] | (p[1] << 8); }
static uint32_t le32(const uint8_t *p) { return p[0] | (p[1] << 8) | (p[2] << 16) | ((uint32_t) p[3] << 24); }

/* Reads one sample at p; format 1 = integer PCM, 3 = IEEE float. */
static float decodeSample(const uint8_t *p, int format, int bits) {
    if (format == 3) {
        uint32_t u = le32(p);
        float f;
        memcpy(&f, &u, sizeof f);
        return f;
    }
    switch (bits) {
        case 8:  return ((int) p[0] - 128) / 128.0f;
        case 16: return (int16_t) le16(p) / 32768.0f;
        case 24: {
            int32_t v = (int32_t) (p[0] | (p[1] << 8) | (p[2] << 16));
            if (v & 0x800000) v -= 0x1000000;
            return v / 8388608.0f;
        }
        default: return (int32_t) le32(p) / 2147483648.0f;
    }
}

/* Parses a WAV file into s. Returns 0 on success, -1 if it is malformed or unsupported. */
static int parseWav(const uint8_t *buf, size_t len, Sound *s) {
    const uint8_t *fmt = NULL, *data = NULL;
    size_t fmtSize = 0, dataSize = 0, pos = 12;

    if (len < 12 || memcmp(buf, "RIFF", 4) != 0 || memcmp(buf + 8, "WAVE", 4) != 0) return -1;

    while (pos + 8 <= len && (fmt == NULL || data == NULL)) {
        const uint8_t *id = buf + pos;
        size_t size = le32(buf + pos + 4);
        pos += 8;
        if (size > len - pos) return -1;                 /* chunk runs past the end */
        if (memcmp(id, "fmt ", 4) == 0) {
            if (size < 16) return -1;
            fmt = buf + pos;
            fmtSize = size;
        } else if (memcmp(id, "data", 4) == 0) {
            data = buf + pos;
            dataSize = size;
        }                                                /* LIST, cue, fact ... are skipped */
        pos += size + (size & 1);                        /* odd-sized chunks are padded */
    }
    if (fmt == NULL || data == NULL) return -1;

    int format = le16(fmt);
    int channels = le16(fmt + 2);
    int rate = (int) le32(fmt + 4);
    int blockAlign = le16(fmt + 12);
    int bits = le16(fmt + 14);
    if (format == 0xFFFE) {                              /* WAVE_FORMAT_EXTENSIBLE */
        if (fmtSize < 40 || le16(fmt + 16) < 22) return -1;
        format = le16(fmt + 24);                         /* first two bytes of the sub-format GUID */
    }
    if (channels < 1 || rate <= 0) return -1;
    if (format == 1) {
        if (bits != 8 && bits != 16 && bits != 24 && bits != 32) return -1;
    } else if (format == 3) {
        if (bits != 32) return -1;
    } else {
        return -1;
    }
    int bytesPerSample = bits / 8;
    if (blockAlign != channels * bytesPerSample) return -1;

    long frames = (long) (dataSize / blockAlign);
    if (frames == 0) return -1;                          /* nothing to play */
    float *samples = malloc(sizeof(float) * frames * channels);
    if (samples == NULL) return -1;
    for (long i = 0; i < frames * channels; i++) {
        samples[i] = decodeSample(data + i * bytesPerSample, format, bits);
    }

    s->samples = samples;
    s->channels = channels;
    s->sampleRate = rate;
    s->frameCount = frames;
    return 0;
}

/* Returns the sound with this id, or NULL if there is none. Call with the lock held. */
static Sound *findSound(int id) {
    return (id >= 0 && id < soundCount) ? &sounds[id] : NULL;
}

JNIEXPORT void JNICALL
Java_com_minevan_mylibrary_PlayerJNI_setDefaultStreamValues(JNIEnv *env, jobject thiz,
                                                            jint sampleRate, jint framesPerBurst) {
    pthread_mutex_lock(&lock);
    streamSampleRate = sampleRate;
    streamFramesPerBurst = framesPerBurst;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_minevan_mylibrary_PlayerJNI_setupAudioStreamNative(JNIEnv *env, jobject thiz, jint channels) {
    /* Every PlayerJNI instance calls this again; the loaded sounds stay. */
    pthread_mutex_lock(&lock);
    streamChannels = channels;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_minevan_mylibrary_PlayerJNI_startAudioStreamNative(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    streamStarted = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL
Java_com_minevan_mylibrary_PlayerJNI_loadWavAssetNative(JNIEnv *env, jobject thiz, jbyteArray bytes,
                                                        jint index, jfloat gain, jint offset) {
    /* index (always 0 from Java) and offset (the buffer count) do not choose the id: ids are
     * given in load order, which is what the Java side counts on. */
    if (bytes == NULL) return JNI_FALSE;
    jsize len = (*env)->GetArrayLength(env, bytes);
    jbyte *buf = (*env)->GetByteArrayElements(env, bytes, NULL);
    if (buf == NULL) return JNI_FALSE;

    Sound s = {0};
    int rc = parseWav((const uint8_t *) buf, (size_t) len, &s);
    (*env)->ReleaseByteArrayElements(env, bytes, buf, JNI_ABORT);
    if (rc != 0) return JNI_FALSE;
    s.pan = gain;

    pthread_mutex_lock(&lock);
    if (soundCount == soundCapacity) {
        int capacity = soundCapacity ? soundCapacity * 2 : 16;
        Sound *grown = realloc(sounds, sizeof(Sound) * capacity);
        if (grown == NULL) {
            pthread_mutex_unlock(&lock);
            free(s.samples);
            return JNI_FALSE;
        }
        sounds = grown;
        soundCapacity = capacity;
    }
    sounds[soundCount++] = s;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_minevan_mylibrary_PlayerJNI_trigger(JNIEnv *env, jobject thiz, jint soundId) {
    pthread_mutex_lock(&lock);
    Sound *s = findSound(soundId);
    if (s != NULL) {
        s->position = 0;
        s->playing = 1;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_minevan_mylibrary_PlayerJNI_triggerStop(JNIEnv *env, jobject thiz, jint soundId) {
    pthread_mutex_lock(&lock);
    Sound *s = findSound(soundId);
    if (s != NULL) s->playing = 0;
    pthread_mutex_unlock(&lock);
}
