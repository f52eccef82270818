/*
 * Shows the application's current project as one sectioned list and lets the user add photos,
 * color samples and a contact, rename the project, and email or export it. onCreate checks that
 * ColorcatchApplication holds a project, then wires the add menu, builds the per-section adapters
 * and the name field, and wraps the adapters in a SectionAdapter whose header positions
 * refreshSections computes from item counts. User actions launch other activities or background
 * tasks with request codes, and onActivityResult, onImageSaved, onImageCaptured and
 * onSaveStateChanged route the results back into the project and adapters. Shared state lives on
 * the application singleton (currentProject, currentPhoto, currentSwatch, workingColorSample,
 * callExternalProcess), plus the stateFlag and recreateOnResume pair used around photo actions.
 */
package com.renrito.colorcatch.gui.projects;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Selection;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.global.EditTextWithBackPressed;
import com.renrito.colorcatch.gui.local_gallery.GalleryActivity;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colorcatch.gui.painting.PaintingActivity;
import com.renrito.colorcatch.gui.tasks.CreatePhotoForPaintingTask;
import com.renrito.colorcatch.gui.tasks.ImportLocalGalleryPhotoTask;
import com.renrito.colorcatch.gui.tasks.LoadWorkingPhotoTask;
import com.renrito.colorcatch.gui.tasks.ProjectEmailTask;
import com.renrito.colorcatch.gui.tasks.ViewPhotoTask;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import rebus.permissionutils.PermissionEnum;

import unnamed.AttachmentAdapter;
import unnamed.ColorSampleAdapter;
import unnamed.ContactAdapter;
import unnamed.ImageHelper;
import unnamed.NameGenerator;
import unnamed.PaintingProcessor;
import unnamed.PermissionListener;
import unnamed.PermissionRequester;
import unnamed.PhotoAdapter;
import unnamed.ProjectNoteAdapter;
import unnamed.ProjectRecyclerAdapter;
import unnamed.SectionAdapter;
import unnamed.ShareIntents;
import unnamed.StringUtils;
import unnamed.Logger;

/**
 * Activity which shows the working project and allows to modify it.
 */
