package com.renrito.colorcatch.gui.imports;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import rebus.permissionutils.PermissionEnum;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import unnamed.ContactUtils;
import unnamed.DisplayUtils;
import unnamed.PermissionChecker;
import unnamed.StringUtils;

/**
 * Lets the user choose, field by field, whether to keep the current project value or the imported
 * one. It is shown only when the import reports conflicting data.
 */
public class ProjectUpdateDatasSelectActivity extends BaseActivity {

    /** Constant used to get back datas selection results from the activity */
    static final int DATAS_SELECT_REQUEST_ID = 1248;

    /** Id used to identify name datas to import */
    private static final int NAME_TYPE = 0;
    /** Id used to identify location datas to import */
    private static final int LOCATION_TYPE = 1;
    /** Id used to identify contact datas to import */
    private static final int CONTACT_TYPE = 2;
    /** Id used to identify notes datas to import */
    private static final int NOTES_TYPE = 3;
    /** Id used to identify voicenote datas to import */
    private static final int VOICENOTES_TYPE = 4;

    /** Project to update */
    public Project project;

    // Used to drive voicenotes playback
    /** Mediaplayer to play audio */
    public MediaPlayer mediaPlayer;
    /** Type of currently playing voice note (old one = 0, new one = 1) */
    public int playingType;
    /** Old voice note play button */
    public ImageView oldMediaButton;
    /** New voice note play button */
    public ImageView newMediaButton;

    // Used to easily hide unused checkboxes
    /** Old project name view */
    public CheckedTextView oldNameView;
    /** New project name value */
    public CheckedTextView newNameView;

    // Used to easily hide location title
    /** Title to store location data text view */
    public TextView locationTitleView;
    /** Old project location value */
    public CheckedTextView oldLocationView;
    /** New project location value */
    public CheckedTextView newLocationView;

    // Used to easily hide contact title
    /** Title to store contact data text view */
    public TextView contactTitleView;
    /** Old project contact value */
    public CheckedTextView oldContactView;
    /** New project contact value */
    public CheckedTextView newContactView;

    // Used to easily hide notes title
    /** Title to store notes data text view */
    public TextView notesTitleView;
    /** Old project notes value */
    public CheckedTextView oldNotesView;
    /** New project notes value */
    public CheckedTextView newNotesView;

    // Used to easily hide voicenotes title
    /** Title to store voice notes data text view */
    public TextView voiceNotesTitleView;
    /** Old project voicenote value */
    public CheckedTextView oldVoiceNotesView;
    /** New project voicenote value */
    public CheckedTextView newVoiceNotesView;

    /**
     * Assumes the project being updated is the first entry of the application's project list, with
     * the incoming values in importedValues.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Call super method
        super.onCreate(savedInstanceState);

        // Set layout
        this.setContentView(R.layout.project_update_datas_select);

        // Get information about project to import
        project = ColorcatchApplication.getInstance().projectList.get(0);

        // Prepare the view
        oldNameView = findViewById(R.id.projectOldNameTextView);
        // The layout is inflated once here. Every bind method below relies on these fields already
        // being set.
        newNameView = findViewById(R.id.projectNewNameTextView);

        locationTitleView = findViewById(R.id.projectLocationTitleTextView);
        oldLocationView = findViewById(R.id.projectOldLocationTextView);
        newLocationView = findViewById(R.id.projectNewLocationTextView);

        contactTitleView = findViewById(R.id.projectContactTitleTextView);
        oldContactView = findViewById(R.id.projectOldContactTextView);
        newContactView = findViewById(R.id.projectNewContactTextView);

        notesTitleView = findViewById(R.id.projectNotesTitleTextView);
        oldNotesView = findViewById(R.id.projectOldNotesTextView);
        newNotesView = findViewById(R.id.projectNewNotesTextView);

        voiceNotesTitleView = findViewById(R.id.projectVoiceNotesTitleTextView);
        oldVoiceNotesView = findViewById(R.id.projectOldVoiceNotesTextView);
        newVoiceNotesView = findViewById(R.id.projectNewVoiceNotesTextView);

        // Bind views according to type
        bindNameData(project.getName(), project.importedValues.getName());
        // Each bind method hides the "new" view when there is nothing different to import. The
        // visibility check further down relies on that.
        bindLocationData(project.getFormattedAddress(), project.importedValues.getFormattedAddress());
        bindNotesData(project.getNotes(), project.importedValues.getNotes());
        bindContactData(project.getContactId(), project.importedValues.getContact());
        bindVoiceNotesData(project.getVoiceNoteURL(), project.importedValues.getVoiceNoteURL());

        // Check if there are datas to import
        LinearLayout newVoiceNoteLayout = findViewById(R.id.voiceNotesNewLayout);
        // If no field differs, there is nothing to choose. Only the modification date is taken
        // over and the screen closes without showing anything.
        if (isHidden(newNameView)
                && isHidden(newLocationView)
                && isHidden(newContactView)
                && isHidden(newNotesView)
                && isHidden(newVoiceNoteLayout)) {

            // Fast update the project
            project.setModificationDate(project.importedValues.getModificationDate());
            // Finishing here returns to ImportActivity.onActivityResult, which opens the main
            // activity.
            project.save();

            // Finish activity
            finish();
        }
    }

    @Override
    public void onStop() {
        // Release mediaplayer object if it exists
        if (mediaPlayer != null) {
            // stop() is only called while playing. The player is then released and a new one is
            // created on the next play tap.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Call super method
        super.onStop();
    }

    /** public method used to know if a view is hidden */
    public static boolean isHidden(View view) {

        // Check if view is hidden
        return view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE;
    }

