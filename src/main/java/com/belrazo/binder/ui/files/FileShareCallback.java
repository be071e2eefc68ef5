package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.PageElement;

import java.util.List;

/** Presenting content in a live meet: a web page, a whiteboard, and a page's elements. */
public interface FileShareCallback {
    void shareWebContent(String strFileName, String strFilePath);

    void startWhiteBoard(String name);

    List<PageElement> subscribeElements(Page page);
}
