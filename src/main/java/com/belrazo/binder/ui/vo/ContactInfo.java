/*
 * Wraps one contact of any kind and answers each question about it by testing the held value's
 * runtime type, so Assignee, Contact, GoogleContact and LocalContact give their own id, email,
 * phone and name, while other values fall back to Entity fields or null. The selected and enabled
 * flags are row state that a list sets and reads back. writeToParcel and CREATOR must agree step
 * for step: two ints, then a kind string, then zero, one or two more strings depending on that
 * kind.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.UserEntity;

/**
 * A contact as the pickers and invite screens pass it around (a member, a team, an address-book
 * entry or a typed email or phone number). It holds the thing itself, whatever name a screen
 * reads it under (getObject, getData, getSource, getEntity, getTarget; getUser for a person), and whether the
 * row is picked (selected, checked) and may be changed (enabled). Parcelled, an entity travels as
 * its class and ids.
 */
public class ContactInfo<T> implements Parcelable {
    /**
     * May be null (no-argument constructor, or an empty kind read from a parcel); every getter
     * then gives null or false, and getDisplayName gives "".
     */
    private T data;
    private boolean selected;
    /**
     * Starts true; the parcel reader sets it explicitly, so a row that was disabled stays disabled
     * after a round trip.
     */
    private boolean enabled = true;

    public ContactInfo() {
    }

    public ContactInfo(T data) {
        this.data = data;
    }

    /**
     * Each factory below only wraps its argument; the names differ only in the type parameter they
     * fix.
     */
    public static <E extends Entity> ContactInfo<E> fromEntity(E entity) {
        return new ContactInfo<>(entity);
    }

    public static ContactInfo<Assignee> fromAssignee(Assignee user) {
        return new ContactInfo<>(user);
    }

    public static ContactInfo<Actor> fromActor(Actor member) {
        return new ContactInfo<>(member);
    }

    public static <E extends Entity> ContactInfo<E> of(E entity) {
        return new ContactInfo<>(entity);
    }

    public static ContactInfo<Contact> fromContact(Contact team) {
        return new ContactInfo<>(team);
    }

    public static ContactInfo<GoogleContact> fromGoogleContact(GoogleContact contact) {
        return new ContactInfo<>(contact);
    }

    public static ContactInfo<LocalContact> fromLocalContact(LocalContact contact) {
        return new ContactInfo<>(contact);
    }

    public T getObject() {
        return data;
    }

    public T getData() {
        return data;
    }

    public T getSource() {
        return data;
    }

    public T getEntity() {
        return data;
    }

    /** The person picked; null for a team or a typed address. */
    public UserEntity getUser() {
        return data instanceof UserEntity ? (UserEntity) data : null;
    }

    public T getTarget() {
        return data;
    }

    public void setEntity(T data) {
        this.data = data;
    }

    /** The user's id, a team's id, or the typed email or phone number. */
    public String getId() {
        // The specific kinds are tested before the Entity fallback, so a value of one of these
        // kinds reports that kind's id (a team's id, not an entity id); for the typed kinds the
        // address itself is the id.
        if (data instanceof Assignee) return ((Assignee) data).getUserId();
        if (data instanceof Contact) return ((Contact) data).getTeamId();
        if (data instanceof GoogleContact) return ((GoogleContact) data).getEmail();
        if (data instanceof LocalContact) return ((LocalContact) data).getPhoneNum();
        return data instanceof Entity ? ((Entity) data).getId() : null;
    }

    public String getUniqueId() {
        return getId();
    }

    public String getItemId() {
        return getId();
    }

    public String getUserId() {
        return data instanceof Assignee ? ((Assignee) data).getUserId() : null;
    }

    public boolean isTeam() {
        return data instanceof Contact;
    }

    public String getTeamId() {
        return data instanceof Contact ? ((Contact) data).getTeamId() : null;
    }

    public boolean isMyself() {
        return data instanceof Assignee && ((Assignee) data).isMyself();
    }

