/*
 * An immutable row of a file list: a type code plus an entity (folder and file rows) or a title
 * (header rows). Placeholders carry neither, so only header rows return a title and only folder
 * and file rows return an entity.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Folder;

/**
 * A row of a file list: a folder or a file of a binder, or a section header or placeholder that
 * holds no entity.
 */
public class FileItem {
    /**
     * Codes 0 to 3 returned by getType, one for each kind of row.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOLDER = 1;
    public static final int TYPE_FILE = 2;
    public static final int TYPE_PLACEHOLDER = 3;

    private final int type;
    private final Entity entity;
    private final String title;

    private FileItem(int type, Entity entity, String title) {
        this.type = type;
        this.entity = entity;
        this.title = title;
    }

    public static FileItem header(String title) {
        return new FileItem(TYPE_HEADER, null, title);
    }

    public static FileItem placeholder() {
        return new FileItem(TYPE_PLACEHOLDER, null, null);
    }

    public static FileItem of(Entity entity) {
        // Any entity that is not a Folder, null included, becomes a file row; for example, a File2
        // gives TYPE_FILE.
        return new FileItem(entity instanceof Folder ? TYPE_FOLDER : TYPE_FILE, entity, null);
    }

    public int getType() {
        return type;
    }

    public Entity getEntity() {
        return entity;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHeader() {
        return type == TYPE_HEADER;
    }

    public boolean isPlaceholder() {
        return type == TYPE_PLACEHOLDER;
    }

    public boolean isFolder() {
        // False for headers, placeholders and file rows alike; only of() with a Folder makes a
        // folder row.
        return type == TYPE_FOLDER;
    }
}
