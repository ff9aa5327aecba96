/*
 * Hosts a Lua code editor with several open files shown as tabs. openFile reads a file and, in
 * view-model mode, hands the text to ContentViewModel, whose observer (updateEditorText) puts it
 * into the editor. saveContent sends the editor text back to the cursor cache, the view model, an
 * optional code cache and the file on disk, and runs from every lifecycle exit and before a switch
 * to another file. The shared state is openFiles (tab order), currentBean (the selected tab) and
 * currentFile (the file being edited); refreshTabs rebuilds the tab strip from them. A LuaRunner
 * taken from the host activity, or created here, backs the import fixer, the structure list and
 * the syntax check.
 */
package net.elrenix.editor.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.androlua.LuaDexLoader;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import hange.litefileloader.FileItem;
import hange.litefileloader.util.ArrayUtil;
import hange.litefileloader.util.FileTypeUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.Regex;

import net.elrenix.code.assist.adapter.SuggestionAdapter;
import net.elrenix.code.assist.helper.ClassSuggestionFinder;
import net.elrenix.code.assist.helper.EditorCursorCache;
import net.elrenix.code.assist.helper.SuggestionSource;
import net.elrenix.code.lua.LuaSupportProvider;
import net.elrenix.code.viewmodel.ContentViewModel;
import net.elrenix.code.viewmodel.EditorViewModel;
import net.elrenix.common.storage.WorkspaceDirs;
import net.elrenix.core.ErrorLogManager;
import net.elrenix.core.LuaRunner;
import net.elrenix.core.R;
import net.elrenix.core.ui.indicator.IndicatorController;
import net.elrenix.core.util.AppUtil;
import net.elrenix.data.CodeCacheStore;
import net.elrenix.data.DataUtil;
import net.elrenix.devutil.apireader.ClassDetailsActivity;
import net.elrenix.editor.bean.FileBean;
import net.elrenix.editor.bean.ModuleConfigBean;
import net.elrenix.editor.ui.fragment.settings.config.ConfigPathResolver;
import net.elrenix.file.browser.FileBrowserDialog;
import net.elrenix.project.ProjectInfo;
import net.elrenix.project.ToolLauncher;
import net.elrenix.ui.GeneralActivity;
import net.elrenix.ui.dialog.AlertDialogHelper;
import net.elrenix.ui.dialog.EditorDialog;
import net.elrenix.ui.view.luaeditor.LuaEditor;
import net.elrenix.ui.view.luaeditor.editor.view.listener.EditorSelectionListener;
import net.elrenix.ui.view.luaeditor.myopicmobile.textwarrior.common.EditorLanguages;
import net.elrenix.util.ClassRegistry;
import net.elrenix.util.ToastUtil;
import net.elrenix.util.WindowUtil;

import org.apache.commons.io.FileUtils;

public class LuaEditorFragmentEditor extends EditorBaseFragment {

    /**
     * Checked by isEditableFile: the file browser opens a clicked file only when FileTypeUtil's
     * extension of its name equals one of these entries.
     */
    private final String[] extensions = new String[]{"", "", "", "", "", "", "", "", "", ""};

    private LuaEditor editor;
    /**
     * The file whose text is in the editor and the target of saveContent's write. It stays null
     * until an existing path arrives through the arguments or openFile runs.
     */
    private File currentFile;
    private LuaRunner luaSupport;
    private EditorViewModel fileViewModel;
    private ContentViewModel contentViewModel;
    private EditorCursorCache cursorCache;
    /**
     * True by default, so onCreate fetches fileViewModel before the arguments can turn it off.
     * When it is false, text goes straight into the editor, contentViewModel stays null and
     * saveContent only writes the file.
     */
    private boolean useViewModel = true;
    private boolean debugMode = false;
    /**
     * Filled lazily by getClassList and reused afterwards.
     */
    List<Class<?>> classCache;
    /**
     * Built by initSuggestions only when the project defines examples. onSuggestionClicked shows
     * it when the examples label is tapped.
     */
    private MenuBuilder menuBuilder;
    /**
     * Backing list of the suggestion bar's adapter. The selection listener puts class names that
     * match the selected text at its front and removes them again.
     */
    private List<String> suggestions;
    private RecyclerView suggestionView;
    private net.lucode.hackware.magicindicator.a_2 indicatorHelper;
    private IndicatorController indicator;
    /**
     * Entry of the selected tab. Its index in openFiles is the tab position passed to the
     * indicator.
     */
    private FileBean currentBean;
    private List<FileBean> openFiles = new ArrayList<>();

    /**
     * Joins the checked items as lines of the form import "name", with a newline between them but
     * none after the last. For example, a.B and c.D give two lines; no checked items give an empty
     * string.
     */
    private String buildImportStatements(EditorDialog editorAlertDialog) {
        StringBuilder importStatements = new StringBuilder();
        List<String> imports = editorAlertDialog.getListAdapter().getCheckedItems();
        for (int i = 0; i < imports.size(); i++) {
            importStatements.append(String.format("import \"%s\"", imports.get(i)));
            importStatements.append((i + 1) != imports.size() ? "\n" : "");
        }
        return importStatements.toString();
    }

