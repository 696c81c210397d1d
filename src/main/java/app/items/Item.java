/*
 * Serializable item record filled through setters. Both constructors set the same defaults: empty
 * summary and note, status 3, count 0, timestamp -1, null date and path. Only the public
 * constructor allocates the 3x3 flag table; the package one takes a name instead.
 */
package app.items;

import java.io.Serializable;
import java.util.Calendar;

public class Item implements Serializable {

	private Calendar date;
    private String summary;
    private int status;
    private String category;
    private String note;
    private int count;

    private long timestamp;

    private String path;

    private String name;

    private final boolean[][] flags;


    public Item() {
        this.flags = new boolean[3][3];
        this.date = null;
        this.summary = "";
        this.status = 3;
        this.count = 0;
        this.note = "";
        this.timestamp = -1;
        this.path = null;
    }

    Item(String name) {
        // Items built from a raw line have no flag table
        this.flags = null;
        this.date = null;
        this.summary = "";
        this.status = 3;
        this.count = 0;
        this.note = "";
        this.timestamp = -1;
        this.path = null;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    /**
     * Only status 1 counts as active, so the default status 3 stays inactive until setStatus(1) is
     * called.
     */
    public boolean isActive() {
        return status == STATUS_ACTIVE;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Both indices must be in 0..2, and the table must exist, so items from the name constructor
     * cannot take flags.
     */
    public void setFlag(int i, int j, boolean value) {
        this.flags[i][j] = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {
        // Returns the name, which is null for items from the public constructor until setName is
        // called.
        return getName();
    }

	public static final int STATUS_ACTIVE = 1;

}
