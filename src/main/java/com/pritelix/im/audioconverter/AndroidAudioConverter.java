/*
 * convert copies the builder fields, and runConversion wraps doConvert so that every exception,
 * and any LinkageError from media classes that cannot be linked, becomes a Result that deliver
 * turns into one callback. doConvert picks a path from the source track's MIME type: copy,
 * remuxToAdts, or decodeToPcm into a temporary raw file followed by encodePcm. Every written
 * result goes first to a ".part" file beside the target, and replace moves it over the target only
 * when it is complete, so a failed run never leaves a half-written file under the final name. The
 * only shared static state is the loaded flag set by load.
 */
package com.pritelix.im.audioconverter;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pritelix.im.audioconverter.module.AudioFormat;
import com.pritelix.im.audioconverter.module.IConvertCallback;
import com.pritelix.im.audioconverter.module.ILoadCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Converts an audio file to AAC (ADTS stream, ".aac") or MP3 with the platform's own
 * MediaExtractor/MediaCodec: a file already in the target format is copied, AAC inside an MP4/M4A
 * container is re-wrapped as ADTS without re-encoding, anything else is decoded to PCM and encoded
 * again. The result is written next to the input, with the extension of the target format.
 * <p>
 * Usage: {@code AndroidAudioConverter.with(context).setFormat(f).setFile(file).setCallback(cb).convert()}.
 * Called on the main thread, convert() works on a background thread and reports on the main
 * thread; called on any other thread, it works and reports on that thread before returning.
 * Exactly one of onSuccess/onFailure is called per convert(). MP3 output needs an MP3 encoder,
 * which most devices do not have; then onFailure is called (unless the input already is MP3).
 */
public class AndroidAudioConverter {

