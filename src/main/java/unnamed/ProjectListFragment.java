/*
 * Fragment that shows the application's shared project list in a RecyclerView and lets the user
 * create, open, delete or export projects. The list lives in ColorcatchApplication.projects. Each
 * change is made through the DAO or the project object and is followed by loadProjects and
 * adapter.setProjects, so the view shows the reloaded list. Opening a project stores it as the
 * application's current project, starts ProjectActivity and finishes the host activity.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.projects.ProjectActivity;
import com.github.clans.fab.FloatingActionButton;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ProjectListFragment extends Fragment {
    /**
     * Null until onCreateView builds the list, and it stays null when no view was created for lack
     * of a container; every refresh checks it first.
     */
    public ProjectListAdapter adapter;

    /**
     * Adds a new project named with the localized project prefix plus a number, saves it and
     * returns the saved instance.
     */
    public Project createProject() {
        final Project project = new Project();

        ColorcatchApplication app = ColorcatchApplication.getInstance();

        // Scans names shaped as prefix, one separator character, then a number; for example, with
        // a prefix of "Project" and names "Project 2" and "Project 7", the loop ends at 8.
        int maxProjectId = 1;
        for (Project projectIt : app.projects) {
            String projectName = projectIt.getName();
            if (projectName.startsWith(getResources().getString(R.string.project_project))
                    && projectName.length() > getResources().getString(R.string.project_project).length()) {
                try {
                    // Skips the single character after the prefix, which setName below fills with
                    // a space; a remainder that is not an integer, including an empty one, throws
                    // NumberFormatException and that name is ignored.
                    int projectId = Integer.valueOf(projectIt.getName().substring(getResources().getString(R.string.project_project).length() + 1));
                    if (projectId >= maxProjectId) {
                        maxProjectId = projectId + 1;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }

        // The number is also at least the list size plus one: with five projects whose highest
        // number is 3, the new project gets 6.
        if (maxProjectId < app.projects.size() + 1) {
            maxProjectId = app.projects.size() + 1;
        }
        project.setName(getResources().getString(R.string.project_project) + " " + maxProjectId);
        project.setCreationDate(new Date());
        project.setModificationDate(new Date());
        // The project is saved before loadProjects, so the reloaded list includes it.
        app.daoSession.getProjectDao().save(project);

        app.loadProjects();
        if (adapter != null) {
            adapter.setProjects(app.projects);
        }
        return project;
    }

    /**
     * Does nothing for null; otherwise it finishes the host activity, so this list screen closes.
     */
    public void openProject(Project project) {
        if (project != null) {
            ColorcatchApplication.getInstance().currentProject = project;
            Intent intent = new Intent(getActivity(), ProjectActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refresh the project list for this request's result
        if (requestCode == 3874 && adapter != null) {
            // Neither resultCode nor data is examined; the adapter is simply reset from the
            // application's current list.
            adapter.setProjects(ColorcatchApplication.getInstance().projects);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container the fragment creates no view, so adapter stays null and the refresh
        // paths skip it.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.listview_recycler_layout, container, false);

        FloatingActionButton addButton = (FloatingActionButton) view.findViewById(R.id.addItemButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click saves a new project and opens it at once, leaving this screen.
                Project project = createProject();
                openProject(project);
            }
        });

        // Fetch RecyclerView object
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        ProjectListAdapter.OnProjectClickListener listener = new ProjectListAdapter.OnProjectClickListener() {
            @Override
            public void onProjectLongClick(final Project project) {
                List<CharSequence> optionList = new ArrayList<>();
                optionList.add(getString(R.string.global_delete));
                // Export is offered as a second option only when the canExport resource is true.
                boolean canExport = getResources().getBoolean(R.bool.canExport);
                if (canExport) {
                    optionList.add(getString(R.string.import_export_project));
                }
                final CharSequence[] options = new CharSequence[optionList.size()];
                optionList.toArray(options);
                final Dialog alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog))
                        .setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Options are matched by their text, so the delete string must
                                // differ from the export string for the export branch to be
                                // reachable.
                                String itemSelected = options[which].toString();
                                if (itemSelected.equals(getString(R.string.global_delete))) {
                                    // Delete calls refreshRelations on the project with the files
                                    // directory path plus a trailing separator, then reloads the
                                    // application list and refreshes the adapter.
                                    project.refreshRelations(ColorcatchApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator);
                                    ColorcatchApplication.getInstance().loadProjects();
                                    if (getAdapter(ProjectListFragment.this) != null) {
                                        getAdapter(ProjectListFragment.this).setProjects(ColorcatchApplication.getInstance().projects);
                                    }
                                } else if (itemSelected.startsWith(getString(R.string.import_export_project))) {
                                    // The extension defaults to exportExtension and is replaced
                                    // when the option text ends in "demo" or "generic"; the export
                                    // task then gets one entry pairing that extension with the
                                    // project, and the host must be a BaseActivity or the cast
                                    // throws ClassCastException.
                                    String exportExtension = getString(R.string.exportExtension);
                                    if (itemSelected.endsWith("demo")) {
                                        exportExtension = getString(R.string.demoExportExtension);
                                    } else if (itemSelected.endsWith("generic")) {
                                        exportExtension = getString(R.string.genExportExtension);
                                    }
                                    ((BaseActivity) getActivity()).createExportTask().execute(new Map.Entry[]{new AbstractMap.SimpleEntry(exportExtension, project)});
                                }
                            }
                        })
                        .create();

                alert.setCanceledOnTouchOutside(true);
                alert.show();
            }

            @Override
            public void onProjectClick(Project project) {
                openProject(project);
            }
        };
        // The adapter is built on the application's project list; later updates hand it the
        // reloaded list through setProjects.
        adapter = new ProjectListAdapter(ColorcatchApplication.getInstance().projects, listener);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming refreshes the list, picking up changes made while another screen was in front.
        if (adapter != null) {
            adapter.setProjects(ColorcatchApplication.getInstance().projects);
        }
    }

    /**
     * Static accessor the dialog listener uses to read the adapter field when an option is
     * clicked.
     */
    public static ProjectListAdapter getAdapter(ProjectListFragment projectListFragment) {
        return projectListFragment.adapter;
    }
}
