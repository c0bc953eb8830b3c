package b8;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

import v7.Page;
import v7.StoryBook;

/**
 * Records the child reading a page aloud into the page's record file (StoryBook#getRecordFile),
 * which the page plays back when the recording is chosen as its voice.
 */
public final class AudioManager {

    private static AudioManager instance;

    private MediaRecorder recorder;
    private File recordFile;

    private AudioManager() {
    }

    public static synchronized AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    /** Starts recording page, after stopping a recording still running. */
    public void startRecording(Page page) {
        stopRecording();
        File out = ((StoryBook) page.getBook()).getRecordFile(page.getIndex());
        out.getParentFile().mkdirs();
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            r.setOutputFile(out.getAbsolutePath());
            r.prepare();
            r.start();
            recorder = r;
            recordFile = out;
        } catch (IOException | RuntimeException e) {
            Logger.error("cannot record " + out + ": " + e);
            r.release();
        }
    }

    public boolean isRecording() {
        return recorder != null;
    }

    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any sound was taken: the file holds no recording
            recordFile.delete();
        }
        recorder.release();
        recorder = null;
    }

    /** Stops whatever it is doing, when a page is left. */
    public void stopAll() {
        stopRecording();
    }
}