    /**
     * Compares each stored absolute path with the file's absolute path. The loop does not stop at
     * a hit, so the last matching entry is returned, or null when nothing matches.
     */
    private FileBean findFileBean(File file) {
        FileBean openFile = null;
        for (FileBean fileBean : openFiles) {
            if (fileBean.file.equals(file.getAbsolutePath())) {
                openFile = fileBean;
            }
        }
        return openFile;
    }

    /**
     * If any open tab already uses the same bare file name, the parent directory name is added as
     * a prefix. For example, a second main.lua in directory lib is labelled lib/main.lua, and the
     * existing tab keeps its bare label.
     */
    private String getDisplayName(File file) {
        boolean hasSameName = false;
        for (FileBean fileBean : openFiles) {
            if (fileBean.name.equals(file.getName())) {
                hasSameName = true;
            }
        }
        if (hasSameName) {
            return file.getParentFile().getName() + File.separatorChar + file.getName();
        } else {
            return file.getName();
        }
    }

    /**
     * An already open file only becomes current and has its tab selected. A new file gets a bean
     * built from currentFile, which matches the argument because openFile assigns currentFile
     * before calling this.
     */
    private void openFileTab(File file) {
        FileBean openFile = findFileBean(file);
        if (openFile != null) {
            // indicatorHelper is created by refreshTabs, so it must have run before the selection
            // call below uses the helper.
            if (indicatorHelper == null) {
                refreshTabs();
            }
            currentBean = openFile;
            indicatorHelper.i(openFiles.indexOf(openFile), true);
            Log.d("", "handlePageSelected:" + openFiles.indexOf(currentBean));
        } else {
            FileBean newBean = new FileBean();
            newBean.file = currentFile.getAbsolutePath();
            // The label is computed before the new bean is added, so the file never clashes with
            // its own name.
            newBean.name = getDisplayName(currentFile);
            openFiles.add(newBean);
            currentBean = newBean;
            if (indicatorHelper == null) {
                refreshTabs();
            } else {
                indicator.addTab(newBean.name);
                // The tab bar is shown through the host only once a second file is open.
                if (openFiles.size() > 1) {
                    getEditorHost().setTabsVisible(true);
                }
                indicatorHelper.i(openFiles.indexOf(currentBean), true);
            }
        }
    }

    private boolean isEditableFile(File file) {
        String type = FileTypeUtil.getExtension(file.getName());
        return ArrayUtil.contains(extensions, type);
    }

    /**
     * Rebuilds the tab names in openFiles order and publishes them to fileViewModel. It then
     * builds a new helper around indicator.magicIndicator with the current bean's index, which is
     * -1 if currentBean is not in the list. This needs bindIndicator to have set indicator first.
     */
    private void refreshTabs() {
        String[] names = new String[openFiles.size()];
        for (int i = 0; i < openFiles.size(); i++) {
            Log.d("", openFiles.get(i).name);
            names[i] = openFiles.get(i).name;
        }
        fileViewModel.setTabNames(names);
        net.lucode.hackware.magicindicator.a_2 helper = new net.lucode.hackware.magicindicator.a_2(indicator.magicIndicator);
        helper.h(openFiles.indexOf(currentBean));
        indicatorHelper = helper;
        // With a single open file the host disables the tab bar.
        if (openFiles.size() == 1) {
            getEditorHost().setTabsEnabled(false);
        }
    }

    public static LuaEditorFragmentEditor newInstance(String file, boolean ui) {
        return LuaEditorFragmentEditor.newInstanceWithDebug(file, ui, false);
    }

    /**
     * A null file returns a fragment with no arguments, so onCreate keeps useViewModel true,
     * debugMode false and currentFile null. The ui flag is stored under the key that onCreate
     * reads back into useViewModel.
     */
    public static LuaEditorFragmentEditor newInstanceWithDebug(String file, boolean ui, boolean debug) {
        LuaEditorFragmentEditor editorFragment = new LuaEditorFragmentEditor();
        if (file == null) {
            return editorFragment;
        }
        Bundle bundle = new Bundle();
        bundle.putString("content", file);
        bundle.putBoolean("", ui);
        bundle.putBoolean("lua_debug_mode", debug);
        editorFragment.setArguments(bundle);
        return editorFragment;
    }

