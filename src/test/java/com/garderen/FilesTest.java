/*
 * Checks how saved files are read back. An older pins layout, with tags and bare per-server
 * arrays, must load as labels and colours and be saved in the current layout. Files that are not
 * valid JSON, or not a JSON object, must leave empty pins or the default panel place.
 */
package com.garderen;

import static com.garderen.TestGame.join;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garderen.config.UiConfig;
import com.garderen.data.PinnedPlayer;
import com.garderen.manager.PinManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class FilesTest {
    private static final Path PINS = Path.of("config/tablistplus/pins.json");

    @Test
    void legacyPinsAreMigratedOnLoadAndSavedInTheNewFormat() throws Exception {
        join("join legacy.test Steve");
        // legacy.test holds a bare array with a "tag" field, and mixed.test holds an object with
        // "pins".
        Files.writeString(PINS, "{\"servers\": {\"legacy.test\": [{\"username\": \"Steve\", \"tag\": \"ally\"},"
                + " {\"username\": \"Alex\"}], \"mixed.test\": {\"pins\": [{\"username\": \"Bob\", \"tag\": \"enemy\"}]}}}");
        PinManager.INSTANCE.load();
        List<PinnedPlayer> pins = PinManager.INSTANCE.getPins();
        // The expected values show a tag becoming a capitalised label, a missing tag giving
        // "Friend", and the colour following the label: 55FFFF for Ally and 55FF55 for Friend.
        assertEquals(List.of("Steve Ally 55FFFF", "Alex Friend 55FF55"),
                pins.stream().map(p -> p.username + " " + p.label + " " + Integer.toHexString(p.color).toUpperCase()).toList());
        // Bob's pins belong to another server key, so they are only read after joining that
        // address.
        join("join mixed.test Bob");
        assertEquals("Enemy", PinManager.INSTANCE.findPin("Bob").label);
        PinManager.INSTANCE.forceSave();
        // Saving writes the migrated "label" field.
        assertTrue(Files.readString(PINS).contains("\"label\": \"Ally\""));
    }

    @Test
    void brokenFilesLeaveDefaults() throws Exception {
        join("join broken.test Steve");
        PinManager.INSTANCE.addPin("Steve");
        // Steve was pinned in memory, yet loading an unparsable file leaves no pins at all.
        Files.writeString(PINS, "{ not json");
        PinManager.INSTANCE.load();
        assertEquals(List.of(), PinManager.INSTANCE.getPins());
        Path ui = Path.of("config/garderen/ui.json");
        Files.createDirectories(ui.getParent());
        // A JSON array instead of an object must leave panelX and panelY at -1, which panelPos
        // takes as its bottom-left default.
        Files.writeString(ui, "[1, 2]");
        UiConfig broken = UiConfig.load();
        assertEquals(List.of(-1, -1), List.of(broken.panelX, broken.panelY));
    }
}
