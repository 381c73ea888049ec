/*
 * Holds a shared static list of sticker id and version entries and looks one up by a string id.
 * findById compares the string with each entry's int id written in decimal, and returns the first
 * match, or null for a null id or no match.
 */
package com.cydelor.justshot.manager;

import java.util.ArrayList;
import java.util.List;

public class StickerRegistry {
    public static List<Item> entries = new ArrayList<>();

    public static class Item {
        private int id;
        private int version;

        public int getId() {
            return id;
        }

        public int getVersion() {
            return version;
        }
    }

    public static Item findById(String stickerId) {
        if (stickerId == null) {
            return null;
        }
        for (Item entry : entries) {
            if (stickerId.equals(String.valueOf(entry.getId()))) {
                return entry;
            }
        }
        return null;
    }
}
