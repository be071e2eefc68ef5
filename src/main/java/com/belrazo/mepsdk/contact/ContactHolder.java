/*
 * Wraps an Assignee or Contact entity for list display, carrying selection and enabled flags and a
 * display name that is computed when asked for. fromEntity builds a holder from an arbitrary
 * entity. Equality and hashing use the Assignee unique id or the Contact team id, so holders
 * wrapping different objects with the same id match in sets and maps.
 */
package com.belrazo.mepsdk.contact;

import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.isdk.util.TextUtils2;

import java.util.Objects;

public class ContactHolder<T extends Entity> {

    private T entity;
    private boolean selected = false;
    private boolean enabled = true;
    /**
     * When true and displayName is non-empty, getDisplayName returns the stored value instead of
     * recomputing it.
     */
    private boolean nameCached = false;
    private String displayName = "";

    public ContactHolder() {
    }

    private ContactHolder(T entity) {
        setEntity(entity);
    }

    private void setEntity(T entity) {
        this.entity = entity;
    }

    /**
     * Returns null for a null entity and for any type other than Assignee or Contact. Assignee is
     * tested first, so an entity that is both is wrapped as an Assignee.
     */
    public static ContactHolder fromEntity(Entity entity) {
        if (entity == null) {
            return null;
        }

        if (entity instanceof Assignee) {
            return new ContactHolder((Assignee)entity);
        } else if (entity instanceof Contact) {
            return new ContactHolder((Contact)entity);
        }

        return null;
    }

    /**
     * Without caching, the name is recomputed and stored on every call. For an entity of neither
     * type the last stored value comes back, which starts as the empty string.
     */
    public String getDisplayName() {
        if (nameCached && !TextUtils2.isEmpty(displayName)) {
            return displayName;
        }

        if (entity instanceof Assignee) {
            return displayName = ContactsPresenter.SortableContact.displayName((Assignee) entity);
        } else if (entity instanceof Contact) {
            return displayName = ((Contact)entity).getName();
        }

        return displayName;
    }

    public T getEntity() {
        return entity;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Holders of mixed kinds, or whose entities are neither type (null included), are never
        // equal unless they are the same instance.
        if (obj instanceof ContactHolder) {
            ContactHolder other = (ContactHolder) obj;
            Entity thisEntity = this.getEntity();
            Entity otherEntity = other.getEntity();

            if (thisEntity instanceof Assignee && otherEntity instanceof Assignee) {
                return Objects.equals(((Assignee)thisEntity).getUniqueId(), ((Assignee) otherEntity).getUniqueId());
            } else if (thisEntity instanceof Contact && otherEntity instanceof Contact) {
                return Objects.equals(((Contact)thisEntity).getTeamId(), ((Contact) otherEntity).getTeamId());
            }
        }

        return false;
    }

    public void setNameCached(boolean nameCached) {
        this.nameCached = nameCached;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int hashCode() {
        // Keyed on the same id that equals compares, so equal holders of either kind hash alike;
        // any other entity falls back to the identity hash.
        if (entity instanceof Assignee) {
            return Objects.hashCode(((Assignee) entity).getUniqueId());
        } else if (entity instanceof Contact) {
            return Objects.hashCode(((Contact) entity).getTeamId());
        }
        return super.hashCode();
    }
}
