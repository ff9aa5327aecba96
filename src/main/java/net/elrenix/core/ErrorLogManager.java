package net.elrenix.core;

import java.util.ArrayList;

/** The errors of the app's scripts, kept until a screen has dealt with them. */
public class ErrorLogManager {

    /** Type of an error raised by a Lua script. */
    public static final int TYPE_LUA = 1;

    private static final ErrorLogManager INSTANCE = new ErrorLogManager();

    private final ArrayList<ErrorLogEntry> errors = new ArrayList<>();

    public static ErrorLogManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addError(int type, String message) {
        errors.add(new ErrorLogEntry(type, message));
    }

    public synchronized ArrayList<ErrorLogEntry> getErrors() {
        return new ArrayList<>(errors);
    }

    public synchronized void clear() {
        errors.clear();
    }

    public static class ErrorLogEntry {
        public final int type;
        public final String message;

        ErrorLogEntry(int type, String message) {
            this.type = type;
            this.message = message;
        }
    }
}
