/*
 * Plays and records audio files kept in the app's private files directory, reporting outcomes
 * through a Callback listener that may be null. Each of player and recorder holds at most one live
 * instance. A new playFile or startRecording first releases the previous one, and stopPlaying or
 * stopRecording releases it and sets the field back to null. Playback prepares asynchronously and
 * starts in the prepared callback, while recording prepares and starts synchronously inside
 * startRecording. Completion, errors and recorder info events route back into the stop methods.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;

import com.renrito.colorcatch.ColorcatchApplication;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioPlayerRecorder {

    /**
     * Null when no player exists; only playFile and stopPlaying replace or clear it.
     */
    public MediaPlayer player;
    /**
     * Same rule as player, managed by startRecording and stopRecording.
     */
    public MediaRecorder recorder;

    public final AudioPlayerRecorder.Callback listener;

    public AudioPlayerRecorder(AudioPlayerRecorder.Callback listener) {
        this.listener = listener;
    }

    public void playFile(String url) {
        String msg = "The read file name is : " + url;
        // Releasing the previous player keeps a single MediaPlayer alive; unlike stopPlaying, this
        // release sends no onPlaybackStopped.
        if (player != null) {
            player.release();
            player = null;
        }
        player = new MediaPlayer();
        try {
            // openFileInput treats url as a file name inside the app's private files directory,
            // not as a path or URL; a missing file throws into the catch below.
            FileInputStream is = ColorcatchApplication.getAppContext().openFileInput(url);

            player.setDataSource(is.getFD());

            // Before Android O the legacy stream type is set directly; from O on, the same music
            // stream is carried inside AudioAttributes, together with a speech content type.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                AudioAttributes.Builder attributesbuilder = new AudioAttributes.Builder();
                attributesbuilder = attributesbuilder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
                attributesbuilder = attributesbuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                attributesbuilder = attributesbuilder.setUsage(AudioAttributes.USAGE_UNKNOWN);
                player.setAudioAttributes(attributesbuilder.build());
            }
        } catch (Exception e) {
            // stopPlaying nulls player and sends onPlaybackStopped before onPlaybackFailed
            // arrives, and the null player makes the block below skip all further setup.
            stopPlaying();
            if (listener != null) {
                listener.onPlaybackFailed("Error when setting data source", e);
            }
        }

        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false leaves the error unhandled; player is already null by then,
                    // so any later stopPlaying call returns at its null check.
                    stopPlaying();
                    if (listener != null) {
                        listener.onPlaybackError("Media play error", what, extra);
                    }
                    return false;
                }
            });
            try {
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mPlayer) {

                        try {
                            // Starting here rather than right after prepareAsync is needed because
                            // the player can start only once preparation has finished.
                            player.start();
                            if (listener != null) {
                                listener.onPlaybackStarted();
                            }
                        } catch (IllegalStateException e) {
                            if (listener != null) {
                                listener.onPlaybackFailed("IllegalStateException", e);
                            }
                        }
                    }
                });
                player.prepareAsync();
            } catch (Exception e) {
                if (listener != null) {
                    listener.onPlaybackFailed("Error during the preparation of the mPlayer!", e);
                }
            }
        }
    }

    public void startRecording(final String fileName) {
        FileOutputStream os;
        try {
            // MODE_PRIVATE replaces any existing file of that name; on failure the method returns
            // before touching recorder, so an earlier recorder is left as it was.
            os = ColorcatchApplication.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            if (listener != null) {
                listener.onRecordingFailed("FileNotFound", e);
            }
            return;
        }

        // The old recorder is released without stop, so no onRecordingStopped is sent for it.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }

        recorder = new MediaRecorder();

        try {
            //Warning on the order of these instructions!
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // MediaRecorder throws IllegalStateException if these calls come out of order: the
            // source must come before the format, and the format before the encoder and output
            // file.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(os.getFD());
            // 60000 ms caps a recording at one minute; reaching the cap raises an info event,
            // which is handled below.
            recorder.setMaxDuration(60000);
        } catch (IllegalStateException e) {
            if (listener != null) {
                listener.onRecordingFailed("IllegalStateException", e);
            }
            return;
        } catch (IOException e) {
            if (listener != null) {
                listener.onRecordingFailed("IOException", e);
            }
            return;
        } catch (IllegalArgumentException e) {
            if (listener != null) {
                listener.onPlaybackFailed("IllegalArgumentException", e);
            }
        }
        // 64000 bits per second of AAC at 44100 Hz on a single channel.
        recorder.setAudioEncodingBitRate(64000);
        recorder.setAudioSamplingRate(44100);
        recorder.setAudioChannels(1);

        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                // Any info event, including the max-duration one, ends the recording and reports
                // fileName as stopped.
                stopRecording(fileName);
            }
        });
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                stopRecording(fileName);
                if (listener != null) {
                    listener.onRecordError("Error on recording", what, extra);
                }
            }
        });

        try {
            // prepare must succeed before start; on failure the unprepared recorder stays in the
            // field until stopRecording or the next startRecording releases it.
            recorder.prepare();
        } catch (IOException e) {
            if (listener != null) {
                listener.onRecordingFailed("Error on recorder preparation", e);
            }
            return;
        }

        try {
            recorder.start();
            if (listener != null) {
                listener.onRecordingStarted();
            }
        } catch (IllegalStateException e) {
            if (listener != null) {
                listener.onRecordingFailed("Record start failed", e);
            }
        }
    }

    public void stopPlaying() {
        if (player == null) {
            return;
        }
        // stop is called only while playing; reset, release and the callback follow in every case.
        if (player.isPlaying()) {
            player.stop();
        }
        player.reset();
        player.release();
        player = null;

        if (listener != null) {
            listener.onPlaybackStopped();
        }
    }

    public void stopRecording(final String fileName) {
        // With no recorder, nothing happens and no callback is sent.
        if (recorder != null) {
            try {
                // stop can throw, for example right after start, before any data was recorded; the
                // listener then gets null instead of fileName.
                recorder.stop();
                if (listener != null) {
                    listener.onRecordingStopped(fileName);
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onRecordingStopped(null);
                }
            } finally {
                // The finally block releases and clears the recorder whether or not stop
                // succeeded, so the next startRecording begins from a null field.
                recorder.reset();
                recorder.release();

                recorder = null;
            }
        }
    }

    /**
     * Exception-based failures arrive through onRecordingFailed and onPlaybackFailed; framework
     * errors carrying what and extra codes arrive through onRecordError and onPlaybackError.
     */
    public interface Callback {

        void onPlaybackStarted();

        void onRecordError(String message, int what, int extra);

        void onRecordingFailed(String message, Exception e);

        void onPlaybackError(String message, int what, int extra);

        void onPlaybackFailed(String message, Exception e);

        void onRecordingStopped(String fileName);

        void onPlaybackStopped();

        void onRecordingStarted();
    }
}
