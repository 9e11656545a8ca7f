/*
 * A singleton that stores each contact as JSON in the contacts table of ChatDataManager's
 * database, grouped by owner. save writes a row, getFriends reads all of an owner's rows ordered
 * by user_id and parses them, and getFriend searches that list.
 */
package com.garmelio.imsdk.contact.db;

import android.database.Cursor;

import com.garmelio.imsdk.contact.model.ContactEntity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDataManager;
import unnamed.GsonHelper;

public final class ContactDaoManager {
    private static final ContactDaoManager INSTANCE = new ContactDaoManager();

    public static ContactDaoManager getInstance() { return INSTANCE; }

    public void save(String owner, ContactEntity contact) {
        // The three positional values are owner, user id and JSON, in the table's column order.
        // SQLite's REPLACE overwrites an existing row only where one of the table's unique
        // constraints conflicts.
        ChatDataManager.getInstance().getWritableDatabase().execSQL("REPLACE INTO contacts VALUES (?, ?, ?)",
                new Object[]{owner, contact.userId, GsonHelper.getGson().toJson(contact)});
    }

    public ContactEntity getFriend(String owner, String userId) {
        // Loads all of the owner's contacts and returns the first with a matching userId, or null
        // when none matches.
        return getFriends(owner).stream().filter(c -> c.userId.equals(userId)).findFirst().orElse(null);
    }

    public List<ContactEntity> getFriends(String owner) {
        List<ContactEntity> list = new ArrayList<>();
        // try-with-resources closes the cursor even when parsing throws.
        try (Cursor c = ChatDataManager.getInstance().getReadableDatabase()
                .rawQuery("SELECT json FROM contacts WHERE owner = ? ORDER BY user_id", new String[]{owner})) {
            while (c.moveToNext()) {
                list.add(GsonHelper.getGson().fromJson(c.getString(0), ContactEntity.class));
            }
        }
        return list;
    }
}
