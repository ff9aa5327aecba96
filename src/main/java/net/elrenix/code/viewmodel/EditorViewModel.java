/*
 * Holds the project editor's shared state as LiveData, so the activity and its fragments observe
 * the same tab names, open files and project across configuration changes.
 */
package net.elrenix.code.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import net.elrenix.editor.bean.FileBean;
import net.elrenix.project.ProjectInfo;

/** The project editor's state: its project, open files and their tab names. */
public class EditorViewModel extends ViewModel {

    private final MutableLiveData<String[]> tabNames = new MutableLiveData<>();
    private final MutableLiveData<List<FileBean>> openFiles = new MutableLiveData<>();
    private final MutableLiveData<ProjectInfo> project = new MutableLiveData<>();
    private String currentPath;

    public MutableLiveData<String[]> getTabNames() {
        return tabNames;
    }

    public void setTabNames(String[] names) {
        // setValue must run on the main thread, and active observers, such as the activity's tab
        // rebinding, receive the new array straight away.
        tabNames.setValue(names);
    }

    public MutableLiveData<List<FileBean>> getOpenFiles() {
        return openFiles;
    }

    public void setCurrentPath(String path) {
        currentPath = path;
    }

    public MutableLiveData<ProjectInfo> getProject() {
        return project;
    }
}
