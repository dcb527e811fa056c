/*
 * A node in the storage tree built by a disk scan, such as a volume, the downloads folder, a file
 * or an app cache, with a name, path, optional File, byte size, category and visibility flag.
 */
package com.renmeno.devicerepair;

import java.io.File;
import java.util.ArrayList;

public final class StorageNode
{
    final TestDisk disk;
    public String name;
    public String path;
    public File file;
    public long size;
    public ArrayList<StorageNode> children;
    public StorageNode parent;
    public int category;
    public boolean visible;
    
    public StorageNode(final TestDisk disk) {
        super();
        this.disk = disk;
        this.visible = true;
    }
    
    /**
     * The child list is created on first use, so a leaf's children stays null. The child's parent
     * is set before adding; duplicates are not checked, and the child's size is not added to this
     * node.
     */
    public final void addChild(final StorageNode storageNode) {
        if (this.children == null) {
            this.children = new ArrayList<StorageNode>();
        }
        storageNode.parent = this;
        this.children.add(storageNode);
    }
}