    /**
     * Only a user or a typed email has one; a team gives null, which getDisplayName relies on when
     * it falls through.
     */
    public String getEmail() {
        if (data instanceof Assignee) return ((Assignee) data).getEmail();
        return data instanceof GoogleContact ? ((GoogleContact) data).getEmail() : null;
    }

    public String getPhoneNumber() {
        if (data instanceof Assignee) return ((Assignee) data).getPhoneNumber();
        return data instanceof LocalContact ? ((LocalContact) data).getPhoneNum() : null;
    }

    /** The name to show: a user's or team's name, else the email or phone number. */
    public String getDisplayName() {
        String name = null;
        if (data instanceof Assignee) name = ((Assignee) data).getName();
        if (data instanceof Contact) name = ((Contact) data).getName();
        if (TextUtils.isEmpty(name)) name = getEmail();
        if (TextUtils.isEmpty(name)) name = getPhoneNumber();
        return name == null ? "" : name;
    }

    public String getName() {
        return getDisplayName();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Same flag as selected; both pairs of accessors read and write one field.
     */
    public boolean isChecked() {
        return selected;
    }

    public void setChecked(boolean checked) {
        this.selected = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order that createFromParcel reads back: selected, enabled, then the data
        // that readData parses.
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(enabled ? 1 : 0);
        // The typed kinds are tested before Entity and use fixed tags in place of a class name;
        // readData checks for these tags before it treats the kind as a class.
        if (data instanceof GoogleContact) {
            dest.writeString("email");
            dest.writeString(((GoogleContact) data).getEmail());
        } else if (data instanceof LocalContact) {
            dest.writeString("phone");
            dest.writeString(((LocalContact) data).getPhoneNum());
        } else if (data instanceof Entity) {
            // An entity travels only as class name, object id and item id, so the receiving side
            // gets a new entity holding just those two ids.
            dest.writeString(data.getClass().getName());
            dest.writeString(((Entity) data).getObjectId());
            dest.writeString(((Entity) data).getId());
        } else {
            // An empty kind with nothing after it; readData returns null at once, so it reads no
            // more strings than were written.
            dest.writeString("");
        }
    }

    @SuppressWarnings("unchecked")
    private static Object readData(Parcel in) {
        String kind = in.readString();
        if ("email".equals(kind)) {
            GoogleContact c = new GoogleContact();
            c.setEmail(in.readString());
            return c;
        }
        if ("phone".equals(kind)) {
            LocalContact c = new LocalContact();
            c.setPhoneNum(in.readString());
            return c;
        }
        // TextUtils.isEmpty also covers a null string, so a missing kind gives null data.
        if (TextUtils.isEmpty(kind)) return null;
        String objectId = in.readString();
        String itemId = in.readString();
        Entity entity;
        try {
            // Built through the class's no-argument constructor; if that fails or the class is not
            // an Entity, a GroupMember takes its place so the two ids still come through.
            entity = (Entity) Class.forName(kind).newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            entity = new GroupMember();
        }
        entity.setObjectId(objectId);
        entity.setId(itemId);
        return entity;
    }

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        @SuppressWarnings("unchecked")
        public ContactInfo createFromParcel(Parcel in) {
            boolean selected = in.readInt() == 1;
            boolean enabled = in.readInt() == 1;
            // readData must run after both ints are read, matching the write order.
            ContactInfo info = new ContactInfo(readData(in));
            info.selected = selected;
            info.enabled = enabled;
            return info;
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };

    /** Opens the profile page of the group (a team) that this row stands for. */
    public void openGroup() {
        // Only a team opens anything; other kinds do nothing. FLAG_ACTIVITY_NEW_TASK lets the
        // start work from a context that is not an activity.
        if (data instanceof Contact) {
            android.content.Context context = com.belrazo.binder.ui.app.AppContext.getContext();
            context.startActivity(com.belrazo.mepsdk.contact.TeamProfileDetailsActivity.createIntent(context, (Contact) data)
                    .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