public class ProjectActivity extends BaseActivity implements
        PhotoAdapter.OnPhotoClickListener,
        ColorSampleAdapter.OnSampleClickListener,
        ProjectNoteAdapter.NoteChangeListener,
        AttachmentAdapter.OnAttachmentClickListener,
        ContactAdapter.OnContactClickListener
{
    /**
     * Bound in setupProjectNameField; editProjectName and every name listener use it, so that
     * setup must run before any of them.
     */
    public EditTextWithBackPressed projectNameEditText;
    public PhotoAdapter photoAdapter;
    public ColorSampleAdapter sampleAdapter;
    /**
     * This adapter and the next three are created only when light_version is false and stay null
     * otherwise, so code that touches them checks for null first.
     */
    public ProjectRecyclerAdapter informationAdapter;
    public ContactAdapter contactAdapter;
    public ProjectNoteAdapter noteAdapter;
    public AttachmentAdapter attachmentAdapter;
    /**
     * Combines the per-section adapters for the RecyclerView and is created near the end of
     * onCreate; onActivityResult ignores every result while it is still null.
     */
    public SectionAdapter adapter;
    /**
     * Set to true by onConfigurationChanged while stateFlag is up, and reset to false in onCreate
     * and when a legacy gallery pick returns.
     */
    public boolean recreateOnResume;

    // OnPhotoClickListener implementation
    // Event received when a photo is clicked
    @Override
    public void onPhotoClick(final Photo photo )
    {
        // The photo must be stored on the application first, because loadWorkingPhoto and later
        // openPainting read currentPhoto rather than taking a parameter.
        ColorcatchApplication.getInstance().currentPhoto = photo;
        loadWorkingPhoto();
    }

    @Override
    public void onVoiceNoteClick()
    {
        // Asks only for RECORD_AUDIO; the listener reacts just to a permanent denial by showing
        // the rationale, and a grant leads to no further step in this method.
        PermissionRequester permissionRequester=PermissionRequester.getInstance();
        permissionRequester.addPermission(PermissionEnum.RECORD_AUDIO);
        permissionRequester.setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionsResult(final ArrayList<PermissionEnum> grantedPermissions,
                                            final ArrayList<PermissionEnum> deniedPermissions,
                                            final ArrayList<PermissionEnum> permanentlyDeniedPermissions,
                                            final ArrayList<PermissionEnum> askedPermissions) {
                if (permanentlyDeniedPermissions.contains(PermissionEnum.RECORD_AUDIO)) {
                    showPermissionRationale(R.string.permissions_voice_notes_permission_message);
                }
            }
        });
        // Turned off so that a denial is not asked for again after the rationale has been shown.
        permissionRequester.setRetryAfterRationale(false);
        permissionRequester.requestPermissions(this);
    }

    @Override
    public void onPhotoLongClick(final Photo photo )
    {
        // The dialog has a single entry, so the click handler ignores the item index and any
        // choice deletes.
        final CharSequence[] items = {
                getString(R.string.global_delete)
        };

        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog));
        builder.setItems(items, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, final int item) {
                ColorcatchApplication app=ColorcatchApplication.getInstance();
                // The photo leaves the project's list before its files are removed, and the
                // adapter then receives the updated list; the files directory path gets a trailing
                // slash so deleteWithFiles can append names to it.
                app.currentProject.getPhotos().remove(photo);
                File sdcard = ColorcatchApplication.getAppContext().getFilesDir();
                String root = sdcard.getAbsolutePath();
                photo.deleteWithFiles(root + "/");
                photoAdapter.updatePhotos(ColorcatchApplication.getInstance().currentProject.getPhotos());
                photoAdapter.notifyDataSetChanged();

                // Removing a photo changes photoCount, which is the position of the color samples
                // header, so the headers must be recomputed.
                refreshSections();
            }
        });

        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    @Override
    public void onSampleClick(ColorSample sample)
    {
        // The swatch of the sample's first color becomes the current swatch, as createColorSample
        // sets the default one.
        ColorcatchApplication.getInstance().currentSwatch = sample.getSwatch(1);

        // Passing the existing sample means the selection screen edits it in place; its result
        // comes back as request 465.
        openColorSelect(sample);
    }

    @Override
    public void onSampleLongClick(final ColorSample sample)
    {
        final CharSequence[] items = {
                getString(R.string.global_send_by_email),
                getString(R.string.global_delete)
        };

        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog));
        builder.setItems(items, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, final int item) {
                // Index 0 is the email entry; every other index, which can only be 1 here,
                // deletes.
                if (item == 0) {
                    Intent chooser = Intent.createChooser(ShareIntents.createSampleShareIntent(sample),
                            getString(R.string.global_send_by_email));
                    startActivity(chooser);
                } else {
                    // Order matters: the sample is deleted, the project's sample list is reset,
                    // the adapter is given the project's list, and then the headers move because
                    // the sample count changed.
                    sample.delete();
                    ColorcatchApplication.getInstance().currentProject.resetColorSamples();
                    sampleAdapter.updateSamples(ColorcatchApplication.getInstance().currentProject.getColorSamples(), ProjectActivity.this);
                    refreshSections();
                }
            }
        });

        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * Builds a sample for the current project with the current date, placeholder notes "-" and a
     * generated name, but does not save it here; it is passed on through openColorSelect.
     */
    public final void createColorSample()
    {
        final ColorSample createdSample = new ColorSample();

        createdSample.setCreationDate(new Date());
        createdSample.setSampleType(ColorSample.SAMPLE_TYPE_PROJECT);
        createdSample.setNotes("-");
        String name=NameGenerator.generateName();
        createdSample.setName(name);

        ColorcatchApplication app=ColorcatchApplication.getInstance();
        createdSample.setProjectId(app.currentProject.getProjectId());

        // A new sample starts from the default swatch, unlike onSampleClick, which starts from the
        // sample's own swatch.
        app.currentSwatch = app.defaultSwatch;
        openColorSelect(createdSample);
    }

    /**
     * A null project leaves every adapter field unassigned. The photo and sample adapters are
     * always built, and the other four only in the full version, matching the adapter list that
     * onCreate hands to SectionAdapter.
     */
    public final void setupAdapters(final Project project) {
        if (project == null) {
            return;
        }

        final List<Photo> photoList = project.getPhotos();
        final List<ColorSample> sampleList = project.getColorSamples();

        photoAdapter = new PhotoAdapter(photoList, this);
        sampleAdapter = new ColorSampleAdapter(sampleList, this);

        if (!getResources().getBoolean(R.bool.light_version)) {
            informationAdapter = new ProjectRecyclerAdapter(project, this);
            contactAdapter = new ContactAdapter(this, project, this);
            noteAdapter = new ProjectNoteAdapter(project, this);
            attachmentAdapter = new AttachmentAdapter(project, this);
        }
    }

    /**
     * Devices with a back or front camera get a three-entry dialog from R.array.photo_dialog (0
     * camera, 1 system gallery, 2 local gallery); devices without either go straight to the
     * gallery permission request. stateFlag is raised for the photo action so that a configuration
     * change in the meantime sets recreateOnResume.
     */
    public final void showPhotoDialog()
    {
        final PackageManager pm = getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            final AlertDialog.Builder builder=new AlertDialog.Builder(new ContextThemeWrapper(this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog));
            builder.setItems(R.array.photo_dialog, new DialogInterface.OnClickListener() {
                @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                stateFlag = true;
                if (item == 0) {
                    takePhoto();
                }
                else if (item == 1) {
                    requestGalleryPermission();
                } else if (item == 2) {
                    // The local gallery is an activity of this app, so callExternalProcess stays
                    // false and stateFlag is lowered again; the progress HUD shown here is
                    // dismissed in onActivityResult.
                    ColorcatchApplication.getInstance().callExternalProcess = false;
                    showProgressHud();
                    stateFlag = false;
                    Intent intent;
                    // Both gallery screens return under request code 1343, and onActivityResult
                    // checks the same newGalleryMode flag to decide how to read their result.
                    if (getResources().getBoolean(R.bool.newGalleryMode)) {
                        intent = new Intent(ProjectActivity.this, GalleryActivity.class);
                    } else {
                        intent = new Intent(ProjectActivity.this, InternalExplorerActivity.class);
                    }
                    startActivityForResult(intent, 1343);
                }
                }
        });

            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        } else {
            requestGalleryPermission();
        }
    }

    /**
     * With no current photo there is nothing to open, so the activity closes instead of starting
     * the task.
     */
    public final void loadWorkingPhoto() {
        if (ColorcatchApplication.getInstance().currentPhoto != null) {
            new LoadWorkingPhotoTask(this).execute();
        } else {
            finish();
        }
    }

    /**
     * Used by the back button, onBackPressed and onCreate when no project exists; finishing stops
     * this activity from staying under the main screen.
     */
    public final void returnToMain() {
        startActivity(new Intent(ColorcatchApplication.getAppContext(), ColorcatchActivity.class));
        finish();
    }

    /**
     * Each of the three buttons closes the menu with animation before acting. The contact button
     * requests both contacts permissions and offers its pick-or-create dialog only when
     * READ_CONTACTS is granted. A permanent denial of either permission shows the rationale
     * instead, and both dialog choices return through onActivityResult cases 425 and 426.
     */
    public final void setupFabMenu()
    {
        final FloatingActionMenu addingMenu = (FloatingActionMenu) findViewById(R.id.add_menu_button);

        FloatingActionButton addPhotoButton = (FloatingActionButton) findViewById(R.id.add_photo_button);
        addPhotoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                addingMenu.close(true);
                showPhotoDialog();
            }
        });

        final FloatingActionButton addColorSampleButton = (FloatingActionButton) findViewById(R.id.add_colorsample_Button);
        addColorSampleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                addingMenu.close(true);
                createColorSample();
            }
        });

        final FloatingActionButton addNewContactButton = (FloatingActionButton) findViewById(R.id.add_contact_button);
        addNewContactButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                addingMenu.close(true);
                PermissionRequester requester = PermissionRequester.getInstance();
                requester.addPermissions(PermissionEnum.WRITE_CONTACTS, PermissionEnum.READ_CONTACTS);
                requester.setRetryAfterRationale(false);
                requester.setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionsResult(final ArrayList<PermissionEnum> grantedPermissions,
                                                    final ArrayList<PermissionEnum> deniedPermissions,
                                                    final ArrayList<PermissionEnum> permanentlyDeniedPermissions,
                                                    final ArrayList<PermissionEnum> askedPermissions) {
                        if (grantedPermissions.contains(PermissionEnum.READ_CONTACTS)) {
                            final CharSequence[] items = {
                                    getString(R.string.project_from_your_address_book),
                                    getString(R.string.project_create_new_contact)
                            };

                            final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ProjectActivity.this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog));
                            builder.setTitle(R.string.project_add_a_contact_to_your_project);
                            builder.setItems(items, new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, final int item) {
                                    // The choice is found by comparing label text, so the string
                                    // resources must stay unique.
                                    if (items[item].equals(getString(R.string.project_from_your_address_book))) {
                                        Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                        startActivityForResult(pick, 425);
                                    } else if (items[item].equals(getString(R.string.project_create_new_contact))) {
                                        Intent insert = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                                        // Asks the contacts editor to close after saving, so the
                                        // user comes back here with the new contact's URI.
                                        insert.putExtra("finishActivityOnSaveCompleted", true);
                                        startActivityForResult(insert, 426);
                                    }
                                }
                            });

                            final AlertDialog alert = builder.create();
                            alert.setCanceledOnTouchOutside(true);
                            alert.show();
                        }
                        if (permanentlyDeniedPermissions.contains(PermissionEnum.WRITE_CONTACTS) ||
                                permanentlyDeniedPermissions.contains(PermissionEnum.READ_CONTACTS)) {
                            showPermissionRationale(R.string.permissions_contacts_permission_message);
                        }
                    }
                });
                requester.requestPermissions(ProjectActivity.this);
            }
        });
        // The toggle listener re-checks the project on every opening, so the contact button is
        // disabled while the project already holds a valid contact id.
        addingMenu.setClosedOnTouchOutside(true);
        // Add a menu Toggle Listener:
        addingMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(final boolean menuShowing) {
                if (menuShowing) {
                    final ColorcatchApplication app = ColorcatchApplication.getInstance();
                    final Project project = app.currentProject;
                    addNewContactButton.setEnabled(!StringUtils.isValidId(project.getContactId()));
                }
            }
        });
    }

    /**
     * Fills the field from the current project, which onCreate has already checked for null. The
     * name is saved only when the field loses focus, so the editor action and the back key both
     * clear focus to trigger the save and hide the keyboard.
     */
    public void setupProjectNameField(){
        projectNameEditText = (EditTextWithBackPressed) findViewById(R.id.projectNameEditText);
        projectNameEditText.setText(ColorcatchApplication.getInstance().currentProject.getName());

        //allow click on EditText and then showing the keyboard
        projectNameEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                projectNameEditText.setCursorVisible(true);
                setKeyboardVisible(true, projectNameEditText);

            }
        });

        projectNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus is the single save path: name, modification date and save() always
                // happen together here.
                if (!hasFocus) {
                    //save the name and dismiss the keyboard
                    ColorcatchApplication.getInstance().currentProject.setName(projectNameEditText.getText().toString());
                    ColorcatchApplication.getInstance().currentProject.setModificationDate(new Date());
                    ColorcatchApplication.getInstance().currentProject.save();
                    setKeyboardVisible(false, projectNameEditText);
                }
            }
        });

        projectNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                projectNameEditText.clearFocus();
                projectNameEditText.setCursorVisible(false);
                // Returning false leaves the editor action to its default handling after focus has
                // been cleared.
                return false;
            }
        });

        projectNameEditText.setOnBackPressedKeyListener(new EditTextWithBackPressed.OnBackPressedKeyListener() {
            @Override
            public void onBackPressed() {
                //dismiss the keyboard
                projectNameEditText.clearFocus();
                projectNameEditText.setCursorVisible(false);
            }
        });
    }

    /**
     * Header positions are offsets into the combined list: photos at 0, samples after all photos,
     * information after photos and samples. For example, 3 photos and 2 samples give headers at 0,
     * 3 and 5, and the light version has only the first two. Call it after any change to either
     * count; it needs adapter, photoAdapter and sampleAdapter to be set.
     */
    public final void refreshSections() {
        final SectionAdapter.Section[] sections;

        final int photoCount = photoAdapter.getItemCount();
        final int colorCount = sampleAdapter.getItemCount();
        final List<SectionAdapter.Section> sectionList = new ArrayList<>();
        sectionList.add(new SectionAdapter.Section(0, getString(R.string.project_photos)));
        sectionList.add(new SectionAdapter.Section(photoCount, getString(R.string.project_color_samples)));

        if (!getResources().getBoolean(R.bool.light_version)) {
            sectionList.add(new SectionAdapter.Section(photoCount + colorCount, getString(R.string.project_project_information)));
        }

        // The array is sized to the list so toArray fills it instead of allocating another.
        sections = new SectionAdapter.Section[sectionList.size()];

        adapter.setSections(sectionList.toArray(sections));
    }

    /**
     * Flips the sample's selected flag instead of setting it, and publishes the sample as
     * workingColorSample with position 1 for ColorSelectActivity. The result comes back as request
     * 465, where all samples are refreshed.
     */
    public final void openColorSelect(ColorSample colorSample)
    {
        colorSample.setSelected(!colorSample.isSelected());
        ColorcatchApplication.getInstance().workingColorSample = colorSample;

        ColorcatchApplication.getInstance().workingColorPos =1;

        Intent startNewActivityOpen = new Intent(getApplicationContext(), ColorSelectActivity.class);
        startNewActivityOpen.putExtra("isHarmonySelected", true);
        startNewActivityOpen.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(startNewActivityOpen, 465);
    }

    /**
     * Nothing happens unless the current photo has its bitmap loaded. A fresh PaintingProcessor
     * and a cleared actions file start the painting session from nothing, and this activity
     * finishes once PaintingActivity is started.
     */
    public final void openPainting() {
        final ColorcatchApplication app=ColorcatchApplication.getInstance();
        if(app.currentPhoto.bitmap!=null)
        {
            app.paintingProcessor = new PaintingProcessor();
            app.workingColorPos = 1;
            app.currentPhoto.clearActionsFile();
            Intent startNewActivityOpen = new Intent(app, PaintingActivity.class);
            startNewActivityOpen.putExtra("isHarmonySelected", true);
            startActivity(startNewActivityOpen);
            finish();
        }
    }

    /**
     * The export entry is offered only when canExport is set. The click handler dispatches on
     * label text, so the order of entries does not matter.
     */
    public void displayActionSelectionView(View v)
    {
        final List<String> actionList = new ArrayList<>();
        actionList.add(getString(R.string.global_send_by_email));
        if (getResources().getBoolean(R.bool.canExport)) {
            actionList.add(getString(R.string.import_export_project));
        }


        CharSequence[] actions = new CharSequence[actionList.size()];
        actionList.toArray(actions);
        final AlertDialog.Builder builder=new AlertDialog.Builder(new ContextThemeWrapper(ProjectActivity.this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog));
        builder.setItems(actions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, final int item) {
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
                // An export label may end in "demo" or "generic", which picks the matching
                // extension; any other export label uses exportExtension. The extension and the
                // project go to ExportProjectTask as one entry.
                if (actions[item] != null) {
                    final String key = actions[item].toString();
                    if (getString(R.string.global_send_by_email).equals(key)) {
                        new ProjectEmailTask(ProjectActivity.this, ColorcatchApplication.getInstance().currentProject).execute();
                    } else if (key.startsWith(getString(R.string.import_export_project))) {
                        // Export the working project
                        String extension = getString(R.string.exportExtension);
                        if (key.endsWith("demo")) {
                            extension = getString(R.string.demoExportExtension);
                        } else if (key.endsWith("generic")) {
                            extension = getString(R.string.genExportExtension);
                        }
                        Project project = ColorcatchApplication.getInstance().currentProject;
                        if (project != null) {
                            final Map.Entry<String, Project> projectEntry = new AbstractMap.SimpleEntry<>(extension, project);
                            new ExportProjectTask(ProjectActivity.this).execute(projectEntry);
                        }
                    }
                }
            }

    });

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    // interface NoteChangeListener implementation - Event received when a note is saved
    @Override
    public void onNoteSaved(AppCompatEditText editText)
    {
        // Only hides the keyboard for the note's editor; saving the note is left to the note
        // adapter.
        setKeyboardVisible(false, editText);
    }

    /**
     * Called when the edit button of the project name is clicked. The user can edit the name of
     * the project.
     *
     * @param v
     *          the clicked view
     */
    public void editProjectName(View v) {
        // Focus comes first so the selection applies to the active editor; for a name of 7
        // characters, pos is 7 and the cursor sits after the last one.
        projectNameEditText.requestFocus();
        //move cursor to the end of the name
        int pos = projectNameEditText.length();
        Selection.setSelection(projectNameEditText.getText(), pos);
        projectNameEditText.setCursorVisible(true);
        setKeyboardVisible(true, projectNameEditText);
    }

    // Called when loading the working photo has ended
    @Override
    public void onSaveStateChanged(final boolean success) {
        String message = "End of LoadingPhotoTask - result is " + success;

        // A loaded photo goes straight to painting, which also finishes this activity; a failed
        // load closes the activity.
        if (success)
            openPainting();
        else
            finish();
    }

    /**
     * Launches the CreatePhotoForPaintingTask for a processed bitmap.
     *
     * @param bitmap
     *          processed bitmap
     * @param uri
     *          uri of the bitmap
     * @param requestCode
     *          specifies from which action we call onImageSaved        
     * @param results
     *          true to show an error when no bitmap was produced
     */
    @Override
    public void onImageSaved(final Bitmap bitmap, final Uri uri, final int requestCode, final boolean results) {
        // A null bitmap ends here and shows an error only when results is true. Request 1343 keeps
        // its source uri for the created photo, while every other code passes null.
        if (bitmap != null) {
            CreatePhotoForPaintingTask saveTask;

            if (requestCode == 1343) {
                saveTask = new CreatePhotoForPaintingTask(this, uri);
            } else {
                saveTask = new CreatePhotoForPaintingTask(this, null);
            }

            saveTask.execute(bitmap);
        } else if (results){
            ImageHelper.showImageError(this);
        }
    }

    /**
     * @param requestCode
     *          specifies from which action we call onImageCaptured
     */
    @Override
    public void onImageCaptured(final int requestCode) {
        String message = "End of Task " + requestCode;
        // Case 1 refreshes the list and loads the new current photo; case 2 goes directly to
        // painting after clearing the external-process flag; any other code is ignored.
        switch (requestCode) {
            case 1:
                adapter.notifyDataSetChanged();

                loadWorkingPhoto();
                break;

            case 2:
                ColorcatchApplication.getInstance().callExternalProcess = false;
                openPainting();
                break;
            default:
                break;
        }
    }

    /**
     * Updates the location of the working project and refreshes the project information.
     *
     * @param location
     *          contains the current location
     */
    @Override
    public void handleLocation(Location location)
    {
        // The base class is called first; a null location leaves the project unchanged, and the
        // information adapter is null in the light version.
        super.handleLocation(location);
        if (location!=null)
        {
            ColorcatchApplication.getInstance().currentProject.updateLocation(location, this);
            if (informationAdapter != null) {
                informationAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // For every result the progress HUD is dismissed and callExternalProcess is cleared before
        // any request-specific handling.
        super.onActivityResult(requestCode, resultCode, data);
        dismissProgressHud();

        ColorcatchApplication app = ColorcatchApplication.getInstance();
        app.callExternalProcess = false;

        // Results are only handled once the section adapter exists
        if(adapter != null) {
            Uri uri = null;

            switch (requestCode) {
                // Contact picked from the address book or newly created
                case 425:
                // Picking and creating a contact both return a contact URI; the first row's _ID
                // becomes the project's contact id, the project is saved with a new modification
                // date, and the cursor is closed even when it has no rows.
                case 426: {
                    String message = "Return of ContactCreationActivity, with resultCode " + resultCode;
                    if (resultCode == RESULT_OK) {
                        final Uri contactSelected = data.getData();
                        if (contactSelected != null) {
                            final Cursor c = getContentResolver().query(contactSelected, null, null, null, null);
                            if (c != null) {
                                if (c.moveToFirst()) {
                                    final Long id = c.getLong(c.getColumnIndex(ContactsContract.Contacts._ID));
                                    String idMessage = "The ID of the selected contact is :" + id;

                                    app.currentProject.setContactId(id);
                                    app.currentProject.setModificationDate(new Date());
                                    app.currentProject.save();

                                    if (contactAdapter != null) {
                                        contactAdapter.notifyDataSetChanged();
                                    }
                                }
                                c.close();
                            }
                        }
                    }

                    app.callExternalProcess = false;
                }
                break;

                // Return from the color selection
                case 465: {
                    // The color selection screen may have changed any sample, so each one is
                    // refreshed before the list goes back to the adapter and the headers are
                    // recomputed.
                    if (sampleAdapter != null) {
                        for (final ColorSample sample : app.currentProject.getColorSamples()) {
                            sample.refresh();
                        }

                        sampleAdapter.updateSamples(app.currentProject.getColorSamples(), this);
                        refreshSections();
                    }
                }
                break;

                // There is no break, so request 1338 takes the uri from the result and continues
                // into the 1337 handling; for 1337 itself, uri stays null when it reaches
                // ViewPhotoTask, and requestCode is passed along with it.
                case 1338:
                    if (resultCode == RESULT_OK) {
                        uri = data .getData();
                    }

                case 1337: {
                    if (resultCode == RESULT_OK) {
                        String message = "Selected image Uri = " + uri;
                        new ViewPhotoTask(this, requestCode).execute(uri);
                    }
                }
                break;

                case 1342: {
                    // Only the information section is redrawn; it is null in the light version.
                    if (informationAdapter != null) {
                        informationAdapter.notifyDataSetChanged();
                    }
                }
                break;

                // Return from the local gallery
                case 1343: {
                    // In new gallery mode the returned name becomes a path under gallery_imports
                    // with the export extension, so "abc" yields "gallery_imports/abc" plus that
                    // extension. Otherwise the string is parsed as a URI and viewed, after both
                    // photo-action flags are lowered.
                    if (resultCode == RESULT_OK && data != null) {
                        final String uriString = data.getStringExtra("selectedFile");

                        if (uriString != null) {
                            String message = "Selected file in local gallery is : " + uriString;

                            if (getResources().getBoolean(R.bool.newGalleryMode)) {
                                new ImportLocalGalleryPhotoTask(this).execute("gallery_imports/" + uriString + this.getString(R.string.exportExtension));
                            } else {
                                stateFlag = false;
                                recreateOnResume = false;
                                new ViewPhotoTask(this, requestCode).execute(Uri.parse(uriString));
                            }
                        }
                    }
                }
                break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back always returns to the main screen instead of to whatever activity lies below.
        returnToMain();
    }

    // Remember a configuration change that happens while a photo action is in progress
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The change is only noted while stateFlag is up; the base class still handles the change
        // afterwards.
        if (stateFlag) {
            recreateOnResume = true;
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Project scheme = ColorcatchApplication.getInstance().currentProject;

        // Without a project there is nothing to show, so the activity logs, returns to the main
        // screen and stops before any layout is set.
        if (scheme == null) {
            Logger.log(Log.ERROR, "ProjectActivity", "Working project is null restart ColorcatchActivity");
            returnToMain();
            return;
        }

        setContentView(R.layout.project);

        final View backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                returnToMain();
            }
        });

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.projectRecyclerView);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter's content
        // changes.
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // setupAdapters must run before the SectionAdapter below, which takes the adapters it
        // creates; setupProjectNameField relies on the null check above.
        setupFabMenu();
        setupAdapters(scheme);
        setupProjectNameField();

        // The adapter list mirrors refreshSections: six adapters in the full version, and only
        // photos and samples in the light version.
        if (!getResources().getBoolean(R.bool.light_version)) {
            adapter =
                    new SectionAdapter(this, R.layout.list_item_header_title_item, R.id.subTitleTextView,
                            photoAdapter,
                            sampleAdapter,
                            informationAdapter,
                            contactAdapter,
                            noteAdapter,
                            attachmentAdapter);
        } else {
            adapter =
                    new SectionAdapter(this, R.layout.list_item_header_title_item, R.id.subTitleTextView,
                            photoAdapter,
                            sampleAdapter);
        }

        // Headers are set after the section adapter exists and before it is attached to the list.
        refreshSections();

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Both photo-action flags start lowered for every new instance.
        stateFlag = false;
        recreateOnResume = false;
    }

    // If the activity is killed while showing progress hud, we have to dismiss it
    @Override
    public void onDestroy() {
        // Dismissing here keeps the progress HUD from outliving the activity.
        dismissProgressHud();
        if (ColorcatchApplication.getInstance().callExternalProcess) {
            boolean recreate = recreateOnResume;
        }

        super.onDestroy();
    }

    // OnContactClickListener implementation
    // Event received when a contact is clicked
    @Override
    public void onContactClick(final long contactId) {
        Uri contactSelectedUri;

        // Viewing a contact opens another app, so the flag is raised; request 427 has no case in
        // onActivityResult, where the return only dismisses the HUD and clears this flag again.
        ColorcatchApplication.getInstance().callExternalProcess = true;
        Intent intent = new Intent(Intent.ACTION_VIEW);      

        contactSelectedUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));

        intent.setData(contactSelectedUri);

        startActivityForResult(intent, 427);
    }
}
