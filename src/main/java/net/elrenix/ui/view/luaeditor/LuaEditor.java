/*
 * Turns an EditText into a Lua code editor, with one text watcher driving most of the work. Before
 * a change the watcher saves the text about to be replaced; on the change it records an undo
 * entry, unless an undo or redo is being applied. After the change it recolours keywords, strings
 * and comments and refreshes the completion popup. Undo and redo move entries between two stacks
 * and apply them with the restoring flag set, so replaying an edit never records itself. Search
 * and go to line ask for input in a small dialog, and format rewrites the whole text.
 */
package net.elrenix.ui.view.luaeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.elrenix.core.R;
import net.elrenix.ui.view.luaeditor.editor.view.listener.EditorSelectionListener;
import net.elrenix.ui.view.luaeditor.myopicmobile.textwarrior.common.EditorLanguages;
import net.elrenix.util.ToastUtil;

/** The code editor: highlighting, undo and redo, completion, search, go to line and formatting. */
public class LuaEditor extends AppCompatEditText {

    /**
     * Candidates for colouring: an identifier found in the text is coloured only when the language
     * reports it as a keyword.
     */
    private static final Pattern WORD = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    /**
     * Matches a -- comment up to the end of its line, or a single-line string in double or single
     * quotes with backslash escapes. It is used both for colouring and for blanking text before
     * blocks are counted.
     */
    private static final Pattern STRING_OR_COMMENT = Pattern.compile("--[^\\n]*|\"(\\\\.|[^\"\\\\\\n])*\"|'(\\\\.|[^'\\\\\\n])*'");
    /**
     * else appears here and in CLOSES, so on its own line it adds one level and removes one,
     * leaving the depth unchanged.
     */
    private static final Pattern OPENS = Pattern.compile("\\b(function|then|do|repeat|else)\\b|[{(]");
    private static final Pattern CLOSES = Pattern.compile("\\b(end|until|elseif|else)\\b|[})]");
    /**
     * Same closers as CLOSES, but format applies them with lookingAt, so only a line that starts
     * with one is drawn a level out.
     */
    private static final Pattern LEADING_CLOSE = Pattern.compile("(end|until|elseif|else)\\b|[})]");

    private final List<EditorSelectionListener> selectionListeners = new ArrayList<>();
    /**
     * Newest entry on top. undo pops an entry from undoEdits and pushes it onto redoEdits, and
     * redo does the reverse, so an entry moves between the stacks unchanged.
     */
    private final Deque<String[]> undoEdits = new ArrayDeque<>();
    private final Deque<String[]> redoEdits = new ArrayDeque<>();
    private EditorLanguages language;
    private ListPopupWindow completion;
    /**
     * Set while move applies an edit, so the watcher neither records the edit nor opens
     * completion.
     */
    private boolean restoring;
    /**
     * Filled by beforeTextChanged and read by onTextChanged for the same change.
     */
    private String replaced;

    /**
     * A span type of its own, so highlight can find and remove only its colours and leave other
     * spans alone.
     */
    private static class Highlight extends ForegroundColorSpan {
        Highlight(int color) {
            super(color);
        }
    }

