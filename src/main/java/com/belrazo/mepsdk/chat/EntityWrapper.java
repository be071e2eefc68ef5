/*
 * Wraps an Actor, either a user or a team, so it can be listed and compared. fromEntity builds
 * wrappers only for Actor entities. getDisplayName derives the name from the team name or
 * DisplayNames and caches it in a field. equals and hashCode both key on the team id for teams and
 * the user id for users, so wrappers work in hash-based collections.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.isdk.util.TextUtils2;

import java.util.Objects;

public class EntityWrapper<T extends Actor> {
    private T entity;
    private boolean pinned = false;
    private boolean visible = true;
    private boolean useCustomName = false;
    /**
     * This holds the last computed name. With useCustomName set, a non-empty value here is
     * returned as is.
     */
    private String displayName = "";

    public EntityWrapper() {
    }

    private EntityWrapper(T entity) {
        setEntity(entity);
    }

    private void setEntity(T entity) {
        this.entity = entity;
    }

    /**
     * Returns null for null input and for any entity that is not an Actor, so callers must check
     * the result.
     */
    public static EntityWrapper fromEntity(Entity entity) {
        if (entity == null) {
            return null;
        } else if (entity instanceof Actor) {
            return new EntityWrapper((Actor) entity);
        } else {
            return null;
        }
    }

    public String getDisplayName() {
        // Example: when the custom flag is set and the stored name is non-empty, the stored name
        // is returned without recomputing. Otherwise the name is recomputed and stored, so a later
        // custom-name read returns the most recent computed name.
        if (useCustomName && !TextUtils2.isEmpty(displayName)) {
            return displayName;
        }

        if (entity instanceof Actor) {
            if (entity.isTeam()) {
                displayName = entity.getTeamName();
            } else {
                displayName = DisplayNames.getName(entity);
            }
        }
        return displayName;
    }

    public T getEntity() {
        return entity;
    }

    public boolean isActive() {
        if (entity instanceof Actor) {
            return entity.isActive();
        } else {
            return false;
        }
    }

    public boolean isOwner() {
        if (entity instanceof Actor) {
            return ((Assignee) entity).isOwner();
        } else {
            return false;
        }
    }

    public boolean isSelf() {
        // Teams are never the current user or a favorite. These checks return false for team
        // entities.
        if (entity instanceof Actor && !entity.isTeam()) {
            return entity.isMyself();
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof EntityWrapper) {
            T entity = this.getEntity();
            T entity1 = ((EntityWrapper<T>) obj).getEntity();
            // A team and a user never compare equal, even when their ids happen to match, because
            // each side is compared by a different id.
            if (entity.isTeam() && entity1.isTeam()) {
                return Objects.equals(entity.getTeamId(), entity1.getTeamId());
            } else if (!entity.isTeam() && !entity1.isTeam()) {
                return Objects.equals(entity.getUserId(), entity1.getUserId());
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean isFavorite() {
        if (entity instanceof Actor && !entity.isTeam()) {
            return entity.isFavorite();
        } else {
            return false;
        }
    }

    public void setUseCustomName(boolean useCustom) {
        useCustomName = useCustom;
    }

    @Override
    public int hashCode() {
        if (entity == null) {
            return 0;
        }
        // The hash uses the same id that equals compares, so equal wrappers hash alike. A wrapper
        // with no entity hashes to 0.
        return entity.isTeam() ? Objects.hashCode(entity.getTeamId()) : Objects.hashCode(entity.getUserId());
    }
}
