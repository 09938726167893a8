/*
 * Drives edit mode through TestGame as a player would: holding tab, tapping the edit key,
 * right-clicking rows to pick menu entries, dragging pinned rows, clicking the panel and typing in
 * chat. Each test then checks the drawn lines or the state of PinManager, NicknameManager,
 * GlobalSettings and UiConfig. Each test joins its own server address, and pins and nicknames are
 * kept per server, so one test's pins do not show up in another.
 */
package com.garderen;

import static com.garderen.TestGame.at;
import static com.garderen.TestGame.choose;
import static com.garderen.TestGame.click;
import static com.garderen.TestGame.drawn;
import static com.garderen.TestGame.editOn;
import static com.garderen.TestGame.join;
import static com.garderen.TestGame.mouseFree;
import static com.garderen.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garderen.config.GlobalSettings;
import com.garderen.config.UiConfig;
import com.garderen.data.PinnedPlayer;
import com.garderen.manager.NicknameManager;
import com.garderen.manager.PinManager;
import com.garderen.ui.TabListOverlay;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class EditModeTest {
    private final PinManager pins = PinManager.INSTANCE;

    @Test
    void editKeyTurnsEditModeOnOnlyOverTheTabListAndAKeyOrScreenEndsIt() throws Exception {
        join("join edit.test Alex");
        // TabListOverlay counts a tab list as shown for 200 ms after its last committed frame, so
        // this wait lets any tab list left from an earlier test lapse before the edit key is
        // tapped without tab held.
        Thread.sleep(300);
        run("hold editmode", "tick", "release editmode", "tick");
        assertFalse(TabListOverlay.INSTANCE.isEditMode());
        // editOn holds tab before tapping the key, so this time the key turns edit mode on.
        editOn();
        assertTrue(TabListOverlay.INSTANCE.isEditMode());
        assertTrue(drawn("Edit mode on"));
        assertTrue(drawn("AAFFFFFF [ right-click = menu  |  drag pinned = reorder  |  ` = exit ]"));
        // Edit mode frees the mouse so rows can be clicked, and MouseHandlerMixin sends those
        // clicks to the overlay instead of the game.
        assertTrue(mouseFree());
        run("hold editmode", "tick", "release editmode", "tick");
        assertFalse(TabListOverlay.INSTANCE.isEditMode());
        assertFalse(mouseFree());
        editOn();
        // Opening the chat screen must end edit mode even though no key was pressed.
        run("open", "tick");
        assertFalse(TabListOverlay.INSTANCE.isEditMode());
    }

    @Test
    void menuPinsHidesAndColoursThePlayerUnderTheMouse() {
        join("join menu.test Alex Bob Carl");
        editOn();
        choose("Alex", "Pin");
        assertNotNull(pins.findPin("Alex"));
        // The test expects a new pin to start at 0x55FF55, which is COLORS[0], so stepColor
        // changes that pin's own colour to COLORS[1], 0x55FFFF, drawn with full alpha as FF55FFFF.
        choose("Alex", "Color");
        assertTrue(drawn("FF55FFFF Alex"));
        choose("Bob", "Hide");
        // In edit mode a hidden player is still drawn, in grey with a [hidden] prefix, so the menu
        // can unhide them.
        assertTrue(drawn("FF555555 [hidden] Bob"));
        // Carl is not pinned and has no override, so current is null and no COLORS entry matches.
        // next therefore stays COLORS[0], 0x55FF55, and is stored as an override.
        choose("Carl", "Color");
        assertEquals(0x55FF55, pins.getColorOverride("Carl"));
        // openMenu offers "Reset color" only once an override exists, so this entry is found only
        // after the step above.
        choose("Carl", "Reset color");
        assertNull(pins.getColorOverride("Carl"));
        run("hold editmode", "tick", "release editmode", "tick");
        // Outside edit mode the hidden player is not drawn at all.
        assertFalse(TestGame.texts().stream().anyMatch(t -> t.contains("Bob")));
    }

    @Test
    void draggingAPinnedRowOntoAnotherTakesItsPlace() {
        join("join drag.test Alex Bob Carl");
        pins.addPin("Alex");
        pins.addPin("Bob");
        pins.addPin("Carl");
        editOn();
        // The pins start as Alex, Bob, Carl. Carl is dropped on Alex's row, which is at index 0,
        // so reorderPin moves Carl to index 0, giving Carl, Alex, Bob.
        run("mouse " + at("Carl"), "down left", "mouse " + at("Alex"), "tick", "up left");
        assertEquals(List.of("Carl", "Alex", "Bob"), pins.getPins().stream().map(p -> p.username).toList());
        // The drop point lies on no row, so rowAt returns null, index is -1 and the order stays as
        // it was.
        run("tick", "mouse " + at("Bob"), "down left", "mouse 5 100", "up left");
        assertEquals(List.of("Carl", "Alex", "Bob"), pins.getPins().stream().map(p -> p.username).toList());
    }

    @Test
    void panelCyclesThePingModeAndKeepsItsPlace() throws Exception {
        join("join panel.test Alex");
        editOn();
        // at gives a point one pixel inside the text, which lies in the panel's lower row, so the
        // click cycles the ping mode from MS to BARS and does not start a panel drag.
        click("left", at("Ping: MS"));
        assertEquals(GlobalSettings.PingMode.BARS, GlobalSettings.INSTANCE.getPingMode());
        assertTrue(Files.readString(Path.of("config/tablistplus/settings.json")).contains("BARS"));
        // Two more cycles bring the mode back to MS, which later tests expect.
        GlobalSettings.INSTANCE.cyclePingMode();
        GlobalSettings.INSTANCE.cyclePingMode();
        // The "Tab list" text is drawn at (p[0]+4, p[1]+2), and at adds one to each coordinate, so
        // the grab offset is (5, 3). Releasing at (300, 100) then puts the panel at (295, 97), and
        // mouseReleased saves it to ui.json.
        run("mouse " + at("Tab list"), "down left", "mouse 300 100", "tick", "up left");
        UiConfig saved = UiConfig.load();
        assertEquals(List.of(295, 97), List.of(saved.panelX, saved.panelY));
    }

    @Test
    void renameAndLabelTakeTheNextChatLineInsteadOfSendingIt() {
        join("join chat.test Alex Bob");
        editOn();
        // Rename sets pendingRename and clears any pending label, so the next chat line becomes
        // Alex's nickname.
        choose("Alex", "Rename");
        assertTrue(drawn("AAFFFF55 [ renaming Alex  \u2014  type nickname in chat, Enter to confirm ]"));
        assertEquals(List.of("kept by the client"), run("say Al"));
        assertEquals("Al", NicknameManager.INSTANCE.getNickname("Alex"));
        // The row is now drawn with the nickname, so the menu is opened on "Al".
        choose("Al", "Rename");
        // Host trims the text, so this sends an empty line, and an empty rename removes the
        // nickname.
        run("say   ");
        assertNull(NicknameManager.INSTANCE.getNickname("Alex"));
        choose("Alex", "Pin");
        choose("Alex", "Label");
        run("say Friend");
        assertEquals("Friend", pins.findPin("Alex").label);
        // Bob is not pinned, so labelling him pins him with that label and the colour 0x55FF55.
        choose("Bob", "Label");
        run("say Builder");
        PinnedPlayer bob = pins.findPin("Bob");
        assertEquals(List.of("Builder", 0x55FF55), List.of(bob.label, bob.color));
        // With nothing pending, a chat line goes to the server as usual.
        assertEquals(List.of("sent to the server"), run("say hello"));
        choose("Bob", "Rename");
        // Leaving the world drops a rename that is still waiting.
        run("leave");
        assertNull(TabListOverlay.INSTANCE.getPendingRename());
    }
}
