package net.elrenix.editor.ui.fragment;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import net.elrenix.core.ui.indicator.IndicatorController;

/** An editor page; its host, when it has one, shows its file tabs and runs its files. */
public abstract class EditorBaseFragment extends Fragment {

    public interface EditorHost {
        void setTabsVisible(boolean visible);

        void setTabsEnabled(boolean enabled);

        SharedPreferences getEditorSettings();

        void runFile(String path);
    }

    /** The activity, when it hosts editor pages. */
    public EditorHost getEditorHost() {
        return getActivity() instanceof EditorHost ? (EditorHost) getActivity() : null;
    }

    public abstract void bindIndicator(IndicatorController indicator, String[] tabNames);

    public abstract ViewPager getViewPager();

    public abstract boolean handleKeyEvent(int keyCode, KeyEvent keyEvent);
}
