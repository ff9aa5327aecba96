package net.elrenix.ui.view.luaeditor.editor.view.listener;

public interface EditorSelectionListener {

    /** start and end are the selection's bounds; selected when they differ. */
    void onSelectionChanged(boolean selected, int start, int end);
}
