/*
 * Holds one pinned tab-list entry: a fixed username plus an editable label and color.
 */
package com.garderen.data;

public class PinnedPlayer {
    public final String username;
    public String label;
    public int color;

    public PinnedPlayer(String username, String label, int color) {
        this.username = username;
        this.label = label;
        this.color = color;
    }
}
