package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.Page2;

import java.util.List;

/**
 * Handed to the file actions so that they can ask the screen that lists files for the pages of a
 * file; null when the screen has none at hand.
 */
public interface FileListCallbacks {
    List<Page2> listFiles(Page page);
}
