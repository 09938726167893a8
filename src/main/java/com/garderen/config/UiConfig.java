/*
 * Saves and loads the panel's on-screen position as two integers in ui.json. load always builds a
 * new config, fills in whatever keys the file holds, and makes it the shared instance. getInstance
 * returns null until load has been called once. clampToScreen reads the current GUI-scaled window
 * size, so it gives correct results only after the window exists.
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
import net.minecraft.client.Minecraft;

/** Persists Tab List+ UI settings (panel position) in {@code config/garderen/ui.json}. */
public class UiConfig {

    /**
     * Stored under "garderen", not the "tablistplus" folder used by the other config files.
     */
    private static final Path CONFIG_FILE = FabricLoader.getInstance()
            .getConfigDir().resolve("garderen").resolve("ui.json");
    /**
     * Pretty printing keeps the saved file readable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** -1 = not yet set */
    public int panelX = -1;
    /**
     * Same convention as panelX: -1 means no position has been saved.
     */
    public int panelY = -1;

    private static UiConfig instance;

    /**
     * Any read error leaves the defaults in place, yet the new object still replaces the shared
     * instance.
     */
    public static UiConfig load() {
        UiConfig cfg = new UiConfig();
        if (Files.exists(CONFIG_FILE)) {
            try (Reader r = Files.newBufferedReader(CONFIG_FILE)) {
                JsonObject o = GSON.fromJson(r, JsonObject.class);
                if (o != null) {
                    // A key missing from the file keeps its -1 default.
                    if (o.has("panelX")) cfg.panelX = o.get("panelX").getAsInt();
                    if (o.has("panelY")) cfg.panelY = o.get("panelY").getAsInt();
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        // Each call replaces the shared instance, so callers holding an older object no longer see
        // the copy that getInstance returns.
        instance = cfg;
        return cfg;
    }

    public void save() {
        try {
            Files.createDirectories(CONFIG_FILE.getParent());
            JsonObject o = new JsonObject();
            // Both fields are always written, including -1 when no position is set.
            o.addProperty("panelX", panelX);
            o.addProperty("panelY", panelY);
            try (Writer w = Files.newBufferedWriter(CONFIG_FILE)) {
                GSON.toJson(o, w);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /** Clamps the panel so it stays fully on-screen. */
    public void clampToScreen(int panelWidth, int panelHeight) {
        Minecraft mc = Minecraft.getInstance();
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();
        // A negative position, including the unset -1, is moved to the edge first. For example,
        // panelX = -1 becomes 0.
        if (panelX < 0) panelX = 0;
        if (panelY < 0) panelY = 0;
        // On a 320-wide screen, a 100-wide panel at x = 250 moves to 220. These checks run last,
        // so a panel wider than the screen ends up with a negative X.
        if (panelX + panelWidth  > sw) panelX = sw - panelWidth;
        if (panelY + panelHeight > sh) panelY = sh - panelHeight;
    }

    /**
     * Returns the object from the most recent load, or null if load has not run.
     */
    public static UiConfig getInstance() { return instance; }
}