    public LuaEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saved here because by the time onTextChanged runs, the old text is gone.
                replaced = s.subSequence(start, start + count).toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!restoring) {
                    // an edit: where, the text it replaced, the text it put there
                    undoEdits.push(new String[]{String.valueOf(start), replaced, s.subSequence(start, start + count).toString()});
                    // Any new edit clears the redo stack, so redo only replays edits that were
                    // just undone.
                    redoEdits.clear();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, undo and redo included, and recolours the whole text.
                highlight(s);
                if (!restoring && hasFocus()) {
                    setCompletionVisible(true);
                }
            }
        });
    }

    public void setLanguage(EditorLanguages language) {
        this.language = language;
        highlight(getText());
    }

    public void applySettings(SharedPreferences settings) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getInt("editor_text_size", 14));
    }

    public void addSelectionListener(EditorSelectionListener listener) {
        selectionListeners.add(listener);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // the constructor already reports a selection, before the fields exist
        if (selectionListeners != null) {
            for (EditorSelectionListener listener : selectionListeners) {
                // Listeners get the ends in order even for a backward selection: selStart 9 and
                // selEnd 4 give true, 4, 9.
                listener.onSelectionChanged(selStart != selEnd, Math.min(selStart, selEnd), Math.max(selStart, selEnd));
            }
        }
    }

    /** Replaces the selection, or inserts at the cursor. */
    public void insertText(String text) {
        // The ends are ordered because a backward selection has its start after its end. With no
        // selection both ends are the cursor, so the text is simply inserted.
        getText().replace(Math.min(getSelectionStart(), getSelectionEnd()), Math.max(getSelectionStart(), getSelectionEnd()), text);
    }

    /** Inserts at the position; a negative one means the end of the first line. */
    public void insertAt(int position, String text) {
        if (position < 0) {
            // For "a = 1\nb" the first newline is at index 5, so the text goes in at 5. With no
            // newline it goes at the end.
            position = getText().toString().indexOf('\n');
            position = position < 0 ? getText().length() : position;
        }
        getText().insert(position, text);
    }

    public void undo() {
        // Removes the inserted text (index 2) and puts back the replaced text (index 1).
        move(undoEdits, redoEdits, 2, 1);
    }

    public void redo() {
        move(redoEdits, undoEdits, 1, 2);
    }

    /** Takes the last edit off one history, puts text `to` of it back in place of text `from`, and keeps it in the other. */
    private void move(Deque<String[]> source, Deque<String[]> target, int from, int to) {
        if (source.isEmpty()) {
            return;
        }
        String[] edit = source.pop();
        int start = Integer.parseInt(edit[0]);
        // restoring is true only across this replace, so the watcher skips recording but still
        // recolours.
        restoring = true;
        getText().replace(start, start + edit[from].length(), edit[to]);
        restoring = false;
        target.push(edit);
        // The cursor goes to the end of the text put back. Undoing "abc" typed over "x" at 10
        // leaves the cursor at 11.
        setSelection(start + edit[to].length());
    }

    /** Re-indents the Lua blocks, two spaces a level. */
    public void format() {
        StringBuilder out = new StringBuilder();
        int level = 0;
        // The -1 limit keeps trailing empty lines, so a final newline survives. The extra newline
        // added after the last line is cut off below.
        for (String line : getText().toString().split("\n", -1)) {
            String text = line.trim();
            // Strings and comments are blanked before counting, so an end inside quotes or after
            // -- does not change the depth.
            String code = STRING_OR_COMMENT.matcher(text).replaceAll("");
            // At level 1, a line "end" gets no indent, and the level then drops to 0.
            int indent = Math.max(0, level - (LEADING_CLOSE.matcher(code).lookingAt() ? 1 : 0));
            // A line that is empty after trimming gets no indentation.
            for (int i = 0; i < indent && !text.isEmpty(); i++) {
                out.append("  ");
            }
            out.append(text).append('\n');
            // "if a then" adds 1; "else" and "elseif b then" add 0; "end" subtracts 1. Extra
            // closers cannot push the level below 0.
            level = Math.max(0, level + count(OPENS, code) - count(CLOSES, code));
        }
        // The old cursor offset is clamped to the new length, because the text's length changes
        // when spaces are added or removed.
        int cursor = getSelectionStart();
        setText(out.substring(0, out.length() - 1));
        setSelection(Math.min(cursor, getText().length()));
    }

    private static int count(Pattern pattern, String text) {
        int n = 0;
        // Counts non-overlapping matches; the loop body is empty.
        for (Matcher m = pattern.matcher(text); m.find(); n++) ;
        return n;
    }

    /** Asks for a text and selects its next match, from the cursor on and then from the top. */
    public void search() {
        ask(R.string.editor_search, InputType.TYPE_CLASS_TEXT, query -> {
            String text = getText().toString();
            // Starts at the selection's end, so repeating a search moves past the current match,
            // and then wraps to the top. An empty query is reported as not found.
            int index = text.indexOf(query, getSelectionEnd());
            if (index < 0) {
                index = text.indexOf(query);
            }
            if (index < 0 || query.isEmpty()) {
                ToastUtil.showText(getContext(), getContext().getString(R.string.editor_not_found, query));
            } else {
                setSelection(index, index + query.length());
            }
        });
    }

    /** Asks for a line number and moves the cursor to the start of that line. */
    public void gotoLine() {
        ask(R.string.editor_go_to_line, InputType.TYPE_CLASS_NUMBER, number -> {
            String text = getText().toString();
            int offset = 0;
            for (int line = 1; line < Integer.parseInt("0" + number) && text.indexOf('\n', offset) >= 0; line++) {
                offset = text.indexOf('\n', offset) + 1;
            }
            setSelection(offset);
            requestFocus();
        });
    }

    private void ask(int title, int inputType, Consumer<String> answer) {
        EditText input = new EditText(getContext());
        input.setInputType(inputType);
        // The answer runs only on OK, with the raw text, which may be empty. Cancel does nothing.
        new MaterialAlertDialogBuilder(getContext()).setTitle(title).setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> answer.accept(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Shows the language's words that complete the word at the cursor, or hides them. */
    public void setCompletionVisible(boolean visible) {
        String prefix = wordBeforeCursor();
        List<String> words = new ArrayList<>();
        // Without a language there are no words, so the popup is hidden.
        for (String word : language == null ? new String[0] : language.getWords()) {
            // An empty prefix offers nothing, and a word typed in full is left out: with the
            // prefix "fun", "function" is offered but "fun" is not.
            if (!prefix.isEmpty() && word.startsWith(prefix) && !word.equals(prefix)) {
                words.add(word);
            }
        }
        // The popup is also hidden when the view has no window token, since it cannot be anchored
        // then.
        if (!visible || words.isEmpty() || getWindowToken() == null) {
            if (completion != null) {
                completion.dismiss();
            }
            return;
        }
        // The popup is made once and reused; only its adapter changes.
        if (completion == null) {
            completion = new ListPopupWindow(getContext());
            completion.setAnchorView(this);
            completion.setOnItemClickListener((parent, view, position, id) -> {
                int end = getSelectionStart();
                // The partial word is read again at click time and replaced: with "fu" typed,
                // picking "function" replaces those two letters.
                getText().replace(end - wordBeforeCursor().length(), end, (String) parent.getItemAtPosition(position));
                completion.dismiss();
            });
        }
        completion.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, words));
        completion.show();
    }

    private String wordBeforeCursor() {
        // getSelectionStart returns -1 when there is no selection, so it is raised to 0.
        int end = Math.max(getSelectionStart(), 0);
        int start = end;
        // Walks back over letters, digits and underscores. isLetterOrDigit also accepts non-ASCII
        // letters.
        while (start > 0 && (Character.isLetterOrDigit(getText().charAt(start - 1)) || getText().charAt(start - 1) == '_')) {
            start--;
        }
        return getText().subSequence(start, end).toString();
    }

    private void highlight(Editable text) {
        if (language == null || text == null) {
            return;
        }
        // Old colours are removed first so spans do not pile up with each change.
        for (Highlight span : text.getSpans(0, text.length(), Highlight.class)) {
            text.removeSpan(span);
        }
        for (Matcher m = WORD.matcher(text); m.find(); ) {
            if (language.isKeyword(m.group())) {
                text.setSpan(new Highlight(ContextCompat.getColor(getContext(), R.color.g_blue)), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Both passes run over the whole text, so a keyword inside a string or comment carries
        // both spans.
        for (Matcher m = STRING_OR_COMMENT.matcher(text); m.find(); ) {
            text.setSpan(new Highlight(ContextCompat.getColor(getContext(), R.color.g_pink)), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
