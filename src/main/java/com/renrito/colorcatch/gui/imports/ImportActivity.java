/*
 * Imports a file handed to the app through an intent as a project, a color sample, or both. Each
 * time the screen resumes, it shows an empty layout and asks for external storage write access.
 * Only once that access is granted does it read the intent's action, type and data, resolve a real
 * file path, check the extension and validate the content through ImportManager. The result picks
 * one of three exits: an error dialog, ProjectUpdateDatasSelectActivity when the imported project
 * conflicts with stored data, or the main screen. The intent is cleared afterwards so a later
 * resume does not import the same file again.
 */
package com.renrito.colorcatch.gui.imports;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renrito.amefird.R;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;

import java.io.File;
import java.util.ArrayList;

import rebus.permissionutils.PermissionEnum;

import unnamed.FilesUtils;
import unnamed.ImportManager;
import unnamed.AlertDialogFragment;
import unnamed.PermissionListener;
import unnamed.PermissionRequester;
import unnamed.StringUtils;

public class ImportActivity extends BaseActivity implements AlertDialogFragment.DialogActionListener {

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Call super method
        super.onCreate(savedInstanceState);
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {

        // Call super method
        super.onResume();

        // Show empty view during import
        setContentView(R.layout.empty_layout);

        // Configure the permission checker
        final PermissionRequester permHelper = PermissionRequester.getInstance();
        permHelper.setRequestCode(700);
        permHelper.addPermission(PermissionEnum.WRITE_EXTERNAL_STORAGE);
        permHelper.setRetryAfterRationale(false);
        // The whole import runs inside this callback. A denial that is not permanent matches
        // neither branch, so only the empty layout stays on screen.
        permHelper.setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionsResult(
                    ArrayList<PermissionEnum> grantedPermissions,
                    ArrayList<PermissionEnum> deniedPermissions,
                    ArrayList<PermissionEnum> permanentlyDeniedPermissions,
                    ArrayList<PermissionEnum> rationalePermissions) {
                if (grantedPermissions.contains(PermissionEnum.WRITE_EXTERNAL_STORAGE)) {

                    // Show progress hud
                    showProgressHud();

                    // Check the way app being launched
                    Intent intent = getIntent();
                    if (intent != null) {
                        String action = intent.getAction();
                        String type = intent.getType();
                        Uri fileDatas = intent.getData();
                        // Starts as failed and is cleared only on a success path. An unresolved
                        // path, a wrong extension, an invalid export or a file that imports
                        // nothing therefore all end in the error dialog.
                        boolean importFailed = true;
                        boolean projectNeedUpdate = false;
                        // A launch without all three of action, type and data is not an import
                        // request. The else branch marks it as not failed, so the app simply goes
                        // on to the main screen.
                        if (action != null && type != null && fileDatas != null) {
                            String actionMessage = "We received intent action " + action + " with type " + type;
                            String dataMessage = "We received intent data " + intent.getData();

                            // Try to resolve real file path
                            String filePath = null;
                            // Any exception while resolving leaves filePath null, and the empty
                            // check below then treats the import as failed.
                            try {
                                filePath = StringUtils.getRealPathFromUri(ImportActivity.this, fileDatas);
                            } catch (Exception e) {
                                // Path could not be resolved, import is reported as failed
                            }

                            String pathMessage = "Real path for file is " + filePath;

                            // Check the extension of provided file to decide how to handle it
                            if (StringUtils.isNotEmpty(filePath)
                                    && (filePath.endsWith(getString(R.string.exportExtension))
                                    || filePath.endsWith(getString(R.string.genExportExtension))
                                    || filePath.endsWith(getString(R.string.demoExportExtension)))) {
                                // Validation, color sample import and project import each call
                                // openReader on this file separately instead of sharing one
                                // reader.
                                File importingFile = new File(filePath);
                                // We have the correct format, now import the file.

                                // Generate tmp import manager
                                ImportManager tmpImpManager = new ImportManager();

                                // Check data validity
                                if (tmpImpManager.isValidExport(ImportManager.openReader(importingFile),
                                        matchExportExtension(filePath))) {
                                    // This result does not depend on the project result, and
                                    // either one succeeding on its own counts as a successful
                                    // import.
                                    boolean colorSampleImported = tmpImpManager.importColorSample(ImportManager.openReader(importingFile));
                                    boolean projectUpdated;
                                    boolean projectImported;

                                    // Find out if project to import is ok
                                    if (tmpImpManager.importProject(ImportManager.openReader(importingFile))) {
                                        // Check if project to import conflicts with project in database
                                        projectNeedUpdate = tmpImpManager.hasConflictingData();
                                        // The conflict and existing-project queries are made only
                                        // after importProject succeeds. A failed project import
                                        // forces all three flags off instead.
                                        projectUpdated = tmpImpManager.isExistingProject();
                                        projectImported = true;
                                    } else {
                                        projectUpdated = false;
                                        projectNeedUpdate = false;
                                        projectImported = false;
                                    }

                                    // Remove downloaded file if it lives in the external cache
                                    if (importingFile.exists() &&
                                            importingFile.getAbsolutePath().startsWith(FilesUtils.getExternalCacheDirOf(ImportActivity.this).getAbsolutePath())) {
                                        // Only files under the external cache dir are deleted, so
                                        // a file picked from elsewhere is kept. The delete happens
                                        // whenever the export was valid, even if nothing was
                                        // imported.
                                        importingFile.delete();
                                    }

                                    // Display a message for the user
                                    if (colorSampleImported && projectImported) {
                                        showToastSafe("Project and ColorSample successfully imported");
                                        importFailed = false;
                                    } else if (colorSampleImported) {
                                        showToastSafe("ColorSample successfully imported");
                                        importFailed = false;
                                    } else if (projectImported) {
                                        // Example: with no color sample and a project already in
                                        // the database, the toast says updated; with a project
                                        // that is not yet stored, it says imported.
                                        if (projectUpdated) {
                                            showToastSafe("Project successfully updated");
                                        } else {
                                            showToastSafe("Project successfully imported");
                                        }
                                        importFailed = false;
                                    }
                                }
                            }
                        } else {
                            importFailed = false;
                        }

                        // Check if import was ok
                        if (importFailed) {
                            // Prompt user
                            AlertDialogFragment.newInstance(ImportActivity.this,
                                    getString(R.string.import_error_title),
                                    getString(R.string.import_error_message),
                                    R.drawable.ic_action_warning, 0, false)
                                    .show(getSupportFragmentManager(), "import_failed");
                        } else if (projectNeedUpdate) {
                            // Prompt user to choose which project's datas he wants to keep
                            Intent projectUpdaterIntent = new Intent(ImportActivity.this, ProjectUpdateDatasSelectActivity.class);
                            // The main screen is not opened here; onActivityResult opens it once
                            // the selection screen returns. A conflict wins over the plain
                            // main-screen exit but never over a failure.
                            startActivityForResult(projectUpdaterIntent, ProjectUpdateDatasSelectActivity.DATAS_SELECT_REQUEST_ID);
                        } else {
                            // Launch project management
                            openMainActivity();
                        }
                    }

                    // Clean intent data
                    if (intent != null) {
                        // With the data and intent cleared, a later onResume, for example after
                        // returning from the selection screen, finds no intent. It then only shows
                        // and dismisses the hud instead of importing again.
                        intent.setData(null);
                    }
                    setIntent(null);

                    // Dismiss progress hud
                    dismissProgressHud();
                }
                // This is checked separately from the grant branch, so a permanently denied
                // permission leads to an explanation rather than an import.
                if (permanentlyDeniedPermissions.contains(PermissionEnum.WRITE_EXTERNAL_STORAGE)) {
                    // Permission disabled, display an explanation
                    showPermissionRationale(R.string.permissions_external_storage_permission_message);
                }
            }
        });

        // Ask for WRITE_EXTERNAL_STORAGE - Needed to import a project
        permHelper.requestPermissions(this);
    }

    /**
     * method used to match which exportExtension corresponds to the
     * file provided
     */
    public final String matchExportExtension(String filePath) {
        // The plain export extension is the fallback result, returned even for a path that matches
        // none of the three extensions.
        String globalExtension = getString(R.string.exportExtension);
        // The demo extension is tested before the gen extension, so a path whose ending matches
        // both resolves to demo.
        if (filePath.endsWith(getString(R.string.demoExportExtension))) {
            globalExtension = getString(R.string.demoExportExtension);
        } else if (filePath.endsWith(getString(R.string.genExportExtension))) {
            globalExtension = getString(R.string.genExportExtension);
        }
        return globalExtension;
    }

    /** launch project management and close this activity */
    public final void openMainActivity() {
        Intent intent = new Intent(ImportActivity.this, ColorcatchActivity.class);
        // Brings an existing instance of the main screen to the front instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        // Closing this screen keeps back navigation from returning to the empty import layout.
        finish();
    }

    @Override
    public void onNegativeClick(int dialogId) {
        // Nothing to do here
    }

    @Override
    public void onPositiveClick(int dialogId) {
        // Only dialog id 0 leads on to the main screen. The error dialog is created with 0 among
        // its arguments, and other ids are ignored.
        if (dialogId == 0) {
            openMainActivity();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Call super method
        super.onActivityResult(requestCode, resultCode, data);

        // If this results comes from datas selection
        switch(requestCode) {
            // Any result code, including a cancelled selection, ends on the main screen.
            case ProjectUpdateDatasSelectActivity.DATAS_SELECT_REQUEST_ID : {
                // Launch project management
                openMainActivity();
            }
        }
    }
}
