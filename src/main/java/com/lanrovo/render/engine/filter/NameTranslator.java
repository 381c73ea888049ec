package com.lanrovo.render.engine.filter;

/**
 * Turns a category's display name into the prefix its filters are named with: the name itself,
 * or nothing for a category without one.
 */
public class NameTranslator {
    private static final NameTranslator instance = new NameTranslator();

    public static NameTranslator getInstance() {
        return instance;
    }

    public String translate(String name) {
        return name == null ? "" : name;
    }
}
