/*
 * Lists a folder in a bottom sheet and lets the user walk through it without climbing above the
 * root it was given. onCreateView reads root and dir from the arguments that newInstance built,
 * then show fills the inner FileAdapter. Tapping a folder row calls show again, tapping a file
 * goes to the adapter's OnFileClickListener, and a long tap opens the action menu. The folder
 * being listed lives in the dialog's dir field, which both show and the adapter's bindings read.
 * After a rename or delete, the folder is listed again before the FileBrowserListener is told.
 */
package net.elrenix.file.browser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import hange.litefileloader.FileItem;

import net.elrenix.core.R;

/**
 * A bottom sheet listing a folder: a tap opens a folder or hands a file to the file adapter's
 * listener; a long tap offers open, rename and delete, reported after they are done.
 */
public class FileBrowserDialog extends BottomSheetDialogFragment {

    /**
     * Receives the results of the long-tap actions, each only after the action has run. A rename
     * is reported only when it succeeded.
     */
    public interface FileBrowserListener {
        void onFilesDeleted(List<File> files);

        void onFileRenamed(File source, File target);

        void onFileOpened(File file);
    }

    private final FileAdapter fileAdapter = new FileAdapter();
    private FileBrowserListener listener;
    private File root;
    /**
     * The folder being listed. show replaces it, and FileAdapter compares each row's parent with
     * it to pick out the way-up row.
     */
    private File dir;

    /** Lists currentDir; the user can go up as far as rootPath. */
    public static FileBrowserDialog newInstance(String rootPath, String currentDir) {
        FileBrowserDialog dialog = new FileBrowserDialog();
        Bundle args = new Bundle();
        args.putString("root", rootPath);
        args.putString("dir", currentDir);
        dialog.setArguments(args);
        return dialog;
    }

    public void setFileBrowserListener(FileBrowserListener listener) {
        this.listener = listener;
    }

    public FileAdapter getFileAdapter() {
        return fileAdapter;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws when no arguments were set, so the dialog must be made through
        // newInstance. Both paths are read here, before the first show.
        root = new File(requireArguments().getString("root"));
        dir = new File(requireArguments().getString("dir"));
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(fileAdapter);
        show(dir);
        return list;
    }

    private void show(File folder) {
        dir = folder;
        List<FileItem> items = new ArrayList<>();
        File[] files = folder.listFiles();
        // listFiles returns null when the folder cannot be read or is not a folder, which gives an
        // empty listing here.
        List<File> sorted = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        // Folders come before files, and each group is ordered by String.compareTo, which is
        // case-sensitive: "B" sorts before "a".
        Collections.sort(sorted, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareTo(b.getName()));
        // The way-up row is added only below the root and only when a parent exists, and it goes
        // ahead of the sorted entries.
        if (!folder.equals(root) && folder.getParentFile() != null) {
            items.add(new FileItem(folder.getParentFile()));
        }
        for (File file : sorted) {
            items.add(new FileItem(file));
        }
        // The adapter's private list is swapped whole and then redrawn. The outer class can reach
        // it because FileAdapter is an inner class.
        fileAdapter.items = items;
        fileAdapter.notifyDataSetChanged();
    }

    private void onLongClick(File file) {
        String[] actions = {getString(R.string.file_open), getString(R.string.file_rename), getString(R.string.file_delete)};
        new MaterialAlertDialogBuilder(requireContext()).setTitle(file.getName()).setItems(actions, (d, which) -> {
            if (which == 0) {
                listener.onFileOpened(file);
            } else if (which == 1) {
                EditText name = new EditText(requireContext());
                name.setText(file.getName());
                new MaterialAlertDialogBuilder(requireContext()).setTitle(R.string.file_rename).setView(name)
                        .setPositiveButton(android.R.string.ok, (d2, w) -> {
                            // The typed name is used as given, in the same parent folder. When
                            // renameTo returns false, nothing is refreshed or reported.
                            File target = new File(file.getParentFile(), name.getText().toString());
                            if (file.renameTo(target)) {
                                show(dir);
                                listener.onFileRenamed(file, target);
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
            } else {
                // The folder is listed again before the listener is called, so the listener
                // already sees the folder without the deleted entry.
                delete(file);
                show(dir);
                listener.onFilesDeleted(Collections.singletonList(file));
            }
        }).show();
    }

    /**
     * Depth first: children are removed before their folder, because a folder must be empty to be
     * deleted. listFiles returns null for a plain file, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    public interface OnFileClickListener {
        void onFileClick(RecyclerView.Adapter<?> adapter, View view, FileItem item, int position);
    }

    /** The folder's entries, the way up ("..") first. */
    public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<FileItem> items = new ArrayList<>();
        private OnFileClickListener onFileClickListener;

        public void setOnFileClickListener(OnFileClickListener listener) {
            onFileClickListener = listener;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.web_error_page, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FileItem item = items.get(position);
            File file = item.getFile();
            // A row is the way up when its file is not a child of the listed folder, which is true
            // only of the parent row that show adds. For example, when /a/b is listed, the up
            // row's file is /a, whose parent is / and not /a/b.
            boolean up = !dir.equals(file.getParentFile());
            ((TextView) holder.itemView).setText(up ? ".." : file.isDirectory() ? file.getName() + "/" : file.getName());
            // Folders, the way-up row included, open in place. A file goes to the click listener
            // if one is set, and the tap is ignored otherwise.
            holder.itemView.setOnClickListener(v -> {
                if (file.isDirectory()) {
                    show(file);
                } else if (onFileClickListener != null) {
                    onFileClickListener.onFileClick(this, v, item, holder.getAdapterPosition());
                }
            });
            // A long tap on the way-up row opens no menu and is not consumed. On any other row it
            // opens the action menu and reports the event handled.
            holder.itemView.setOnLongClickListener(v -> {
                if (!up) onLongClick(file);
                return !up;
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
