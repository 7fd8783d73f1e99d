/*
 * play opens the file, makes a decoder for its MIME type and starts the worker thread. run feeds
 * samples from the extractor into the codec and writes the decoded PCM to an AudioTrack built from
 * the codec's output format. Calls from other threads reach the worker through volatile fields:
 * running ends the loop, seekMs asks for a seek, and the paused state makes the loop idle. The
 * position is basePosMs plus what the current track has played; stop ends the thread and release
 * frees the codec, extractor and track.
 */
package cn.zenrevik.service.kwplayer.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes with MediaExtractor and MediaCodec and plays the PCM through an AudioTrack on its own
 * thread. It plays a file that is still being written: at the end of the data it reopens the file
 * if it has grown meanwhile and goes on after the last sample. NetPlayCtrl pauses it before it
 * runs out of downloaded data.
 */
public class KwAudioPlayer extends BaseAudioPlayer implements Runnable {
    private String path;
    /**
     * File length when the extractor was last opened; a larger length at the end of the data means
     * more was written since.
     */
    private long openedLength;
    private MediaExtractor extractor;
    private MediaCodec codec;
    private volatile AudioTrack track;
    private Thread thread;
    private volatile boolean running;
    /**
     * -1 means no seek is pending; run takes any value of 0 or above and sets it back to -1.
     */
    private volatile int seekMs = -1;
    /**
     * Milliseconds played before the current AudioTrack's playback head began at zero; set on a
     * seek or when a new track is made.
     */
    private volatile int basePosMs;
    /**
     * The largest duration any opening reported, so reopening a growing file never shrinks it; 0
     * after release.
     */
    private int durationMs;
    /**
     * Bytes per PCM frame: 2 per 16-bit sample times the channel count, for example 4 for stereo.
     */
    private int frameBytes;
    /**
     * PCM frames written to the current track since it was made or flushed; at the end of the
     * stream it is compared with the playback head.
     */
    private long framesWritten;

    @Override
    public boolean play(String path, String format) {
        // Ends any earlier playback so that only one thread and one codec are in use.
        stop();
        this.path = path;
        try {
            MediaFormat mf = open(0);
            // Throws if there is no decoder for the MIME type; the catch frees what was opened and
            // returns false.
            codec = MediaCodec.createDecoderByType(mf.getString(MediaFormat.KEY_MIME));
            codec.configure(mf, null, null, 0);
            codec.start();
        } catch (Exception e) {
            lastError = e.toString();
            release();
            return false;
        }
        lastError = null;
        // Set before the thread starts, so a position asked for right after play reads 0.
        basePosMs = 0;
        running = true;
        realStartTime = System.currentTimeMillis();
        setState(STATE_PLAYING);
        thread = new Thread(this, "KwAudioPlayer");
        thread.start();
        return true;
    }

