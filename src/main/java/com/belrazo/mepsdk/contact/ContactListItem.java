/*
 * Abstract base for contact list entries implementing ContactsRepository.Item, holding a name and
 * its ContactFilter category.
 */
package com.belrazo.mepsdk.contact;

import com.belrazo.core.ContactsRepository;

public abstract class ContactListItem implements ContactsRepository.Item {
    String name;
    ContactFilter filter;

    public ContactListItem(String name, ContactFilter filter) {
        this.name = name;
        this.filter = filter;
    }
}
