package net.elrenix.code.lua;

import net.elrenix.core.LuaRunner;

/** An activity that owns a Lua runtime and shares it with its fragments. */
public interface LuaSupportProvider {

    LuaRunner getLuaSupport();
}