    /**
     * Handles three cases for a tapped suggestion: the examples label shows the example menu
     * anchored at the tapped view, a name that loads as a class opens a two-entry popup, and any
     * other text is inserted at the cursor.
     */
    private void onSuggestionClicked(String examplesLabel, com.chad.library.a.a.b_2<?, ?> adapter, View view, int i) {

        String suggestion = suggestions.get(i);
        // The label is added only after initSuggestions has built menuBuilder, so menuBuilder is
        // set whenever this branch runs.
        if (suggestion.equals(examplesLabel)) {
            new MenuPopupHelper(requireActivity(), menuBuilder, view).show();
        } else if (classExists(suggestion)) {
            final PopupMenu popupMenu = new PopupMenu(requireActivity(), view);
            popupMenu.getMenu().add(2131820645).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    editor.setCompletionVisible(false);
                    try {
                        // Copies a bind line built from the simple name. For android.view.View
                        // this gives: local View = luajava.bindClass "android.view.View".
                        AppUtil.copyText(requireActivity(), "local " + Class.forName(suggestion).getSimpleName() + " = luajava.bindClass \"" + suggestion + "\"");
                        ToastUtil.showMessage(requireActivity(), 2131820932);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
            popupMenu.getMenu().add(2131821102).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    editor.setCompletionVisible(false);
                    // Opens the class details screen for the full class name.
                    requireActivity().startActivity(ClassDetailsActivity.Companion.createIntent(requireActivity(), suggestion));
                    return true;
                }
            });
            popupMenu.show();
        } else {
            editor.insertText(suggestion);
        }
    }

    /**
     * Class.forName either returns a class or throws, so this returns true exactly when loading by
     * that name succeeds. A thrown Exception maps to false.
     */
    private boolean classExists(String className) {
        boolean exists;
        try {
            exists = Class.forName(className) != null;
        } catch (Exception e) {
            exists = false;
        }
        return exists;
    }

    /**
     * Inserts the example's content at the cursor and returns true so the menu click counts as
     * handled.
     */
    private boolean onExampleSelected(ModuleConfigBean.ExampleListBean example, MenuItem menuItem) {
        editor.insertText(example.content);
        return true;
    }

    /**
     * Tapping the file already being edited does nothing, so no save and reload happens. The two
     * json names are refused with a warning. Editable files open and close the browser; any other
     * file only shows a message.
     */
    private void onFileItemClicked(FileBrowserDialog browserFragment, RecyclerView.Adapter<?> adapter, View view, FileItem fileItem, int i) {

        File file = fileItem.getFile();

        if (file.equals(currentFile)) {
            return;
        }


        if (file.getName().equals("view.json") || file.getName().equals("control.json")) {
            ToastUtil.showWarning(requireActivity(), 2131820802);
            return;
        }


        if (isEditableFile(file)) {
            openFile(file);
            ToastUtil.showText(requireActivity(), requireActivity().getString(2131820806, file.getName()));
            browserFragment.dismiss();
        } else {
            ToastUtil.showMessage(requireActivity(), 2131820803);
        }
    }

    /**
     * The text is replaced only when it differs. This means the value saveContent pushes back from
     * the editor itself does not cause a second setText.
     */
    private void updateEditorText(String content) {
        if (!content.equals(editor.getText().toString())) {
            editor.setText(content);
        }
    }

    private void copyImports(EditorDialog editorAlertDialog, DialogInterface dialogInterface, int i) {
        AppUtil.copyText(requireActivity(), buildImportStatements(editorAlertDialog));
        ToastUtil.showMessage(requireActivity(), 2131820797);
    }

    /**
     * The leading newline starts the inserted import block on its own line.
     */
    private void insertImports(EditorDialog editorAlertDialog, DialogInterface dialogInterface, int i) {
        getEditor().insertAt(-1, "\n" + buildImportStatements(editorAlertDialog));
    }

    /**
     * Called on the worker thread started from the options menu. runFixImports sends all UI work
     * back to the main thread.
     */
    private void startFixImports(EditorDialog editorAlertDialog, ProgressBar progressBar) {
        runFixImports(editorAlertDialog, progressBar);
    }

    /**
     * Show filelist.
     */
    private void showFileChooser() {
        // The browser is rooted at external storage and starts in the current file's directory, so
        // currentFile must be non-null here.
        FileBrowserDialog browserFragment = FileBrowserDialog.newInstance(Environment.getExternalStorageDirectory().getAbsolutePath(), currentFile.getParent());

        browserFragment.show(getParentFragmentManager(), "filelist");
        browserFragment.setFileBrowserListener(new FileBrowserDialog.FileBrowserListener() {

            // Removes tabs whose files no longer exist, checks the current tab if any were
            // removed, rebuilds the strip and then deletes the listed files. The existence check
            // runs before those deletes, so it drops only entries already gone at that point.
            public void onFilesDeleted(List<File> files) {
                int count = openFiles.size();
                Iterator<FileBean> iterator = openFiles.iterator();
                while (iterator.hasNext()) {
                    FileBean bean = iterator.next();
                    File file = new File(bean.file);
                    if (!file.exists()) {
                        iterator.remove();
                    }
                }
                if (count != openFiles.size()) {
                    // currentBean may have just been removed from openFiles. reopenIfMissing then
                    // moves to the first remaining tab.
                    reopenIfMissing();
                }
                refreshTabs();
                for (File file : files) {
                    file.delete();
                }
            }

            // Moves currentFile to the new path if it was the renamed file, then updates the
            // matching tab's path and label.
            public void onFileRenamed(File source, File target) {
                if (currentFile.getAbsolutePath().equals(source.getAbsolutePath())) {
                    currentFile = target;
                }
                FileBean fileBean = findFileBean(source);
                if (fileBean != null) {
                    fileBean.file = target.getAbsolutePath();
                    fileBean.name = getDisplayName(target);
                }
                refreshTabs();
            }

            public void onFileOpened(File file) {
                openFile(file);
                // The dialog is dismissed 100 ms later and only while it is still attached.
                if (browserFragment.isAdded()) {

                    LuaEditorFragmentEditor.this.requireView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            browserFragment.getDialog().dismiss();
                        }
                    }, 100);
                }
                // Puts the cursor three characters before the end of the loaded text, clamped to
                // zero. For example, 10 characters give offset 7. In direct mode contentViewModel
                // is null, and this line would fail there.
                if (contentViewModel.getContent().getValue() != null)
                    LuaEditorFragmentEditor.this.editor.setSelection(Math.max(0, contentViewModel.getContent().getValue().length() - 3));
            }
        });
        // Posted because show() commits the dialog asynchronously, so its file adapter is read
        // only after that commit has run.
        requireView().post(() -> {
            bindFileListCallbacks(browserFragment);
        });
    }

    /**
     * Fills the checklist with no item preselected (-1). The positive button inserts the checked
     * imports into the editor; the negative button copies them.
     */
    private void showSuggestionDialog(EditorDialog editorAlertDialog, String[] suggestions) {
        List<String> suggestionList = DataUtil.toList(suggestions);
        editorAlertDialog.setCheckedPosition(-1);
        editorAlertDialog.setItems(suggestionList);
        editorAlertDialog.setPositiveButton(2131820575, (dialogInterface, i) -> insertImports(editorAlertDialog, dialogInterface, i));
        editorAlertDialog.setNegativeButton(android.R.string.copy, (dialogInterface, i) -> copyImports(editorAlertDialog, dialogInterface, i));
        editorAlertDialog.show();
    }

    /**
     * Filters ClassRegistry on the first call and caches the list. runFixImports calls this from
     * its worker thread.
     */
    public List<Class<?>> getClassList() {
        if (classCache == null) {
            classCache = ClassRegistry.getInstance().filterClasses(clazz -> !clazz.getName().endsWith("") && !clazz.getName().contains(""));
        }
        return classCache;
    }

    public LuaEditor getEditor() {
        return editor;
    }

    /**
     * Stores the controller and wires tab taps and long presses. It ends by notifying the
     * page-change listener of the current tab index.
     */
    @Override
    public void bindIndicator(IndicatorController indicatorController, String[] tabNames) {
        indicator = indicatorController;
        indicator.setOnClickListener(new IndicatorController.OnClickListener() {

            @Override
            public boolean onLongClick(View v, int pos) {
                // With only one tab the long press returns false and no dialog appears, so the
                // last tab cannot be closed.
                if (openFiles.size() == 1) {
                    return false;
                }
                FileBean fileBean = openFiles.get(pos);
                new MaterialAlertDialogBuilder(requireActivity()).setTitle(requireActivity().getString(2131821025) + " " + fileBean.name).setPositiveButton(android.R.string.ok, (dialog, which) -> removeTab(fileBean, dialog, which)).setNegativeButton(android.R.string.cancel, null).show();
                return true;
            }

            // Saves first so edits to the current file are kept. When the closed tab is current,
            // index 1 is chosen if it is the first tab and index 0 otherwise. With tabs A, B, C,
            // closing A moves to B and closing C moves to A.
            private void removeTab(FileBean fileBean, DialogInterface dialog, int which) {
                saveContent();
                if (currentBean == fileBean) {
                    // Switch to a tab other than the one being closed
                    int nextIndex = openFiles.get(0) == fileBean && openFiles.size() > 1 ? 1 : 0;
                    currentBean = openFiles.get(nextIndex);
                    // openFile finds currentBean still in openFiles, so it selects that tab rather
                    // than adding one. The closed bean is removed only after this.
                    openFile(new File(currentBean.file));
                }
                openFiles.remove(fileBean);
                refreshTabs();
                ((AppCompatActivity) requireActivity()).getSupportActionBar().setSubtitle(currentBean.name);
            }

            @Override
            public void onClick(View v, int pos) {
                // A tab switches only if its file still exists on disk; otherwise a message is
                // shown.
                File file = new File(openFiles.get(pos).file);
                if (file.exists()) {
                    switchTab(pos);
                } else {
                    ToastUtil.showMessage(requireActivity(), 2131820812);
                }
            }
        });
        indicator.getPageChangeListener().onPageSelected(openFiles.indexOf(currentBean));
    }

    @Keep
    public LuaDexLoader getLuaDexLoader() {
        // luaSupport is null when onCreate skipped creating it (direct mode or debug mode).
        return luaSupport.getLuaDexLoader();
    }

    @Keep
    public LuaRunner getLuaSupport() {
        return luaSupport;
    }

    @Override
    public ViewPager getViewPager() {
        // No ViewPager backs this editor, and handleKeyEvent below consumes no keys.
        return null;
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        // Restores the text that onSaveInstanceState stored under data_key. editor is set by
        // onViewCreated, which runs earlier.
        if ((bundle != null) && (editor != null) && bundle.containsKey("data_key")) {
            editor.setText(bundle.getString("data_key"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the default true, because the arguments are read only further down.
        if (useViewModel) {
            fileViewModel = new ViewModelProvider(requireActivity()).get(EditorViewModel.class);
        }

        cursorCache = new EditorCursorCache(requireActivity());


        // Keeps this instance, including openFiles and currentFile, across configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            String filePath = getArguments().getString("content");

            if (filePath != null) {
                File file = new File(filePath);
                // A path that does not exist leaves currentFile null.
                if (file.exists()) {
                    currentFile = file;
                }
            }

            useViewModel = getArguments().getBoolean("", true);
            debugMode = getArguments().getBoolean("lua_debug_mode", false);
        }

        // The runner comes from the activity when it is a LuaSupportProvider. Otherwise a new one
        // is created and initialized before the script load.
        if (useViewModel && !debugMode) {
            if (requireActivity() instanceof LuaSupportProvider) {
                luaSupport = ((LuaSupportProvider) requireActivity()).getLuaSupport();
            }

            if (luaSupport == null) {
                luaSupport = new LuaRunner((AppCompatActivity) requireActivity());
                luaSupport.initialize();
            }
            luaSupport.loadScript("", new Object[0]);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(2131558405, menu);

        // In direct or debug mode only four items stay visible, including undo and redo. The
        // structure-list entry, which needs luaSupport, is also removed from the kept submenu.
        if (!useViewModel || debugMode) {
            for (int index = 0; index < menu.size(); ++index) {
                MenuItem menuItem = menu.getItem(index);
                if (menuItem.getItemId() != R.id.month_title && menuItem.getItemId() != R.id.aligned && menuItem.getItemId() != R.id.mtrl_calendar_text_input_frame && menuItem.getItemId() != R.id.mtrl_calendar_main_pane) {
                    menuItem.setVisible(false);
                } else if (menuItem.getItemId() == R.id.month_title) {
                    menuItem.getSubMenu().removeItem(R.id.month_navigation_next);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // onViewCreated and initSuggestions look up the editor and the suggestion bar inside this
        // layout.
        return layoutInflater.inflate(androidx.legacy.v4.R.layout.notification_template_big_media_narrow_custom, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        // saveContent runs in onPause, onStop, onDestroyView, onDestroy and onDetach, and each
        // call writes the current text to currentFile.
        saveContent();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        saveContent();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.d("", "onDetach save");
        saveContent();
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        // Dispatches on the item id. Every branch then falls through to the superclass call.
        if (menuItem.getItemId() == R.id.activity_chooser_view_content) {
            Bundle bundle = new Bundle();
            // The history entry name is derived from the current file's absolute path, so
            // currentFile must be set.
            bundle.putString("local_history_name_key", DataUtil.getHistoryName(currentFile.getAbsolutePath()));
            GeneralActivity.startWithArguments(requireActivity(), 7, bundle);
        } else if (menuItem.getItemId() == androidx.core.R.id.blocking) {
            // Saves first so the host runs the file with the latest text, using the current tab's
            // path.
            saveContent();
            if (getEditorHost() != null)
                getEditorHost().runFile(currentBean.file);
        } else if (menuItem.getItemId() == R.id.mtrl_calendar_text_input_frame) {
            getEditor().undo();
        } else if (menuItem.getItemId() == R.id.beginning) {
            showReplaceDialog();
        } else if (menuItem.getItemId() == R.id.mtrl_calendar_main_pane) {
            getEditor().redo();
        } else if (menuItem.getItemId() == R.id.month_navigation_fragment_toggle) {
            getEditor().format();
        } else if (menuItem.getItemId() == R.id.month_navigation_previous) {
            // loadstring returns a function on success and nil plus a message on failure. Only the
            // second value is returned, so null means the text compiled and anything else is the
            // compile error.
            Object content = luaSupport.evalString("src=... _,data = loadstring(src:toString()) return data", new Object[]{getEditor().getText()});
            if (content == null) {
                ToastUtil.showMessage(requireActivity(), 2131820938);
            } else {
                ToastUtil.showLongText(requireActivity(), String.valueOf(content));
            }
        } else if (menuItem.getItemId() == R.id.motion_base) {
            // Saves first because fiximport receives a path and reads the file, not the editor.
            saveContent();
            EditorDialog editorAlertDialog = new EditorDialog(requireActivity());
            ProgressBar progressBar = new ProgressBar(requireActivity());
            editorAlertDialog.setView(progressBar);

            int defaultPadding = requireActivity().getResources().getDimensionPixelOffset(2131165597);
            // The cast requires setView to have placed the spinner in a LinearLayout. With an
            // offset of 16 px the top margin is 16 and the bottom margin 48.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.bottomMargin = defaultPadding * 3;
            params.topMargin = defaultPadding;

            editorAlertDialog.show();
            new Thread(() -> startFixImports(editorAlertDialog, progressBar)).start();
        } else if (menuItem.getItemId() == R.id.mtrl_calendar_months) {
            editor.search();
        } else if (menuItem.getItemId() == R.id.month_navigation_next) {
            // Expects an ArrayList holding the labels at index 0 and their text offsets at index
            // 1, with matching indices. Any other result does nothing.
            Object results = getLuaSupport().runFunction("getStructureList", new Object[]{getEditor().getText().toString()});
            if (results instanceof ArrayList) {
                ArrayList<?> resultList = (ArrayList<?>) results;
                ArrayList<String> suggestions = (ArrayList<String>) resultList.get(0);
                ArrayList<?> positions = (ArrayList<?>) resultList.get(1);

                EditorDialog editorAlertDialog = new EditorDialog(requireActivity());
                editorAlertDialog.setHeaderText(2131820677);
                editorAlertDialog.setItems(suggestions);
                editorAlertDialog.setOnItemClickListener((adapter, view, position) -> jumpToStructureItem(positions, editorAlertDialog, adapter, view, position));
                editorAlertDialog.hideButtons();
                editorAlertDialog.show();
            }
        } else if (menuItem.getItemId() == R.id.mtrl_calendar_day_selector_frame) {
            getEditor().gotoLine();
        } else if (menuItem.getItemId() == R.id.textStart) {
            showFileChooser();
        } else if (menuItem.getItemId() == R.id.all) {
            GeneralActivity.start(requireActivity(), 9);
        } else if (menuItem.getItemId() == R.id.mtrl_calendar_days_of_week) {
            File luaDoc = WorkspaceDirs.getRootDir(requireActivity());
            ToolLauncher.launch(requireActivity(), luaDoc.getAbsolutePath(), "luadoc");
        } else if (menuItem.getItemId() == R.id.spline) {
            ToolLauncher.launch(requireActivity(), WorkspaceDirs.getRootDir(requireActivity()).getAbsolutePath(), "logcat");
        } else if (menuItem.getItemId() == R.id.smallLabel) {
            if (currentFile.getAbsolutePath().endsWith("")) {
                GeneralActivity.startWithArguments(requireContext(), 8, ConfigPathResolver.createArguments(currentFile.getAbsolutePath()));
            } else {
                ToastUtil.showMessage(requireContext(), 2131820811);
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        saveContent();
        super.onPause();
    }

    /**
     * Scans logged errors of type 1 for "attempt to index a nil value (global 'X')" and offers the
     * registry's classes matching X as imports. For example, global 'Toast' yields the group
     * Toast.
     */
    @Override
    public void onResume() {
        super.onResume();
        ArrayList<ErrorLogManager.ErrorLogEntry> errorLogEntries = ErrorLogManager.getInstance().getErrors();
        if (!errorLogEntries.isEmpty()) {
            List<String> suggestions = new ArrayList<>();
            for (ErrorLogManager.ErrorLogEntry entry : errorLogEntries) {
                if (entry.type == 1 && new Regex("attempt to index a nil value \\(global '(.*)'\\)").containsMatchIn(entry.message.toString())) {
                    Matcher matcher = Pattern.compile("attempt to index a nil value \\(global '(.*)'\\)").matcher(entry.message.toString());
                    while (matcher.find()) {
                        try {
                            String className = matcher.group(1).trim();
                            if (!ClassRegistry.getInstance().findClasses(className).isEmpty()) {
                                suggestions.addAll(ClassRegistry.getInstance().findClasses(className));
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
            if (!suggestions.isEmpty()) {
                EditorDialog editorAlertDialog = new EditorDialog(requireActivity());
                editorAlertDialog.setTitle(2131821049);
                showSuggestionDialog(editorAlertDialog, suggestions.toArray(new String[]{}));
            }
            // The log is cleared whenever it had entries, so each error is offered only once.
            ErrorLogManager.getInstance().clear();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only non-empty text is stored, and both restore paths check containsKey first.
        if (editor != null && !TextUtils.isEmpty(editor.getText().toString())) {
            bundle.putString("data_key", editor.getText().toString());
        }
    }

    @Override
    public void onStop() {
        // Open tabs are published only when there are more than one, matching onViewCreated, which
        // reads back only lists larger than one.
        if (fileViewModel != null && getEditorHost() != null && openFiles.size() > 1) {
            fileViewModel.getOpenFiles().setValue(openFiles);
            fileViewModel.setCurrentPath(currentBean.file);
        }
        Log.d("", "onStop save");
        saveContent();
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);

        if (useViewModel) {
            contentViewModel = new ViewModelProvider(this).get(ContentViewModel.class);
        }

        editor = view.findViewById(R.id.mtrl_calendar_year_selector_frame);
        // The Lua language is set in every case except direct mode without debug.
        if (useViewModel && !debugMode) {
            editor.setLanguage(EditorLanguages.getLuaLanguage());
        } else if (debugMode) {
            editor.setLanguage(EditorLanguages.getLuaLanguage());
        }
        if (getEditorHost() != null) {
            editor.applySettings(getEditorHost().getEditorSettings());
        }

        // initSuggestions needs requireView and the fileViewModel set in onCreate.
        initSuggestions();
        if (bundle != null && bundle.containsKey("data_key")) {
            editor.setText(bundle.getString("data_key"));
        }
        if (useViewModel) {

            // Tabs published by an earlier instance in onStop are taken over, but only when there
            // is more than one.
            List<FileBean> files = fileViewModel.getOpenFiles().getValue();
            if (files != null && files.size() > 1) {
                openFiles = files;
            }

            // Every content value set by openFile or saveContent is passed to updateEditorText
            // while the view is alive.
            contentViewModel.getContent().observe(getViewLifecycleOwner(), content -> updateEditorText(content));
        } else {
            if (currentFile != null) {
                openFile(currentFile);
            }
        }
        // On each new selection, names added for the previous selection are removed, and registry
        // classes matching the selected text are put at the front of the bar. Clearing the
        // selection removes them again.
        editor.addSelectionListener(new EditorSelectionListener() {
            private List<String> pending;

            @Override
            public void onSelectionChanged(boolean isSelected, int start, int end) {
                if (isSelected) {
                    String selection = editor.getText().toString().substring(start, end);
                    if (pending != null) pending.forEach(suggestions::remove);
                    pending = ClassRegistry.getInstance().findClasses(selection);
                    if (!pending.isEmpty()) {
                        suggestions.addAll(0, pending);
                        suggestionView.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    if (pending != null) {
                        if (!pending.isEmpty()) {
                            for (String className : pending) {
                                suggestions.remove(className);
                            }
                        }
                    }
                    suggestionView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Open file.
     *
     * @param file the file
     */
    public void openFile(File file) {
        // The previous file is saved only when switching to a different file. currentFile is
        // assigned before reading, so after a read failure it refers to the file that could not be
        // read.
        if (currentFile != null) {
            if (!file.equals(currentFile)) {
                saveContent();
            }
        }
        currentFile = file;
        try {
            String content = FileUtils.readFileToString(file, Charset.defaultCharset());
            if (useViewModel) {
                // setValue notifies the active observer at once, so the editor already holds the
                // text when the cached cursor is applied. A cached value of -1 means no cursor was
                // stored.
                contentViewModel.getContent().setValue(content);
                int index = cursorCache.getCursor(currentFile.getAbsolutePath());
                if (index != -1) {
                    editor.setSelection(index);
                }
            } else {
                editor.setText(content);
            }

            // Tabs and the action bar subtitle are updated only when a host is attached.
            if (getEditorHost() != null) {
                openFileTab(currentFile);
                if (currentBean != null)
                    ((AppCompatActivity) requireActivity()).getSupportActionBar().setSubtitle(currentBean.name);
            }
        } catch (IOException e) {
            Log.d("", e.toString());
            e.printStackTrace();
            ToastUtil.showMessage(requireActivity(), 2131820812);
        }
    }

    /**
     * Builds the horizontal suggestion bar from SuggestionSource's defaults and sends taps to
     * onSuggestionClicked. It then builds one submenu per example category, in the map's insertion
     * order. examplesLabel reaches the adapter only when at least one category exists.
     */
    @SuppressLint("RestrictedApi")
    private void initSuggestions() {

        String examplesLabel = requireActivity().getString(2131821013);

        suggestionView = requireView().findViewById(2131296734);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        suggestionView.setLayoutManager(layoutManager);
        suggestions = DataUtil.toList(SuggestionSource.getDefaultSuggestions());
        com.chad.library.a.a.b_2<?, ?> suggestionAdapter = new SuggestionAdapter(R.layout.web_error_page, suggestions);
        suggestionView.setAdapter(suggestionAdapter);
        suggestionAdapter.V((adapter, view, position) -> onSuggestionClicked(examplesLabel, adapter, view, position));


        if (fileViewModel != null && fileViewModel.getProject() != null && fileViewModel.getProject().getValue() != null) {
            ProjectInfo projectInfo = fileViewModel.getProject().getValue();
            LinkedHashMap<String, List<ModuleConfigBean.ExampleListBean>> result = ClassSuggestionFinder.loadExamples(requireActivity(), projectInfo.getConfig().getModules());
            if (result.size() > 0) {
                menuBuilder = new MenuBuilder(requireActivity());
                for (Map.Entry<String, List<ModuleConfigBean.ExampleListBean>> categorizedItems : result.entrySet()) {
                    String category = categorizedItems.getKey();
                    List<ModuleConfigBean.ExampleListBean> items = categorizedItems.getValue();
                    SubMenu subMenu = menuBuilder.addSubMenu(category);
                    for (ModuleConfigBean.ExampleListBean example : items) {
                        subMenu.add(example.name).setOnMenuItemClickListener(menuItem -> onExampleSelected(example, menuItem));
                    }
                }
                suggestionAdapter.e(0, examplesLabel);
            }
        }
    }

    /**
     * Switches to the first tab when the current tab's file is gone. openFiles must not be empty
     * here.
     */
    private void reopenIfMissing() {
        File file = new File(currentBean.file);
        if (!file.exists()) {
            switchTab(0);
        }
    }

    /**
     * In view-model mode, stores the cursor per path and pushes the text to contentViewModel. It
     * also saves to CodeCacheStore when the code_auto_cache preference (default false) is on;
     * try-with-resources closes the store.
     */
    private void saveContent() {
        if (useViewModel && currentFile != null) {
            cursorCache.saveCursor(currentFile.getAbsolutePath(), editor.getSelectionStart());
            contentViewModel.getContent().setValue(editor.getText().toString());

            boolean needCache = currentFile.getAbsolutePath().endsWith("") || currentFile.getAbsolutePath().endsWith("");
            boolean enableCache = PreferenceManager.getDefaultSharedPreferences(requireActivity()).getBoolean("code_auto_cache", false);
            if (needCache && enableCache) {
                try (CodeCacheStore codeCache = new CodeCacheStore()) {
                    if (codeCache.isCacheable(currentFile)) {
                        codeCache.save(currentFile, editor.getText().toString());
                    }
                }
            }
        }
        // The file write runs in both modes. An IOException is shown as a toast, and the method
        // does not rethrow.
        try {
            if (currentFile != null)
                FileUtils.writeStringToFile(currentFile, editor.getText().toString());
        } catch (IOException e) {
            ToastUtil.show(requireContext(), e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread. A String[] result is shown on the main thread; any other result
     * just closes the dialog there.
     */
    private void runFixImports(EditorDialog editorAlertDialog, ProgressBar progressBar) {
        Object suggestions = luaSupport.runFunction("fiximport", new Object[]{currentFile.getAbsolutePath(), getClassList()});
        if (suggestions instanceof String[]) {
            requireActivity().runOnUiThread(() -> showFixResult(suggestions, editorAlertDialog, progressBar));
        } else {
            requireActivity().runOnUiThread(editorAlertDialog::dismiss);
        }
    }

    /**
     * An empty result closes the dialog with a message. Otherwise the spinner is hidden and the
     * same dialog becomes the import checklist.
     */
    private void showFixResult(Object suggestions, EditorDialog editorAlertDialog, ProgressBar progressBar) {
        String[] result = (String[]) suggestions;
        if (result.length == 0) {
            editorAlertDialog.dismiss();
            ToastUtil.showMessage(requireActivity(), 2131820808);
        } else {
            progressBar.setVisibility(View.GONE);
            editorAlertDialog.setHeaderText(2131821016);
            showSuggestionDialog(editorAlertDialog, result);
        }
    }

    private void jumpToStructureItem(ArrayList<?> positions, EditorDialog editorAlertDialog, com.chad.library.a.a.b_2<?, ?> adapter, View view, int i) {

        // Each entry is converted through its string form, so any value that prints as an integer
        // works.
        int position = Integer.parseInt(String.valueOf(positions.get(i)));
        getEditor().setSelection(position);
        editorAlertDialog.dismiss();
    }

    /**
     * currentBean is set before openFile, so openFileTab finds the existing entry instead of
     * adding a new one.
     */
    private void switchTab(int newIndex) {
        currentBean = openFiles.get(newIndex);
        openFile(new File(currentBean.file));
    }

    private void showSoftInput(AlertDialogHelper builder, EditText etText) {
        WindowUtil.showSoftInput(requireContext(), builder.getWindow(), etText);
    }

    private void bindFileListCallbacks(FileBrowserDialog dialog) {
        dialog.getFileAdapter().setOnFileClickListener((adapter, view, item, position) -> onFileItemClicked(dialog, adapter, view, item, position));
    }

    /**
     * Applies String.replaceAll, so $1 in the replacement refers to group 1. For example, pattern
     * (\w+)= with replacement "$1 =" turns a=1 into a =1. The old cursor end offset is restored
     * after the text changes.
     */
    private void replaceAll(EditText patternInput, TextInputEditText replaceValue, AlertDialogHelper builder, View view) {
        String regex = patternInput.getText().toString();
        String replacement = replaceValue.getText().toString();
        String editorText = getEditor().getText().toString();
        try {
            String replaced = editorText.replaceAll(regex, replacement);
            int selection = getEditor().getSelectionEnd();
            getEditor().setText(replaced);
            getEditor().setSelection(selection);
            builder.dismiss();
            ToastUtil.showMessage(requireActivity(), 2131820819);
        } catch (Exception e) {
            // An invalid pattern shows its exception on the TextInputLayout two parents above the
            // input, and the dialog stays open.
            final TextInputLayout textInputLayout = (TextInputLayout) patternInput.getParent().getParent();
            textInputLayout.setError(e.toString());
        }
    }

    private void showReplaceDialog() {
        final AlertDialogHelper builder = new AlertDialogHelper(requireActivity());
        builder.setHeaderIcon(androidx.core.R.drawable.notification_bg_low_pressed);
        builder.setTitle(2131820949);
        builder.setContentLayout(R.layout.mtrl_calendar_month_labeled);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);

        builder.show();

        final EditText patternInput = (EditText) builder.findViewById(R.id.mtrl_picker_text_input_date);
        final TextInputEditText replaceValue = (TextInputEditText) builder.findViewById(R.id.mtrl_calendar_selection_frame);
        // The positive button is looked up after show() and its listener replaces the null one.
        // The dialog therefore closes only when replaceAll succeeds and dismisses it.
        builder.getPositiveButton().setOnClickListener(view -> replaceAll(patternInput, replaceValue, builder, view));
        // Posted so the keyboard is requested once the input is attached and laid out.
        patternInput.post(() -> {
            showSoftInput(builder, patternInput);
        });
    }
}
