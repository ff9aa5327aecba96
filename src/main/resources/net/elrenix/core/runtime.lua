-- Loaded by LuaRunner.initialize(): what the app's scripts and the editor's generated code use.
loadstring = load
luajava = { bindClass = java.import }

-- import "pkg.Class" binds the class to its simple name.
function import(name)
  local class = java.import(name)
  _G[name:match("[%w_$]+$")] = class
  return class
end

local ArrayList, Long, String = java.import "java.util.ArrayList", java.import "java.lang.Long", java.import "java.lang.String"

-- The names of the functions the source defines, and their character offsets.
function getStructureList(src)
  local names, offsets = java.new(ArrayList), java.new(ArrayList)
  for pos, name in src:gmatch("()function%s+([%w_.:]+)") do
    names:add(name)
    offsets:add(java.new(Long, utf8.len(src, 1, pos - 1) or pos - 1))
  end
  local result = java.new(ArrayList)
  result:add(names)
  result:add(offsets)
  return result
end

-- The full names of the given classes whose simple names the file uses and doesn't import yet.
function fiximport(path, classes)
  local file = io.open(path)
  local src = file and file:read("a") or ""
  if file then file:close() end
  local imported = {}
  for name in src:gmatch("import%s*%(?%s*[\"']([%w_.$]+)[\"']") do
    imported[name] = true
  end
  local found = java.new(ArrayList)
  for i = 0, classes:size() - 1 do
    local class = classes:get(i)
    local name = class:getName()
    if not imported[name] and src:find("%f[%w_]" .. class:getSimpleName() .. "%f[^%w_]") then
      found:add(name)
    end
  end
  return found:toArray(java.array(String, 0))
end
