/*
 * Keeps per-server nicknames in a two-level map from server key to real name to nickname. The map
 * is loaded once from a JSON file in the config directory and rewritten in full after every
 * change. Lookups and edits act only on the server chosen by setServer; until one is set, reads
 * return null and writes do nothing. Insertion-ordered maps keep the order of servers and names in
 * the file stable across a load and save.
 */
package com.garderen.manager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public class NicknameManager {

    /**
     * Must stay declared before INSTANCE, because the constructor calls load, which reads this
     * field during static initialization.
     */
    private static final Path CONFIG_FILE =
            FabricLoader.getInstance().getConfigDir()
                    .resolve("tablistplus")
                    .resolve("nicknames.json");

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    public static final NicknameManager INSTANCE = new NicknameManager();

    private final Map<String, Map<String, String>> data = new LinkedHashMap<>();
    private String currentServer = null;

    private NicknameManager() { load(); }

    public void setServer(String serverKey) { this.currentServer = serverKey; }

    public String getNickname(String realName) {
        if (currentServer == null) return null;
        Map<String, String> map = data.get(currentServer);
        // Keys are matched exactly, so a name that differs only in letter case finds nothing.
        return map != null ? map.get(realName) : null;
    }

    public void setNickname(String realName, String nickname) {
        if (currentServer == null) return;
        data.computeIfAbsent(currentServer, k -> new LinkedHashMap<>()).put(realName, nickname);
        save();
    }

    public void clearNickname(String realName) {
        if (currentServer == null) return;
        Map<String, String> map = data.get(currentServer);
        if (map == null) return;
        map.remove(realName);
        // Drops the server's map once its last nickname is gone, so no empty object is written for
        // it.
        if (map.isEmpty()) data.remove(currentServer);
        save();
    }

    private void load() {
        if (!Files.exists(CONFIG_FILE)) return;
        try (Reader r = Files.newBufferedReader(CONFIG_FILE)) {
            JsonObject root = GSON.fromJson(r, JsonObject.class);
            if (root == null) return;
            for (Map.Entry<String, JsonElement> srv : root.entrySet()) {
                Map<String, String> map = new LinkedHashMap<>();
                // A server value that is not an object, or a nickname that is not a primitive,
                // throws here; the catch keeps the servers already put and skips the rest.
                JsonObject nickObj = srv.getValue().getAsJsonObject();
                for (Map.Entry<String, JsonElement> nick : nickObj.entrySet())
                    map.put(nick.getKey(), nick.getValue().getAsString());
                data.put(srv.getKey(), map);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public void save() {
        try {
            Files.createDirectories(CONFIG_FILE.getParent());
            JsonObject root = new JsonObject();
            for (Map.Entry<String, Map<String, String>> srv : data.entrySet()) {
                JsonObject obj = new JsonObject();
                for (Map.Entry<String, String> nick : srv.getValue().entrySet())
                    obj.addProperty(nick.getKey(), nick.getValue());
                root.add(srv.getKey(), obj);
            }
            // Opening the writer truncates the file, so the whole map is written each time.
            try (Writer w = Files.newBufferedWriter(CONFIG_FILE)) {
                GSON.toJson(root, w);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
}