    private static final String TAG = "AndroidAudioConverter";
    private static final String MIME_AAC = "audio/mp4a-latm";
    private static final String MIME_MP3 = "audio/mpeg";
    /**
     * Timeout in microseconds for each dequeue call, that is 10 ms.
     */
    private static final long TIMEOUT_US = 10000;
    /** About ten seconds (two 10 ms waits per loop) without any codec progress counts as a stall. */
    private static final int MAX_IDLE_LOOPS = 500;
    /**
     * Sampling frequencies in ADTS index order; a rate's position here is the 4-bit index written
     * into the header, e.g. 44100 Hz is index 4.
     */
    private static final int[] ADTS_SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000,
            24000, 22050, 16000, 12000, 11025, 8000, 7350};

    /**
     * Volatile because load may run on one thread while isLoaded is read on another.
     */
    private static volatile boolean loaded;

    private final Context context;
    private File audioFile;
    private AudioFormat format;
    private IConvertCallback callback;

    private AndroidAudioConverter(Context context) {
        // Keeps the application context when there is one, so a converter busy on a background
        // thread does not hold an activity; only getCacheDir is used from it.
        this.context = context != null && context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    /**
     * Checks that the device can encode AAC (the format the app uploads). Reports synchronously.
     */
    public static void load(Context context, ILoadCallback callback) {
        Exception error = null;
        try {
            if (!hasEncoder(MIME_AAC)) {
                error = new IOException("This device has no AAC encoder");
            }
        } catch (Exception e) {
            error = e;
        } catch (LinkageError e) {
            error = new IllegalStateException("Media codecs are not available", e);
        }
        // Set before the callback runs, so isLoaded already shows the result inside onSuccess or
        // onFailure.
        loaded = error == null;
        if (callback != null) {
            if (error == null) {
                callback.onSuccess();
            } else {
                callback.onFailure(error);
            }
        }
    }

    /**
     * Whether the last load() found an AAC encoder; convert() does not require it.
     */
    public static boolean isLoaded() {
        return loaded;
    }

    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter(context);
    }

    public AndroidAudioConverter setFile(File originalFile) {
        this.audioFile = originalFile;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    public void convert() {
        // Snapshot of the builder fields, so setter calls made after convert() do not change the
        // run already started.
        final File input = audioFile;
        final AudioFormat target = format;
        final IConvertCallback cb = callback;
        // Only the main thread hands the work to a new thread; the Handler bound to the main
        // looper brings the result back there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Result result = runConversion(input, target);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(cb, result);
                        }
                    });
                }
            }, "audio-converter").start();
        } else {
            deliver(cb, runConversion(input, target));
        }
    }

    /**
     * Exactly one of the two is set: file on success, error on failure.
     */
    private static class Result {
        File file;
        Exception error;
    }

    private static void deliver(IConvertCallback cb, Result result) {
        // Without a callback the result, including an error that was already logged, is dropped.
        if (cb == null) {
            return;
        }
        if (result.error == null) {
            cb.onSuccess(result.file);
        } else {
            cb.onFailure(result.error);
        }
    }

    private Result runConversion(File input, AudioFormat target) {
        Result result = new Result();
        try {
            // Errors are logged and stored, never thrown, so the worker thread cannot end without
            // a callback being delivered.
            result.file = doConvert(input, target);
        } catch (Exception e) {
            Log.e(TAG, "conversion failed", e);
            result.error = e;
        } catch (LinkageError e) {
            Log.e(TAG, "conversion failed", e);
            result.error = new IllegalStateException("Media codecs are not available", e);
        }
        return result;
    }

    private File doConvert(File input, AudioFormat target) throws IOException {
        if (target == null) {
            throw new IllegalArgumentException("No target format set");
        }
        // Checked before any output path is built, so nothing is created for an input that is
        // missing or unreadable.
        if (input == null || !input.isFile() || !input.canRead()) {
            throw new IOException("Audio file is not readable: " + input);
        }
        File output = outputFile(input, target);
        // Any format other than AAC is treated as MP3.
        String targetMime = target == AudioFormat.AAC ? MIME_AAC : MIME_MP3;

        MediaExtractor extractor = new MediaExtractor();
        MediaFormat trackFormat;
        String sourceMime;
        try {
            extractor.setDataSource(input.getAbsolutePath());
            int track = findAudioTrack(extractor);
            if (track < 0) {
                throw new IOException("No audio track in " + input);
            }
            trackFormat = extractor.getTrackFormat(track);
            sourceMime = trackFormat.getString(MediaFormat.KEY_MIME);
            extractor.selectTrack(track);

            // When source and target codec already match, MP3 input and raw ADTS input need no
            // processing and are copied as they are.
            if (targetMime.equals(sourceMime)) {
                if (target == AudioFormat.MP3 || isAdts(input)) {
                    return copy(input, output);
                }
                // AAC inside MP4/M4A/3GP: wrap each frame in an ADTS header, no re-encoding.
                int[] adts = adtsParams(trackFormat);
                // adtsParams returns null for streams ADTS cannot describe; those fall through to
                // the full decode and re-encode path.
                if (adts != null) {
                    File part = partFile(output);
                    remuxToAdts(extractor, trackFormat, adts, part);
                    // Released early and set to null so the outer finally does not release it a
                    // second time.
                    extractor.release();
                    extractor = null;
                    return replace(part, output);
                }
            }
            // Checked before decoding, so a device without the encoder fails at once instead of
            // after writing the whole PCM file.
            if (!hasEncoder(targetMime)) {
                throw new IOException("This device has no encoder for " + targetMime);
            }
            // The raw PCM goes to the cache folder under a nanoTime name, so parallel conversions
            // do not share a file; the inner finally deletes it on success and failure alike.
            File pcm = new File(tempDir(output), "convert_" + System.nanoTime() + ".pcm");
            try {
                // pcmParams is {sampleRate, channelCount} as last reported by the decoder, and the
                // encoder is set up with exactly those values.
                int[] pcmParams = decodeToPcm(extractor, trackFormat, sourceMime, pcm);
                extractor.release();
                extractor = null;
                File part = partFile(output);
                encodePcm(pcm, pcmParams[0], pcmParams[1], target, targetMime, part);
                return replace(part, output);
            } finally {
                pcm.delete();
            }
        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    /** Same folder and base name as the input, extension of the target format. */
    private static File outputFile(File input, AudioFormat target) {
        String name = input.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot, such as ".rec", whole; for "voice.amr" the
        // base is "voice". If the input already has the target extension, the output equals the
        // input.
        String base = dot > 0 ? name.substring(0, dot) : name;
        return new File(input.getAbsoluteFile().getParentFile(), base + "." + target.getFormat());
    }

    private static File partFile(File output) {
        // For an output named x.mp3 the part file is x.mp3.part in the same folder, so the final
        // rename stays within one directory.
        return new File(output.getParentFile(), output.getName() + ".part");
    }

    private File tempDir(File output) {
        File dir = context != null ? context.getCacheDir() : null;
        // Falls back to the output folder when there is no context, or when the cache folder is
        // missing and cannot be created.
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            dir = output.getParentFile();
        }
        return dir;
    }

    private static int findAudioTrack(MediaExtractor extractor) {
        int count = extractor.getTrackCount();
        for (int i = 0; i < count; i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            // The first track whose MIME type begins with audio/ wins; video and other tracks are
            // skipped, and -1 means there is none.
            if (mime != null && mime.startsWith("audio/")) {
                return i;
            }
        }
        return -1;
    }

    private static boolean hasEncoder(String mime) {
        int count = MediaCodecList.getCodecCount();
        for (int i = 0; i < count; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            // Only encoders count; decoders that list the same type are skipped.
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when the file starts with an ADTS sync word (0xFFF, layer 0). */
    private static boolean isAdts(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            int b0 = in.read();
            int b1 = in.read();
            // The mask 0xF6 checks the last four sync bits and the two layer bits but ignores the
            // MPEG version and protection bits, so both FF F1 and FF F9 pass; b1 >= 0 rejects a
            // file shorter than two bytes.
            return b0 == 0xFF && b1 >= 0 && (b1 & 0xF6) == 0xF0;
        } finally {
            in.close();
        }
    }

    private static File copy(File input, File output) throws IOException {
        // When the output path is the input itself, e.g. an MP3 file given MP3 as target, the
        // input is returned untouched instead of being copied onto itself.
        if (input.getCanonicalPath().equals(output.getCanonicalPath())) {
            return input;
        }
        File part = partFile(output);
        InputStream in = new BufferedInputStream(new FileInputStream(input));
        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(part));
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return replace(part, output);
    }

    private static File replace(File part, File output) throws IOException {
        // The old output is removed first because File.renameTo does not reliably overwrite an
        // existing file; on either failure the part file is deleted before throwing.
        if (output.exists() && !output.delete()) {
            part.delete();
            throw new IOException("Cannot replace " + output);
        }
        if (!part.renameTo(output)) {
            part.delete();
            throw new IOException("Cannot write " + output);
        }
        return output;
    }

    /**
     * {profile (object type 1..4), sampling-frequency index, channel configuration} for the ADTS
     * header, or null when the stream cannot be described by ADTS (e.g. HE-AAC signalled explicitly).
     */
    private static int[] adtsParams(MediaFormat format) {
        int profile;
        int freqIndex;
        int channelConfig;
        // csd-0 holds the AudioSpecificConfig: 5 bits of object type, 4 bits of frequency index, 4
        // bits of channel configuration. E.g. bytes 0x12 0x10 give profile 2, index 4 (44100 Hz)
        // and 2 channels.
        ByteBuffer csd = format.containsKey("csd-0") ? format.getByteBuffer("csd-0") : null;
        if (csd != null && csd.remaining() >= 2) {
            int b0 = csd.get(csd.position()) & 0xFF;
            int b1 = csd.get(csd.position() + 1) & 0xFF;
            profile = b0 >> 3;
            freqIndex = ((b0 & 0x07) << 1) | (b1 >> 7);
            channelConfig = (b1 >> 3) & 0x0F;
        } else {
            // Without csd-0 the stream is taken to be AAC-LC, and the index and channel count come
            // from the format keys; a rate not in ADTS_SAMPLE_RATES gives -1 and therefore null
            // below.
            profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
            freqIndex = sampleRateIndex(format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
            channelConfig = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        }
        // ADTS stores profile minus one in 2 bits, so only object types 1 to 4 fit; frequency
        // indexes above 12 and channel configuration 0 cannot go into a plain ADTS header, and any
        // of these returns null.
        if (profile < 1 || profile > 4 || freqIndex < 0 || freqIndex > 12
                || channelConfig < 1 || channelConfig > 7) {
            return null;
        }
        return new int[]{profile, freqIndex, channelConfig};
    }

    /**
     * Returns the index into ADTS_SAMPLE_RATES, or -1 for any other rate; e.g. 44100 gives 4 and
     * 44000 gives -1.
     */
    private static int sampleRateIndex(int sampleRate) {
        for (int i = 0; i < ADTS_SAMPLE_RATES.length; i++) {
            if (ADTS_SAMPLE_RATES[i] == sampleRate) {
                return i;
            }
        }
        return -1;
    }

    private static void writeAdtsHeader(OutputStream out, int[] adts, int payloadLength) throws IOException {
        // The 13-bit frame length includes the 7-byte header, so a payload can be at most 8184
        // bytes. E.g. a 371-byte payload gives 378, written as 0 in the low bits of byte 3, 47 in
        // byte 4 and 0x5F (2 << 5 | 0x1F) in byte 5.
        int frameLength = payloadLength + 7;
        if (frameLength > 0x1FFF) {
            throw new IOException("AAC frame too large for ADTS: " + payloadLength);
        }
        int profile = adts[0];
        int freqIndex = adts[1];
        int channelConfig = adts[2];
        // 0xFF 0xF1 is the sync word with MPEG-4, layer 0 and no CRC, so the header is always 7
        // bytes.
        out.write(0xFF);
        out.write(0xF1);
        // E.g. AAC-LC (2), index 4 and stereo give 0x50 here and 0x80 as the top bits of the next
        // byte.
        out.write(((profile - 1) << 6) | (freqIndex << 2) | (channelConfig >> 2));
        out.write(((channelConfig & 0x03) << 6) | (frameLength >> 11));
        out.write((frameLength & 0x7FF) >> 3);
        // This 0x1F and the 0xFC below set buffer fullness to 0x7FF (variable bitrate) and declare
        // one raw data block per frame.
        out.write(((frameLength & 0x07) << 5) | 0x1F);
        out.write(0xFC);
    }

    private static void remuxToAdts(MediaExtractor extractor, MediaFormat format, int[] adts, File part)
            throws IOException {
        int size = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 0;
        // Sized to the larger of the track's declared maximum sample size and 64 KiB so that a
        // whole sample fits; bytes has the same size for copying the sample out.
        ByteBuffer sample = ByteBuffer.allocate(Math.max(size, 64 * 1024));
        byte[] bytes = new byte[sample.capacity()];
        OutputStream out = new BufferedOutputStream(new FileOutputStream(part));
        try {
            int n;
            // readSampleData returns -1 once samples run out; empty samples are skipped, and
            // advance() returning false also ends the loop.
            while ((n = extractor.readSampleData(sample, 0)) >= 0) {
                if (n > 0) {
                    sample.position(0);
                    sample.limit(n);
                    sample.get(bytes, 0, n);
                    writeAdtsHeader(out, adts, n);
                    out.write(bytes, 0, n);
                }
                sample.clear();
                if (!extractor.advance()) {
                    break;
                }
            }
        } catch (IOException e) {
            // On a write or header error only the part file is removed; the exception then reaches
            // doConvert unchanged.
            part.delete();
            throw e;
        } finally {
            out.close();
        }
    }

    /**
     * Decodes the selected track to 16-bit PCM in {@code pcm}; returns {sampleRate, channelCount}
     * of the decoded data.
     */
    @SuppressWarnings("deprecation")
    private static int[] decodeToPcm(MediaExtractor extractor, MediaFormat format, String mime, File pcm)
            throws IOException {
        // Starts from the container's values; they are replaced if the decoder reports a different
        // output format.
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        MediaCodec decoder = MediaCodec.createDecoderByType(mime);
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(pcm));
            decoder.configure(format, null, null, 0);
            decoder.start();
            // This deprecated buffer-array API needs the output array fetched again on
            // INFO_OUTPUT_BUFFERS_CHANGED, as done below.
            ByteBuffer[] inputs = decoder.getInputBuffers();
            ByteBuffer[] outputs = decoder.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Grown on demand to the largest output buffer seen and then reused, so no array is
            // allocated per buffer.
            byte[] chunk = new byte[0];
            boolean inputDone = false;
            boolean outputDone = false;
            int idle = 0;
            while (!outputDone) {
                boolean progress = false;
                if (!inputDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer buffer = inputs[index];
                        buffer.clear();
                        int n = extractor.readSampleData(buffer, 0);
                        // n < 0 means the extractor has no more samples: one empty buffer flagged
                        // end-of-stream is queued, and no further input is fed.
                        if (n < 0) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(index, 0, n, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                        progress = true;
                    }
                }
                int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index >= 0) {
                    // Output buffers of size 0, such as a bare end-of-stream marker, are released
                    // without writing anything.
                    if (info.size > 0) {
                        ByteBuffer buffer = outputs[index];
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        if (chunk.length < info.size) {
                            chunk = new byte[info.size];
                        }
                        buffer.get(chunk, 0, info.size);
                        out.write(chunk, 0, info.size);
                    }
                    // Every dequeued buffer is handed back, otherwise the decoder runs out of
                    // output buffers.
                    decoder.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                    progress = true;
                } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputs = decoder.getOutputBuffers();
                    progress = true;
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = decoder.getOutputFormat();
                    sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    // pcm-encoding 2 is AudioFormat.ENCODING_PCM_16BIT; a missing key is taken as
                    // 16-bit, which encodePcm relies on with its 2 bytes per sample.
                    if (outFormat.containsKey("pcm-encoding") && outFormat.getInteger("pcm-encoding") != 2) {
                        throw new IOException("Decoder output is not 16-bit PCM");
                    }
                    progress = true;
                }
                // Any accepted input, output or format change resets the count; only loops in
                // which both dequeues time out add to it.
                idle = progress ? 0 : idle + 1;
                if (idle > MAX_IDLE_LOOPS) {
                    throw new IOException("Audio decoder stalled");
                }
            }
        } finally {
            if (out != null) {
                out.close();
            }
            try {
                decoder.stop();
            } catch (IllegalStateException ignored) {
                // not started
            }
            decoder.release();
        }
        // Checked after the codec is released; the PCM file is then rejected here, and doConvert
        // deletes it in its finally.
        if (channels < 1 || sampleRate <= 0) {
            throw new IOException("Bad decoded audio: " + sampleRate + " Hz, " + channels + " channels");
        }
        return new int[]{sampleRate, channels};
    }

    /** Encodes 16-bit PCM to the target; AAC frames get ADTS headers, MP3 frames are written as is. */
    @SuppressWarnings("deprecation")
    private static void encodePcm(File pcm, int sampleRate, int channels, AudioFormat target,
                                  String mime, File part) throws IOException {
        int[] adts = null;
        MediaFormat format = MediaFormat.createAudioFormat(mime, sampleRate, channels);
        if (target == AudioFormat.AAC) {
            int freqIndex = sampleRateIndex(sampleRate);
            // AAC needs a rate from ADTS_SAMPLE_RATES for the header index, and at most 6
            // channels, which map one to one onto the ADTS channel configuration.
            if (freqIndex < 0 || channels > 6) {
                throw new IOException("Cannot encode AAC at " + sampleRate + " Hz, " + channels + " channels");
            }
            adts = new int[]{MediaCodecInfo.CodecProfileLevel.AACObjectLC, freqIndex, channels};
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            // 32 kbit/s per channel up to stereo: mono gets 32000, stereo and more get 64000; MP3
            // below gets twice that.
            format.setInteger(MediaFormat.KEY_BIT_RATE, 32000 * Math.min(channels, 2));
        } else {
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000 * Math.min(channels, 2));
        }
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);

        // One frame is one sample per channel at 2 bytes each, e.g. 4 bytes for stereo.
        int frameBytes = 2 * channels;
        MediaCodec encoder = MediaCodec.createEncoderByType(mime);
        InputStream in = null;
        OutputStream out = null;
        boolean ok = false;
        try {
            in = new BufferedInputStream(new FileInputStream(pcm));
            out = new BufferedOutputStream(new FileOutputStream(part));
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            ByteBuffer[] inputs = encoder.getInputBuffers();
            ByteBuffer[] outputs = encoder.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] readChunk = new byte[16384];
            byte[] writeChunk = new byte[0];
            long framesQueued = 0;
            boolean inputDone = false;
            boolean outputDone = false;
            int idle = 0;
            while (!outputDone) {
                boolean progress = false;
                if (!inputDone) {
                    int index = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer buffer = inputs[index];
                        buffer.clear();
                        int max = Math.min(buffer.capacity(), readChunk.length);
                        // Rounded down to whole frames so no frame is split across input buffers;
                        // e.g. 16384 bytes stays 16384 for stereo, and becomes 16380 for 6
                        // channels.
                        max -= max % frameBytes;
                        int n = readFully(in, readChunk, max);
                        // Timestamp in microseconds from the frames queued so far: after 4096
                        // stereo frames at 44100 Hz it is 4096 * 1000000 / 44100 = 92879.
                        long pts = framesQueued * 1000000L / sampleRate;
                        // A read of 0 bytes ends the input with an empty end-of-stream buffer
                        // stamped just after the last queued frame.
                        if (n <= 0) {
                            encoder.queueInputBuffer(index, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            buffer.put(readChunk, 0, n);
                            encoder.queueInputBuffer(index, 0, n, pts, 0);
                            framesQueued += n / frameBytes;
                        }
                        progress = true;
                    }
                }
                int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index >= 0) {
                    // Codec-config buffers are dropped; for AAC, the ADTS header on each frame
                    // carries that information instead.
                    boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                    if (!config && info.size > 0) {
                        ByteBuffer buffer = outputs[index];
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        if (writeChunk.length < info.size) {
                            writeChunk = new byte[info.size];
                        }
                        buffer.get(writeChunk, 0, info.size);
                        if (adts != null) {
                            writeAdtsHeader(out, adts, info.size);
                        }
                        out.write(writeChunk, 0, info.size);
                    }
                    encoder.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                    progress = true;
                } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputs = encoder.getOutputBuffers();
                    progress = true;
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    progress = true;
                }
                idle = progress ? 0 : idle + 1;
                if (idle > MAX_IDLE_LOOPS) {
                    throw new IOException("Audio encoder stalled");
                }
            }
            // Marks success so the finally block keeps the part file; any exception leaves ok
            // false, and the part file is deleted.
            ok = true;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            try {
                encoder.stop();
            } catch (IllegalStateException ignored) {
                // not started
            }
            encoder.release();
            if (!ok) {
                part.delete();
            }
        }
    }

    /** Reads up to {@code max} bytes, fewer only at the end of the stream; 0 at the end. */
    private static int readFully(InputStream in, byte[] buffer, int max) throws IOException {
        int total = 0;
        // Loops because a single read may return fewer bytes than asked for even before the end of
        // the stream.
        while (total < max) {
            int n = in.read(buffer, total, max - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }
}
