package net.elrenix.core;

import androidx.appcompat.app.AppCompatActivity;

import com.androlua.LuaDexLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import party.iroiro.luajava.Lua;
import party.iroiro.luajava.LuaException;
import party.iroiro.luajava.lua54.Lua54;

/**
 * The app's Lua 5.4 runtime for one activity. A Lua error is recorded in ErrorLogManager and the
 * call returns null.
 */
public class LuaRunner {

    private final AppCompatActivity activity;
    private final LuaDexLoader luaDexLoader;
    private Lua lua;

    public LuaRunner(AppCompatActivity activity) {
        this.activity = activity;
        this.luaDexLoader = new LuaDexLoader();
    }

    /** Opens the libraries, binds `activity` and loads runtime.lua (import, loadstring, luajava, the editor's helpers). */
    public void initialize() {
        lua = new Lua54();
        lua.openLibraries();
        lua.push(activity, Lua.Conversion.NONE);
        lua.setGlobal("activity");
        try (InputStream in = LuaRunner.class.getResourceAsStream("runtime.lua")) {
            call(new String(in.readAllBytes(), StandardCharsets.UTF_8), "runtime.lua", new Object[0]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public LuaDexLoader getLuaDexLoader() {
        return luaDexLoader;
    }

    /** Runs the script file with args as `...`; a path that names no file runs nothing. */
    public Object loadScript(String path, Object[] args) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            return call(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), "@" + file.getName(), args);
        } catch (IOException e) {
            ErrorLogManager.getInstance().addError(ErrorLogManager.TYPE_LUA, e.toString());
            return null;
        }
    }

    public synchronized Object runFunction(String name, Object[] args) {
        lua.getGlobal(name);
        return invoke(args);
    }

    public Object evalString(String code, Object[] args) {
        return call(code, "eval", args);
    }

    private synchronized Object call(String code, String chunkName, Object[] args) {
        byte[] bytes = code.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length).put(bytes);
        buffer.flip();
        try {
            lua.load(buffer, chunkName);
        } catch (LuaException e) {
            ErrorLogManager.getInstance().addError(ErrorLogManager.TYPE_LUA, e.getMessage());
            return null;
        }
        return invoke(args);
    }

    /** Calls the function on top of the stack; the first result as a Java object. */
    private Object invoke(Object[] args) {
        for (Object arg : args) {
            lua.push(arg, Lua.Conversion.SEMI);
        }
        try {
            lua.pCall(args.length, 1);
            Object result = lua.isInteger(-1) ? lua.toInteger(-1) : lua.toObject(-1);
            lua.pop(1);
            return result;
        } catch (LuaException e) {
            ErrorLogManager.getInstance().addError(ErrorLogManager.TYPE_LUA, e.getMessage());
            lua.setTop(0);
            return null;
        }
    }
}
