package net.elrenix.editor.bean;

/** A file open in a tab: its path and the tab's name. */
public class FileBean {
    public String file;
    public String name;
}
