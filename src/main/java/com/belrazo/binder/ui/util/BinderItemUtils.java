package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Page;

import java.util.List;

/**
 * Checks that run across all entities of a binder item, where each entity is either a file or a
 * single page.
 */
public class BinderItemUtils {

    /**
     * check all the pages in this binder item are created by myself, otherwise false
     *
     * @param item the binder item
     * @return all the pages in this binder item are created by myself return true, otherwise false
     */
    public static boolean allMembersAreMyself(Attachment2 item) {
        // The item, its entity list and each file's creator must be non-null. Pages without a file
        // and other entity kinds are skipped, so an empty item gives true.
        for (Entity entity : item.getReferencedObjects()) {
            if (entity instanceof File2) {
                File2 file = (File2) entity;
                if (!file.getCreator().isMyself()) {
                    return false;
                }
            } else if (entity instanceof Page) {
                Page page = (Page) entity;
                File2 file = page.getFile();
                if (file != null && !file.getCreator().isMyself()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @param item the binder item
     * @return true means all pages contained in this item can view, otherwise false
     */
    public static boolean allItemsViewable(Attachment2 item) {
        // An empty item gives true. A file whose page list is null or empty gives false.
        for (Entity entity : item.getReferencedObjects()) {
            if (entity instanceof Page) {
                Page page = (Page) entity;
                if (!PageUtils.isViewableType(page)) {
                    return false;
                }
            } else if (entity instanceof File2) {
                List<Page> pages = ((File2) entity).getPages();
                if (!PageUtils.allViewableTypes(pages)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @param binderItem the binder item to get first file or page name
     * @return the first file name or page name
     */
    public static String getFirstItemName(Attachment2 binderItem) {
        // Gives "" when there is no item, no entities or a null first entity. Gives null when the
        // first entity is neither a file nor a page.
        String text = "";
        if (binderItem == null) {
            return text;
        }
        List<Entity> entities = binderItem.getReferencedObjects();
        if (entities == null || entities.isEmpty()) {
            return text;
        }
        Entity entity = entities.get(0);
        if (entity == null) {
            return text;
        }
        text = null;
        if (entity instanceof File2) {
            text = PageUtils.getDisplayName(entity);
        } else if (entity instanceof Page) {
            text = PageUtils.getDisplayName((Page) entity);
        }
        return text;
    }
}
