/*
 * Pairs a list item's view type with its data. equals and hashCode compare both parts null-safely,
 * so equal items also hash alike.
 */
package com.cydelor.advanceditor.editbase.base;

/**
 * A list item: its view type and its data. Two items are equal when both are.
 */
public class TypedItem<T, D, E> {

    private final T type;
    private final D data;

    public TypedItem(T type, D data) {
        this.type = type;
        this.data = data;
    }

    public T getType() {
        return type;
    }

    public D getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TypedItem)) {
            return false;
        }
        TypedItem other = (TypedItem) o;
        return (type == null ? other.type == null : type.equals(other.type))
                && (data == null ? other.data == null : data.equals(other.data));
    }

    @Override
    public int hashCode() {
        // For example, a type hash of 2 and a data hash of 5 give 2 * 31 + 5 = 67, and a null part
        // counts as 0.
        return (type == null ? 0 : type.hashCode()) * 31 + (data == null ? 0 : data.hashCode());
    }
}
