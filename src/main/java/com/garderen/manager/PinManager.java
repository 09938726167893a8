/*
 * Holds pins, hidden names and color overrides for every server in memory, keyed by server key,
 * and works on the entry for the key set by setServerKey. Each mutating method changes the current
 * server's data and then saves the whole map through PinStorage at once. With no key set, mutators
 * do nothing and readers return empty results or null. Pin lookups ignore case, while hidden names
 * and color overrides match exactly.
 */
package com.garderen.manager;

import com.garderen.config.PinStorage;
import com.garderen.data.PinnedPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PinManager {

    public static final PinManager INSTANCE = new PinManager();

    private final Map<String, PinStorage.ServerData> allData = new LinkedHashMap<>();
    private String currentServerKey = null;

    private PinManager() {}

    /**
     * Replaces everything in memory with what PinStorage returns, discarding entries created here
     * that are not in that result.
     */
    public void load() {
        allData.clear();
        allData.putAll(PinStorage.loadAll());
    }

    public void setServerKey(String key) {
        this.currentServerKey = key;
        if (key != null) {
            // Creating an empty entry up front lets later reads return real, mutable collections
            // for a server with no stored data.
            allData.computeIfAbsent(key, k ->
                new PinStorage.ServerData(new ArrayList<>(), new LinkedHashSet<>(), new LinkedHashMap<>()));
        }
    }

    public String getServerKey() { return currentServerKey; }

    private PinStorage.ServerData currentData() {
        if (currentServerKey == null) return null;
        // Creating the entry here too covers a key that was set before load replaced the map.
        return allData.computeIfAbsent(currentServerKey, k ->
            new PinStorage.ServerData(new ArrayList<>(), new LinkedHashSet<>(), new LinkedHashMap<>()));
    }

    public List<PinnedPlayer> getPins() {
        PinStorage.ServerData d = currentData();
        // Returns the stored list itself, so callers see later changes; with no server it is an
        // immutable empty list.
        return d != null ? d.pins : Collections.emptyList();
    }

    public Set<String> getHidden() {
        PinStorage.ServerData d = currentData();
        return d != null ? d.hidden : Collections.emptySet();
    }

    public void addPin(String username) { addPin(username, "", 0x55FF55); }

    public void addPin(String username, String label, int color) {
        PinStorage.ServerData d = currentData();
        if (d == null) return;
        // A pin already present under any letter case is left as it is, keeping its label and
        // color.
        for (PinnedPlayer p : d.pins) if (p.username.equalsIgnoreCase(username)) return;
        d.pins.add(new PinnedPlayer(username, label, color));
        PinStorage.saveAll(allData);
    }

    public void removePin(String username) {
        PinStorage.ServerData d = currentData();
        if (d == null) return;
        d.pins.removeIf(p -> p.username.equalsIgnoreCase(username));
        PinStorage.saveAll(allData);
    }

    public void hidePlayer(String username) {
        PinStorage.ServerData d = currentData();
        if (d == null) return;
        d.hidden.add(username);
        PinStorage.saveAll(allData);
    }

    public void unhidePlayer(String username) {
        PinStorage.ServerData d = currentData();
        if (d == null) return;
        d.hidden.remove(username);
        PinStorage.saveAll(allData);
    }

    public boolean isHidden(String username) {
        PinStorage.ServerData d = currentData();
        return d != null && d.hidden.contains(username);
    }

    public void setColorOverride(String username, int color) {
        PinStorage.ServerData d = currentData();
        if (d == null) return;
        d.colorOverrides.put(username, color);
        PinStorage.saveAll(allData);
    }

    public void clearColorOverride(String username) {
        PinStorage.ServerData d = currentData();
        if (d == null) return;
        d.colorOverrides.remove(username);
        PinStorage.saveAll(allData);
    }

    public Integer getColorOverride(String username) {
        PinStorage.ServerData d = currentData();
        return d != null ? d.colorOverrides.get(username) : null;
    }

    public void reorderPin(String username, int newIndex) {
        PinStorage.ServerData d = currentData();
        if (d == null) return;
        List<PinnedPlayer> pins = d.pins;
        int oldIndex = -1;
        for (int i = 0; i < pins.size(); i++)
            if (pins.get(i).username.equalsIgnoreCase(username)) { oldIndex = i; break; }
        if (oldIndex < 0) return;
        PinnedPlayer target = pins.remove(oldIndex);
        // The index applies to the list after removal and is clamped: moving A to 5 in [A, B, C]
        // gives [B, C, A], and a negative index puts it first.
        int idx = Math.max(0, Math.min(newIndex, pins.size()));
        pins.add(idx, target);
        PinStorage.saveAll(allData);
    }

    public void forceSave() { PinStorage.saveAll(allData); }

    public PinnedPlayer findPin(String username) {
        // Goes through getPins, so it returns the first case-insensitive match, or null when no
        // server is set.
        for (PinnedPlayer p : getPins())
            if (p.username.equalsIgnoreCase(username)) return p;
        return null;
    }
}
