/*
 * Pair of a file name and a Date, delivered to onPhotoTaken and onPhotoTakenRaw; both fields are
 * final and both take part in equals, hashCode and toString.
 */
package com.mivelia.infrastructure.generated.request;

import java.util.Date;

public final class FileEntry {
    final String name;
    final Date date;

    public FileEntry(
            String name,
            Date date) {
        this.name = name;
        // The Date reference is stored as given, so changing that Date afterwards changes this
        // entry's equality and hash.
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FileEntry)) {
            return false;
        }
        FileEntry other = (FileEntry) obj;
        // Date equality compares millisecond time values, so entries match only with the same name
        // and the same instant; a null field on this object throws.
        return (this.name.equals(other.name)) && (this.date.equals(other.date));
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + this.name.hashCode();
        result = 31 * result + this.date.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "FileEntry{" +
                "name=" + name + "," +
                "date=" + date +
                "}";
    }
}
