package net.elrenix.editor.ui.activity.uiselector;

/** A UI template: its name, its preview image and its folder. */
public class UITemplate {

    private String name;
    private int preViewImageResources;
    private String dir;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPreViewImageResources() {
        return preViewImageResources;
    }

    public void setPreViewImageResources(int preViewImageResources) {
        this.preViewImageResources = preViewImageResources;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }
}
