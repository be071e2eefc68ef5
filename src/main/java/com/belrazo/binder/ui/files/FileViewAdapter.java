package com.belrazo.binder.ui.files;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * What a file viewer shows of a file's pages: here, the annotations drawn on each page.
 */
public class FileViewAdapter {

    /** The annotations of the page, in the order they were drawn; empty when it has none. */
    public List<Page2> getAnnotations(Page page) {
        List<Page2> annotations = new ArrayList<>();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setObjectId(page.getObjectId());
        req.setItemId(page.getId());
        req.addDataItem("property", "annotations");
        JsonResponse response = SdkFactory.getClient().sendRequest(req, null);
        if (!response.isSuccess() || response.getData() == null) return annotations;
        for (JsonResponseData item : response.getData().getList("annotations")) {
            Page2 annotation = new Page2();
            annotation.setObjectId(page.getObjectId());
            annotation.setId(item.getString("id"));
            annotations.add(annotation);
        }
        return annotations;
    }
}