    /** public method used to save user selection */
    public void saveActionView(@SuppressWarnings("unused") View sender) {

        // Project name
        if (newNameView.getVisibility() == View.VISIBLE
                && newNameView.isChecked()) {
            // Only visible, checked "new" views are applied. Fields that were hidden as identical
            // keep their current value.
            project.setName(project.importedValues.getName());
        }

        // Project address
        if (newLocationView.getVisibility() == View.VISIBLE
                && newLocationView.isChecked()) {
            // The imported address fields are copied one by one. Only the fields listed here are
            // overwritten.
            project.setLocationStreet1(project.importedValues.getLocationStreet1());
            project.setLocationStreet2(project.importedValues.getLocationStreet2());
            project.setLocationCP(project.importedValues.getLocationCP());
            project.setLocationState(project.importedValues.getLocationState());
            project.setLocationCity(project.importedValues.getLocationCity());
            project.setLocationCountry(project.importedValues.getLocationCountry());
            project.setLocationLatitude(project.importedValues.getLocationLatitude());
            project.setLocationLongitude(project.importedValues.getLocationLongitude());
        }

        // Project notes
        if (newNotesView.getVisibility() == View.VISIBLE
                && newNotesView.isChecked()) {
            project.setNotes(project.importedValues.getNotes());
        }

        // Project contact
        if (newContactView.getVisibility() == View.VISIBLE
                && newContactView.isChecked()) {

            // Forge new contact to import
            VCard contactToImport = Ezvcard.parse(project.importedValues.getContact()).first();

            // Only add the contact when contacts permission is granted
            if (PermissionChecker.isGranted(ProjectUpdateDatasSelectActivity.this, PermissionEnum.READ_CONTACTS)) {
                // try to add contact
                long contactId = ContactUtils.insertContact(contactToImport);
                // -1 means the contact could not be inserted. In that case the project keeps its
                // current contact id.
                if (contactId != -1) {
                    // Save backup contact
                    project.setContactId(contactId);
                }
            }
        }

        // Project voicenote
        if (newVoiceNotesView.getVisibility() == View.VISIBLE
                && newVoiceNotesView.isChecked()) {
            // A project without a voice note takes the imported one under the recorder's name
            if (StringUtils.isEmpty(project.getVoiceNoteURL())) {
                project.setVoiceNoteURL(project.getProjectId() + ".m4a");
            }
            // Delete old voicenote
            try {
                // voiceNoteFile rejects names that resolve outside the app files dir. A rejected
                // name is logged and the old file is kept.
                File oldVoiceFile = voiceNoteFile(project.getVoiceNoteURL());
                if (oldVoiceFile.exists()) {
                    oldVoiceFile.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Create new voiceNote from imported one
            File newVoiceFile = ColorcatchApplication.getAppContext().getFileStreamPath(project.importedValues.getVoiceNoteURL());
            // The imported recording is moved onto the current voice note's name, so the project's
            // URL stays unchanged.
            File safeVoiceFile = ColorcatchApplication.getAppContext().getFileStreamPath(project.getVoiceNoteURL());
            newVoiceFile.renameTo(safeVoiceFile);
        }

        // Fast update the project
        project.setModificationDate(project.importedValues.getModificationDate());
        // The modification date is copied whatever was selected, marking the project as synced
        // with the import.
        project.save();

        // Finish activity
        finish();
    }

    /** Class used to handle user interaction with view */
    public class DatasTypeClickListener implements View.OnClickListener {

        /** public int used to know which project's data to set up in the view */
        public final int datasType;

        /** Public constructor of the class */
        public DatasTypeClickListener(int datasType) {

            // Save datas type
            this.datasType = datasType;
        }

        /**
         * Each tap flips the "old" view. The "new" view is then set to the opposite, so exactly
         * one of the pair stays checked.
         */
        @Override
        public void onClick(View sender) {

            // Switch the type and do accordingly
            switch (datasType) {
                case NAME_TYPE: {
                    oldNameView.setChecked(!oldNameView.isChecked());
                    newNameView.setChecked(!oldNameView.isChecked());
                    break;
                }
                case LOCATION_TYPE: {
                    oldLocationView.setChecked(!oldLocationView.isChecked());
                    newLocationView.setChecked(!oldLocationView.isChecked());
                    break;
                }
                case CONTACT_TYPE: {
                    oldContactView.setChecked(!oldContactView.isChecked());
                    newContactView.setChecked(!oldContactView.isChecked());
                    break;
                }
                case NOTES_TYPE: {
                    oldNotesView.setChecked(!oldNotesView.isChecked());
                    newNotesView.setChecked(!oldNotesView.isChecked());
                    break;
                }
                case VOICENOTES_TYPE: {
                    oldVoiceNotesView.setChecked(!oldVoiceNotesView.isChecked());
                    newVoiceNotesView.setChecked(!oldVoiceNotesView.isChecked());
                    break;
                }
            }
        }
    }

    /** Class used to handle user interaction with view */
    public class VoicePlayClickListener implements View.OnClickListener {


        /** filePath of the sound to play */
        public final String filePath;

        /** Which voice note this button plays (old one = 0, new one = 1) */
        public final int side;

        /** Public constructor of the class */
        public VoicePlayClickListener(String filePath, int side) {

            // Save reference parameters
            this.side = side;
            // side matches playingType. Tapping the button of the note already playing stops it;
            // tapping the other switches to that note.
            this.filePath = filePath;
        }

        @Override
        public void onClick(View sender) {

            // Recreate the player if it was released in onStop
            ensureMediaPlayer();

            // Check if currently playing
            if (mediaPlayer.isPlaying()) {

                // First stop playing current media
                stopPlayback();

                // playingType still holds the side that was playing when the tap arrived.
                if (playingType != this.side) {
                    // Now start playing appropriate voice note
                    playVoiceNote(filePath, side);
                }
            } else {

                // Now start playing appropriate voice note
                playVoiceNote(filePath, side);
            }
        }
    }

    /** Method used to play voice note */
    public final void playVoiceNote(String filePath, int side) {
        // playingType is set before preparing, so stop and switch taps compare against the
        // requested side.
        try {
            // Prepare playback
            playingType = side;
            // reset() returns the player to idle so a new data source can be set after an earlier
            // playback.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(ColorcatchApplication.getAppContext(), Uri.fromFile(voiceNoteFile(filePath)));

            // Play button set to stop
            if (side == 0) {
                oldMediaButton.setImageDrawable(DisplayUtils.getDrawable(R.drawable.ic_media_stop_enabled));
            } else if (side == 1) {
                newMediaButton.setImageDrawable(DisplayUtils.getDrawable(R.drawable.ic_media_stop_enabled));
            }

            // Preparation is asynchronous. The prepared listener set in ensureMediaPlayer starts
            // playback once it is ready.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Method used to compare two files as byte arrays, to know if the imported voice note differs */
    public final boolean hasSameFileContent(String oldFile, String newFile) {

        // Returns true only when both names are non-empty, both files resolve inside the files
        // dir, their lengths match and their contents are equal.
        boolean result = true;

        // Compare old and new file to check if they are the same
        if (StringUtils.isNotEmpty(oldFile) && StringUtils.isNotEmpty(newFile)) {

            File oldFilePath;
            File newFilePath;
            try {
                oldFilePath = voiceNoteFile(oldFile);
                newFilePath = voiceNoteFile(newFile);
            } catch (IOException e) {
                return false;
            }
            // Different lengths mean the files differ, so no bytes are read.
            if (oldFilePath.length() == newFilePath.length()) {

                try (FileInputStream oldInputStream = new FileInputStream(oldFilePath);
                     FileInputStream newInputStream = new FileInputStream(newFilePath)) {

                    // Check if file content matches
                    byte[] oldBuffer = new byte[1024];
                    byte[] newBuffer = new byte[1024];
                    // Compares the files 1024 bytes at a time. Equal lengths keep both streams the
                    // same size.
                    while(oldInputStream.read(oldBuffer) != -1 && result) {
                        newInputStream.read(newBuffer);
                        result = Arrays.equals(oldBuffer, newBuffer);
                    }
                } catch (IOException e) {
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    /** Resolves a voice note name to a file located inside the app files dir */
    private static File voiceNoteFile(String name) throws IOException {
        // The canonical form resolves ".." and symbolic links, so the prefix check below tests the
        // real location.
        File baseDir = ColorcatchApplication.getAppContext().getFilesDir().getCanonicalFile();
        File file = new File(baseDir, name).getCanonicalFile();
        // Adding the separator means a sibling such as "files2" does not pass as being inside
        // "files". The base directory itself is rejected too.
        if (!file.getPath().startsWith(baseDir.getPath() + File.separator)) {
            throw new IOException("Voice note is not located in the files dir: " + name);
        }
        return file;
    }

    /** Method used to setup media player */
    public final void ensureMediaPlayer() {
        // Setup media player
        if (mediaPlayer == null) {
            // Created only once. The listeners reset the button icons on completion or error.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayback();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.reset();
                    newMediaButton.setImageDrawable(DisplayUtils.getDrawable(R.drawable.ic_media_play_enabled));
                    oldMediaButton.setImageDrawable(DisplayUtils.getDrawable(R.drawable.ic_media_play_enabled));
                    // Returning true marks the error as handled, so the completion listener is not
                    // called after an error.
                    return true;
                }
            });

            // Route playback to the music stream
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                //noinspection deprecation
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                // From Android O on, the stream type is given through attributes marked as speech,
                // keeping the music stream used on older versions.
                AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
                attributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
                attributesBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                attributesBuilder.setUsage(AudioAttributes.USAGE_UNKNOWN);
                mediaPlayer.setAudioAttributes(attributesBuilder.build());
            }
        }
    }

    /** Method used to actually bind name related datas to the view */
    public final void bindNameData(String oldName, String newName) {
        // Initialize name with current values
        oldNameView.setText(oldName);
        // The current name is always shown and checked. It is unchecked only when a different
        // imported name appears below.
        oldNameView.setChecked(true);

        // Check if old name is the same as new
        if (newName != null && !newName.equals(oldName)) {
            // New name needs to be displayed
            newNameView.setText(newName);
            newNameView.setChecked(true);

            // Only the new value is selected by default
            oldNameView.setChecked(false);

            // Setup action for those two fields
            DatasTypeClickListener nameViewListener = new DatasTypeClickListener(NAME_TYPE);
            oldNameView.setOnClickListener(nameViewListener);
            newNameView.setOnClickListener(nameViewListener);
        } else {
            // No need to keep new name
            newNameView.setVisibility(View.GONE);
            // Unchecking the hidden view stops saveActionView from applying it even if it is made
            // visible again.
            newNameView.setChecked(false);
        }
    }

    /** Method used to actually bind location related datas to the view */
    public final void bindLocationData(String oldFormattedAddress, String newFormattedAddress) {
        // Initialize location with current values
        if (oldFormattedAddress != null) {
            // A missing current address hides the old view. It returns below as a blank
            // placeholder only when there is a new address to choose from.
            oldLocationView.setText(oldFormattedAddress);
            oldLocationView.setChecked(true);
        } else {
            oldLocationView.setVisibility(View.GONE);
            oldLocationView.setChecked(false);
        }

        // Check if old location is the same as new
        if (newFormattedAddress != null && !newFormattedAddress.equals(oldFormattedAddress)) {
            // New location needs to be displayed
            newLocationView.setText(newFormattedAddress);
            newLocationView.setChecked(true);

            // Only the new value is selected by default
            oldLocationView.setChecked(false);

            // Keep old view visible as a placeholder
            if (oldLocationView.getVisibility() == View.GONE) {
                // A single space keeps the row's height, so the two choices stay aligned and the
                // old one can still be tapped to keep nothing.
                oldLocationView.setText(" ");
                oldLocationView.setVisibility(View.VISIBLE);
            }

            // Setup action for those two fields
            DatasTypeClickListener locationViewListener = new DatasTypeClickListener(LOCATION_TYPE);
            oldLocationView.setOnClickListener(locationViewListener);
            newLocationView.setOnClickListener(locationViewListener);
        } else {
            // No need to keep new location
            newLocationView.setVisibility(View.GONE);
            newLocationView.setChecked(false);
        }

        // Check if we have some importable data for location
        if (oldLocationView.getVisibility() == View.GONE && newLocationView.getVisibility() == View.GONE) {
            // The section title is hidden when neither value is shown.
            locationTitleView.setVisibility(View.GONE);
        }
    }

    /** Method used to actually bind contact related datas to the view */
    public final void bindContactData(Long oldContactId, String newContactId) {
        // Forge contact name
        String oldContactName = null;
        String contactIdMessage = "Old contact id is " + oldContactId;
        // The old contact is shown only when its id is valid and resolves to a non-empty contact
        // string in the address book.
        if (StringUtils.isValidId(oldContactId)) {
            String oldLookupKey = ContactUtils.getVCard(oldContactId);
            if (StringUtils.isNotEmpty(oldLookupKey)) {
                oldContactName = StringUtils.extractContactName(oldLookupKey);
                // Initialize contact with current values
                oldContactView.setText(oldContactName);
                oldContactView.setChecked(true);
            } else {
                oldContactView.setVisibility(View.GONE);
                oldContactView.setChecked(false);
            }
        } else {
            oldContactView.setVisibility(View.GONE);
            oldContactView.setChecked(false);
        }

        // Check if old contact is the same as new
        if (StringUtils.isNotEmpty(newContactId)) {
            String newContactName = StringUtils.extractContactName(newContactId);
            // Contacts are compared by extracted name, not by id. The same name means nothing new
            // is offered.
            if (oldContactName == null || !newContactName.equals(oldContactName)) {
                // New contact needs to be displayed
                newContactView.setText(StringUtils.extractContactName(newContactId));
                newContactView.setChecked(true);

                // Only the new value is selected by default
                oldContactView.setChecked(false);

                // Keep old view visible as a placeholder
                if (oldContactView.getVisibility() == View.GONE) {
                    oldContactView.setText(" ");
                    oldContactView.setVisibility(View.VISIBLE);
                }

                // Setup action for those two fields
                DatasTypeClickListener contactViewListener = new DatasTypeClickListener(CONTACT_TYPE);
                oldContactView.setOnClickListener(contactViewListener);
                newContactView.setOnClickListener(contactViewListener);
            } else {
                newContactView.setVisibility(View.GONE);
                newContactView.setChecked(false);
            }
        } else {
            newContactView.setVisibility(View.GONE);
            newContactView.setChecked(false);
        }

        // Check if we have some importable data for contact
        if (oldContactView.getVisibility() == View.GONE && newContactView.getVisibility() == View.GONE) {
            contactTitleView.setVisibility(View.GONE);
        }
    }

    /** Method used to actually bind notes related datas to the view */
    public final void bindNotesData(String oldNotes, String newNotes) {
        // Initialize notes with current values
        if (oldNotes != null) {
            oldNotesView.setText(oldNotes);
            oldNotesView.setChecked(true);
        } else {
            oldNotesView.setVisibility(View.GONE);
            oldNotesView.setChecked(false);
        }

        // Check if old notes is the same as new
        if (newNotes != null && !newNotes.equals(oldNotes)) {
            // New notes needs to be displayed
            newNotesView.setText(newNotes);
            newNotesView.setChecked(true);

            // Only the new value is selected by default
            oldNotesView.setChecked(false);

            // Keep old view visible as a placeholder
            if (oldNotesView.getVisibility() == View.GONE) {
                oldNotesView.setText(" ");
                oldNotesView.setVisibility(View.VISIBLE);
            }

            // Setup action for those two fields
            DatasTypeClickListener notesViewListener = new DatasTypeClickListener(NOTES_TYPE);
            oldNotesView.setOnClickListener(notesViewListener);
            newNotesView.setOnClickListener(notesViewListener);
        } else {
            // No need to keep new notes
            newNotesView.setVisibility(View.GONE);
            newNotesView.setChecked(false);
        }

        // Check if we have some importable data for notes
        if (oldNotesView.getVisibility() == View.GONE && newNotesView.getVisibility() == View.GONE) {
            notesTitleView.setVisibility(View.GONE);
        }
    }

    /** Method used to actually bind voice notes related datas to the view */
    public final void bindVoiceNotesData(String oldVoiceNote, String newVoiceNote) {
        // Get layout containing voice notes button
        LinearLayout oldVoiceNoteLayout = findViewById(R.id.voiceNotesOldLayout);
        LinearLayout newVoiceNoteLayout = findViewById(R.id.voiceNotesNewLayout);

        // Get imageviews representing old and new play button
        oldMediaButton = findViewById(R.id.mediaButtonOld);
        newMediaButton = findViewById(R.id.mediaButtonNew);

        // The media player is created only when at least one voice note exists.
        if (StringUtils.isNotEmpty(oldVoiceNote) || StringUtils.isNotEmpty(newVoiceNote)) {
            // Setup mediaplayer for playback
            ensureMediaPlayer();

            // Initialize voice notes with current values
            if (StringUtils.isNotEmpty(oldVoiceNote)) {
                oldMediaButton.setOnClickListener(new VoicePlayClickListener(oldVoiceNote, 0));
                oldVoiceNotesView.setChecked(true);
            } else {
                oldMediaButton.setVisibility(View.INVISIBLE);
            }

            // Check if old and new notes are the same
            String voiceNotesMessage = "VoiceNotes Url are : \n" +
                            "- old : " + oldVoiceNote + "\n" +
                            "- new : " + newVoiceNote;
            // A new note that is empty or has identical content is not offered, and its whole
            // layout is hidden.
            if (!StringUtils.isNotEmpty(newVoiceNote) || hasSameFileContent(oldVoiceNote, newVoiceNote)) {
                // No need to keep new notes
                newVoiceNoteLayout.setVisibility(View.GONE);
                newVoiceNotesView.setChecked(false);
            } else {
                // New notes needs to be displayed
                newMediaButton.setOnClickListener(new VoicePlayClickListener(newVoiceNote, 1));
                newVoiceNotesView.setChecked(true);

                // Only the new value is selected by default
                oldVoiceNotesView.setChecked(false);

                // Setup action for those two fields
                DatasTypeClickListener voiceNoteListener = new DatasTypeClickListener(VOICENOTES_TYPE);
                oldVoiceNotesView.setOnClickListener(voiceNoteListener);
                newVoiceNotesView.setOnClickListener(voiceNoteListener);
            }
        } else {
            // No voice notes to show
            newVoiceNoteLayout.setVisibility(View.GONE);
            oldVoiceNoteLayout.setVisibility(View.GONE);
            newVoiceNotesView.setChecked(false);
            oldVoiceNotesView.setChecked(false);
            voiceNotesTitleView.setVisibility(View.GONE);
        }
    }

    /** Method used to stop playing current voice note and reset player */
    public final void stopPlayback() {
        // Only stops playback. A later play calls reset() before reusing the player.
        mediaPlayer.stop();
        newMediaButton.setImageDrawable(DisplayUtils.getDrawable(R.drawable.ic_media_play_enabled));
        oldMediaButton.setImageDrawable(DisplayUtils.getDrawable(R.drawable.ic_media_play_enabled));
    }
}
