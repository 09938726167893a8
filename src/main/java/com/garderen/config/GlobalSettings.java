/*
 * Keeps the one global setting, the ping display mode, in settings.json under the tablistplus
 * config folder. The single instance reads the file when the class first initializes. Every change
 * through cyclePingMode writes the file again straight away.
 */
package com.garderen.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class GlobalSettings {

    public enum PingMode { MS, BARS, NONE }

    private static final Path CONFIG_FILE = FabricLoader.getInstance()
            .getConfigDir().resolve("tablistplus").resolve("settings.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static final GlobalSettings INSTANCE = new GlobalSettings();

    private PingMode pingMode = PingMode.MS;

    /**
     * The singleton is built during class initialization, so the file is read the first time the
     * class is used.
     */
    private GlobalSettings() { load(); }

    public PingMode getPingMode() { return pingMode; }

    public void cyclePingMode() {
        PingMode[] vals = PingMode.values();
        // Moves through the enum in declared order and wraps around: MS → BARS → NONE → MS.
        pingMode = vals[(pingMode.ordinal() + 1) % vals.length];
        save();
    }

    private void load() {
        // If the file is missing, the default MS stays in place.
        if (!Files.exists(CONFIG_FILE)) return;
        try (Reader r = Files.newBufferedReader(CONFIG_FILE)) {
            JsonObject obj = GSON.fromJson(r, JsonObject.class);
            if (obj != null && obj.has("pingMode")) {
                // An unknown mode name is ignored, so the current value, MS at startup, is kept.
                try { pingMode = PingMode.valueOf(obj.get("pingMode").getAsString()); }
                catch (IllegalArgumentException ignored) {}
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public void save() {
        try {
            Files.createDirectories(CONFIG_FILE.getParent());
            JsonObject obj = new JsonObject();
            // The mode is written as its enum name, the same form valueOf reads back in load.
            obj.addProperty("pingMode", pingMode.name());
            try (Writer w = Files.newBufferedWriter(CONFIG_FILE)) {
                GSON.toJson(obj, w);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
}
