/*
 * Converts between a map of server key to ServerData and a single JSON file. loadAll accepts each
 * server entry either as a bare array of legacy tagged pins or as an object. Inside an object,
 * each pin may carry a label, a legacy tag, or neither. saveAll always writes the object form with
 * labels and colors, so a file that has been loaded and saved once holds no legacy entries. Both
 * methods print errors rather than throw. Any failure in loadAll returns an empty map, and any
 * failure in saveAll leaves nothing to tell the caller.
 */
package com.garderen.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.garderen.data.PinnedPlayer;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Stores pins in {@code config/tablistplus/pins.json}.
 * <p>
 * Schema (new):
 * <pre>
 * {
 *   "servers": {
 *     "play.example.com": {
 *       "pins":            [ { "username": "Steve", "label": "Friend", "color": 5635925 } ],
 *       "hidden":          [ "Bob" ],
 *       "colorOverrides":  { "Alice": 16733525 }
 *     }
 *   }
 * }
 * </pre>
 * Colors are stored as RGB integers.
 * <p>
 * Legacy format (tag strings) is migrated automatically on load.
 */
public class PinStorage {

    /**
     * Stored in the tablistplus config folder.
     */
    private static final Path   CONFIG_FILE = FabricLoader.getInstance()
            .getConfigDir().resolve("tablistplus").resolve("pins.json");
    private static final Gson   GSON        = new GsonBuilder().setPrettyPrinting().create();

    // ── Legacy tag → color map for migration ─────────────────────────────────

