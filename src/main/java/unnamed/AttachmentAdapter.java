/*
 * Shows a single row whose buttons drive an AudioPlayerRecorder and whose look follows two flags,
 * recording and playing. Taps only call the recorder. The recorder answers through the Callback
 * methods here, which set the flags and call notifyDataSetChanged so that onBindViewHolder redraws
 * the buttons. A finished recording is stored on the project as its voice note and saved.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.datamodel.Project;

import java.util.Date;

import rebus.permissionutils.PermissionEnum;

/**
 * The project's voice note row: the record button records a note (at most 60 s) into
 * "<project id>.m4a" in the app files, the play button plays it back. A second tap stops either.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.VoiceNoteViewHolder> implements AudioPlayerRecorder.Callback {

    public interface OnAttachmentClickListener {
        // Asks for the microphone permission
        void onVoiceNoteClick();
    }

    public static class VoiceNoteViewHolder extends RecyclerView.ViewHolder {
        public final ImageButton recordButton;
        public final ImageButton playButton;
        public final TextView textView;

        public VoiceNoteViewHolder(View view) {
            super(view);
            recordButton = view.findViewById(R.id.recordButton);
            playButton = view.findViewById(R.id.playButton);
            textView = view.findViewById(R.id.voiceNoteTextView);
        }
    }

    public final Project project;
    public final OnAttachmentClickListener listener;
    public final AudioPlayerRecorder audio;
    /**
     * Set and cleared only by the recorder callbacks, never by the taps, so the buttons change
     * once the recorder reports back.
     */
    public boolean recording;
    public boolean playing;

    public AttachmentAdapter(Project project, OnAttachmentClickListener listener) {
        this.project = project;
        this.listener = listener;
        // The adapter is the recorder's callback, so the flags move only when the recorder reports
        // back here.
        this.audio = new AudioPlayerRecorder(this);
    }

    /**
     * Every recording of a project uses this same name.
     */
    public String recordFileName() {
        return project.getProjectId() + ".m4a";
    }

    @Override
    public VoiceNoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_voice_note, parent, false);
        return new VoiceNoteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VoiceNoteViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        // The play button appears only when the project names a note and that file exists in the
        // sandbox, so a stored name with no file behind it hides the button.
        final boolean hasVoiceNote = StringUtils.isNotEmpty(project.getVoiceNoteURL())
                && FilesUtils.fileExistsInSandbox(project.getVoiceNoteURL());

        holder.recordButton.setImageResource(recording ? R.drawable.ic_media_stop_enabled : R.drawable.ic_mic);
        // While playing, record is disabled; while recording, play is hidden (INVISIBLE keeps its
        // space). The row therefore offers only one of the two at a time.
        holder.recordButton.setEnabled(!playing);
        holder.playButton.setImageResource(playing ? R.drawable.ic_media_stop_enabled : R.drawable.ic_media_play_enabled);
        holder.playButton.setVisibility(hasVoiceNote && !recording ? View.VISIBLE : View.INVISIBLE);

        holder.recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    audio.stopRecording(recordFileName());
                } else {
                    // The listener is told on every start tap. Recording begins only if the
                    // permission is already granted; if it is not, nothing records on this tap and
                    // the user must tap again after granting.
                    listener.onVoiceNoteClick();
                    if (PermissionChecker.isGranted(context, PermissionEnum.RECORD_AUDIO)) {
                        audio.startRecording(recordFileName());
                    }
                }
            }
        });
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing) {
                    audio.stopPlaying();
                } else {
                    // Plays whatever name the project holds, which after a recording is the name
                    // that onRecordingStopped stored.
                    audio.playFile(project.getVoiceNoteURL());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always exactly one row: the voice note.
        return 1;
    }

    @Override
    public void onPlaybackStarted() {
        playing = true;
        notifyDataSetChanged();
    }

    @Override
    public void onRecordingStarted() {
        recording = true;
        notifyDataSetChanged();
    }

    @Override
    public void onRecordingStopped(String fileName) {
        recording = false;
        // A null name means the recorder failed to stop: the note is left as it was
        if (fileName != null) {
            project.setVoiceNoteURL(fileName);
            project.setModificationDate(new Date());
            project.save();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onPlaybackStopped() {
        playing = false;
        notifyDataSetChanged();
    }

    @Override
    public void onRecordError(String message, int what, int extra) {
        // Error reports only log and leave the flags as they are, unlike the failed callbacks,
        // which reset their flag and redraw.
        Logger.log(Log.ERROR, "AttachmentAdapter", message + " (" + what + ", " + extra + ")");
    }

    @Override
    public void onRecordingFailed(String message, Exception e) {
        Logger.log(Log.ERROR, "AttachmentAdapter", message, e);
        recording = false;
        notifyDataSetChanged();
    }

    @Override
    public void onPlaybackError(String message, int what, int extra) {
        Logger.log(Log.ERROR, "AttachmentAdapter", message + " (" + what + ", " + extra + ")");
    }

    @Override
    public void onPlaybackFailed(String message, Exception e) {
        Logger.log(Log.ERROR, "AttachmentAdapter", message, e);
        playing = false;
        notifyDataSetChanged();
    }
}