    /**
     * Opens the first audio track of the file, after timeUs when it is above 0.
     */
    private MediaFormat open(long timeUs) throws IOException {
        if (extractor != null) {
            extractor.release();
        }
        // The length is taken before the extractor opens, so data written while it opens still
        // counts as growth later.
        openedLength = new File(path).length();
        extractor = new MediaExtractor();
        extractor.setDataSource(path);
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat mf = extractor.getTrackFormat(i);
            if (mf.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                // On a reopen from run, timeUs is lastSampleUs + 1, so decoding goes on at the
                // next sync sample after the last one fed.
                if (timeUs > 0) {
                    extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_NEXT_SYNC);
                }
                if (mf.containsKey(MediaFormat.KEY_DURATION)) {
                    durationMs = Math.max(durationMs, (int) (mf.getLong(MediaFormat.KEY_DURATION) / 1000));
                }
                return mf;
            }
        }
        throw new IOException("no audio track");
    }

    private void newTrack(MediaFormat f) {
        int rate = f.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = f.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        int mask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // The track buffer is twice the minimum size for this rate and channel mask.
        int size = AudioTrack.getMinBufferSize(rate, mask, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack t = new AudioTrack(AudioManager.STREAM_MUSIC, rate, mask, AudioFormat.ENCODING_PCM_16BIT, size * 2,
                AudioTrack.MODE_STREAM);
        if (track != null) {
            // The old track's position moves into basePosMs because the new track's head starts at
            // zero; for example, basePosMs 1000 and a head of 44100 frames at 44100 Hz give 2000.
            basePosMs = getCurrentPosition();
            track.release();
        }
        frameBytes = channels * 2;
        framesWritten = 0;
        track = t;
        // A track made while paused stays stopped until resume plays it.
        if (!isPaused()) {
            t.play();
        }
    }

    @Override
    public void run() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        long lastSampleUs = 0;
        byte[] pcm = new byte[0];
        try {
            while (running) {
                // The seek runs on this thread, so the extractor and codec are not touched from
                // the caller's thread in the middle of decoding.
                if (seekMs >= 0) {
                    extractor.seekTo(seekMs * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    // The codec drops data of the old position, and the track is paused, flushed
                    // and restarted so stale PCM is not heard and its head starts again at zero,
                    // matching framesWritten = 0.
                    codec.flush();
                    if (track != null) {
                        track.pause();
                        track.flush();
                        framesWritten = 0;
                        if (!isPaused()) {
                            track.play();
                        }
                    }
                    basePosMs = seekMs;
                    seekMs = -1;
                    inputDone = false;
                }
                // No decoding while paused; pause has already paused the track.
                if (isPaused()) {
                    Thread.sleep(20);
                    continue;
                }
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                        // At the end of the data the file is reopened only if it has grown;
                        // otherwise the end of stream is queued below.
                        if (size < 0 && new File(path).length() > openedLength) {
                            open(lastSampleUs + 1);
                            size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                        }
                        if (size < 0) {
                            // The end-of-stream flag passes through the codec and comes back on an
                            // output buffer, where completion is handled.
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            lastSampleUs = extractor.getSampleTime();
                            codec.queueInputBuffer(in, 0, size, lastSampleUs, 0);
                            extractor.advance();
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // A new output format gets a new track, and the position is carried over.
                    newTrack(codec.getOutputFormat());
                } else if (out >= 0) {
                    // The first output buffer can arrive before any format change, so the track is
                    // then built from the current output format.
                    if (track == null) {
                        newTrack(codec.getOutputFormat());
                    }
                    if (info.size > 0) {
                        ByteBuffer buf = codec.getOutputBuffer(out);
                        if (pcm.length < info.size) {
                            pcm = new byte[info.size];
                        }
                        buf.position(info.offset);
                        buf.get(pcm, 0, info.size);
                        track.write(pcm, 0, info.size);
                        // For example, 4096 bytes of stereo PCM at 4 bytes per frame add 1024
                        // frames.
                        framesWritten += info.size / frameBytes;
                    }
                    codec.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // What is still in the track is played out before the completion.
                        while (running && (isPaused() || track.getPlaybackHeadPosition() < framesWritten)) {
                            Thread.sleep(20);
                        }
                        // running is false here only if stop was called during the wait, and then
                        // no completion is sent.
                        if (running) {
                            running = false;
                            notifyCompletion();
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception after stop cleared running is not reported; otherwise notifyError calls
            // stop on this same thread, which skips the join.
            if (running) {
                running = false;
                notifyError(ERR_DECODE_FAILE, e.toString());
            }
        }
    }

    @Override
    public void stop() {
        running = false;
        // The worker itself can call stop through notifyError, and a thread must not join itself.
        if (thread != null && thread != Thread.currentThread()) {
            AudioTrack t = track;
            if (t != null) {
                // Unblocks a write that waits for room in the track.
                t.pause();
                t.flush();
            }
            try {
                // Waits at most one second; release follows either way.
                thread.join(1000);
            } catch (InterruptedException e) {
            }
        }
        thread = null;
        release();
        setState(STATE_STOP);
    }

    private void release() {
        if (codec != null) {
            try {
                // stop can throw in some codec states; the release after it still runs.
                codec.stop();
            } catch (Exception e) {
            }
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (track != null) {
            track.release();
            track = null;
        }
        durationMs = 0;
    }

    @Override
    public void pause() {
        // The worker sees the paused state and sleeps instead of decoding.
        if (isPlaying()) {
            setState(STATE_PAUSED);
            if (track != null) {
                track.pause();
            }
        }
    }

    @Override
    public void resume() {
        if (isPaused()) {
            if (track != null) {
                track.play();
            }
            setState(STATE_PLAYING);
        }
    }

    @Override
    public void seekTo(int msec) {
        // The seek is only recorded here; the worker applies it on its next pass, even while
        // paused.
        seekMs = msec;
    }

    @Override
    public int getCurrentPosition() {
        AudioTrack t = track;
        // Head frames divided by the sample rate, in milliseconds: basePosMs 5000 with 22050
        // frames at 44100 Hz gives 5500.
        return t == null ? basePosMs : basePosMs + (int) (t.getPlaybackHeadPosition() * 1000L / t.getSampleRate());
    }

    @Override
    public int getDuration() {
        return durationMs;
    }
}