    private static final Map<String, Integer> LEGACY_TAG_COLORS =
        new LinkedHashMap<>();
    static {
        // Tag name to RGB color, used only when migrating legacy pins. A tag not listed here gets
        // the fallback color in migrateLegacyPin.
        LEGACY_TAG_COLORS.put("friend", 0x55FF55);
        LEGACY_TAG_COLORS.put("ally",   0x55FFFF);
        LEGACY_TAG_COLORS.put("mod",    0xFFAA00);
        LEGACY_TAG_COLORS.put("enemy",  0xFF5555);
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /** Returns a map of serverKey → ServerData loaded from disk. */
    public static Map<String, ServerData> loadAll() {
        // A missing file, an empty document, or one without "servers" all give an empty map that
        // the caller can change.
        if (!Files.exists(CONFIG_FILE)) return new LinkedHashMap<>();
        try (Reader r = Files.newBufferedReader(CONFIG_FILE)) {
            JsonObject root = GSON.fromJson(r, JsonObject.class);
            if (root == null || !root.has("servers")) return new LinkedHashMap<>();

            Map<String, ServerData> result = new LinkedHashMap<>();
            // Server entries keep the order they have in the file, because the result is a
            // LinkedHashMap.
            for (var e : root.getAsJsonObject("servers").entrySet()) {
                JsonElement val = e.getValue();
                List<PinnedPlayer> pins  = new ArrayList<>();
                Set<String>        hidden = new LinkedHashSet<>();
                Map<String, Integer> colorOverrides = new LinkedHashMap<>();

                // A bare array has no hidden list and no color overrides, so both stay empty for
                // that server.
                if (val.isJsonArray()) {
                    // Legacy format: plain array of pins
                    for (JsonElement el : val.getAsJsonArray()) {
                        JsonObject o = el.getAsJsonObject();
                        String username = o.get("username").getAsString();
                        // A legacy pin without a tag is treated as "friend".
                        String tagId    = o.has("tag") ? o.get("tag").getAsString() : "friend";
                        pins.add(migrateLegacyPin(username, tagId));
                    }
                } else {
                    JsonObject obj = val.getAsJsonObject();
                    if (obj.has("pins")) {
                        for (JsonElement el : obj.getAsJsonArray("pins")) {
                            JsonObject o = el.getAsJsonObject();
                            String username = o.get("username").getAsString();
                            if (o.has("label")) {
                                // New format
                                String label = o.get("label").getAsString();
                                // A label with no color takes the same fallback color used
                                // elsewhere in this class.
                                int color    = o.has("color") ? o.get("color").getAsInt() : 0x55FF55;
                                pins.add(new PinnedPlayer(username, label, color));
                            } else if (o.has("tag")) {
                                // Legacy entry inside new-format file
                                pins.add(migrateLegacyPin(username, o.get("tag").getAsString()));
                            } else {
                                // A pin with neither a label nor a tag loads with an empty label.
                                pins.add(new PinnedPlayer(username, "", 0x55FF55));
                            }
                        }
                    }
                    if (obj.has("hidden")) {
                        for (JsonElement el : obj.getAsJsonArray("hidden"))
                            hidden.add(el.getAsString());
                    }
                    if (obj.has("colorOverrides")) {
                        // Override values are read as ints, matching how saveAll writes them.
                        for (var ce : obj.getAsJsonObject("colorOverrides").entrySet())
                            colorOverrides.put(ce.getKey(), ce.getValue().getAsInt());
                    }
                }
                result.put(e.getKey(), new ServerData(pins, hidden, colorOverrides));
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return new LinkedHashMap<>();
        }
    }

    /** Saves all server data to disk. */
    public static void saveAll(Map<String, ServerData> data) {
        try {
            Files.createDirectories(CONFIG_FILE.getParent());
            JsonObject root    = new JsonObject();
            JsonObject servers = new JsonObject();

            for (var e : data.entrySet()) {
                JsonObject obj = new JsonObject();

                JsonArray pins = new JsonArray();
                // Pins are written in list order with all three fields, so a later load always
                // goes through the new-format branch.
                for (PinnedPlayer p : e.getValue().pins) {
                    JsonObject o = new JsonObject();
                    o.addProperty("username", p.username);
                    o.addProperty("label",    p.label);
                    o.addProperty("color",    p.color);
                    pins.add(o);
                }
                obj.add("pins", pins);

                JsonArray hidden = new JsonArray();
                for (String h : e.getValue().hidden) hidden.add(h);
                // The hidden list is always written, even when empty, so the key is present for
                // every server.
                obj.add("hidden", hidden);

                // The overrides object is left out when empty. loadAll treats a missing key as an
                // empty map, so a load after a save gives the same data.
                if (!e.getValue().colorOverrides.isEmpty()) {
                    JsonObject co = new JsonObject();
                    for (var ce : e.getValue().colorOverrides.entrySet())
                        co.addProperty(ce.getKey(), ce.getValue());
                    obj.add("colorOverrides", co);
                }

                servers.add(e.getKey(), obj);
            }

            root.add("servers", servers);
            // The whole file is rewritten from the map, so servers missing from the map are not
            // kept on disk.
            try (Writer w = Files.newBufferedWriter(CONFIG_FILE)) {
                GSON.toJson(root, w);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static PinnedPlayer migrateLegacyPin(String username, String tagId) {
        // Tag "enemy" gives the mapped color and the label "Enemy". An unknown tag such as "guild"
        // gives the fallback color and the label "Guild". An empty tag gives an empty label.
        int    color   = LEGACY_TAG_COLORS.getOrDefault(tagId, 0x55FF55);
        String label   = tagId.isEmpty() ? "" :
                Character.toUpperCase(tagId.charAt(0)) + tagId.substring(1);
        return new PinnedPlayer(username, label, color);
    }

    // ── Data holder ───────────────────────────────────────────────────────────

    public static final class ServerData {
        /**
         * Pins for one server, in display and save order.
         */
        public final List<PinnedPlayer>      pins;
        /**
         * Player names stored as hidden for this server. The set removes repeats and keeps
         * insertion order when built by loadAll.
         */
        public final Set<String>             hidden;
        /** playerName → color override */
        public final Map<String, Integer>    colorOverrides;

        /**
         * The collections are stored as given, not copied, so later changes made by the caller
         * also change this holder.
         */
        public ServerData(List<PinnedPlayer> pins, Set<String> hidden,
                          Map<String, Integer> colorOverrides) {
            this.pins           = pins;
            this.hidden         = hidden;
            this.colorOverrides = colorOverrides;
        }
    }
}
