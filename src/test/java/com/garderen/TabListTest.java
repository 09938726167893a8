/*
 * Checks the tab list the mod draws: the keys it registers, the per-server keys under which pins
 * and nicknames are kept, row order, how names, labels and colours are drawn, the three ping modes
 * and the hint line. Most tests join their own address, change state through the managers, hold
 * tab for a tick and read the lines drawn.
 */
package com.garderen;

import static com.garderen.TestGame.drawn;
import static com.garderen.TestGame.join;
import static com.garderen.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garderen.config.GlobalSettings;
import com.garderen.manager.NicknameManager;
import com.garderen.manager.PinManager;

import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import org.junit.jupiter.api.Test;

class TabListTest {
    private final PinManager pins = PinManager.INSTANCE;

    @Test
    void startRegistersTheEditAndQuickPinKeys() {
        join("join start.test Alex");
        // The two keys must be registered in this order, and the edit key must show as a backtick.
        assertEquals(List.of("key.tablistplus.editmode", "key.tablistplus.quickpin"),
                KeyMappingHelper.REGISTERED.stream().map(KeyMapping::getName).toList());
        assertEquals("`", KeybindHandler.getEditKeyName());
    }

    @Test
    void eachServerKeepsItsOwnPinsAndNicknames() {
        // A multiplayer join uses the address itself as the server key.
        join("join play.example.com Steve");
        assertEquals("play.example.com", pins.getServerKey());
        pins.addPin("Steve");
        NicknameManager.INSTANCE.setNickname("Steve", "Stevie");
        // A singleplayer world is keyed by "singleplayer:" plus the level name, so the pin and
        // nickname made above are not seen here.
        join("world Survival Steve");
        assertEquals("singleplayer:Survival", pins.getServerKey());
        assertNull(pins.findPin("Steve"));
        assertNull(NicknameManager.INSTANCE.getNickname("Steve"));
        // A join with "-" passes no ServerData, which gives the key "unknown".
        join("join - Steve");
        assertEquals("unknown", pins.getServerKey());
        run("leave");
        assertNull(pins.getServerKey());
        // Joining the first address again brings back its pin and nickname.
        join("join play.example.com Steve");
        assertNotNull(pins.findPin("Steve"));
        assertEquals("Stevie", NicknameManager.INSTANCE.getNickname("Steve"));
    }

    @Test
    void pinnedComeFirstInPinOrderAndHiddenAreLeftOut() {
        join("join order.test Alex Bob Carl Dave");
        // The pin is added in lower case but still matches Dave. Pinned players come first in pin
        // order, Dave then Carl, followed by the unpinned Alex, while the hidden Bob is left out.
        pins.addPin("dave");
        pins.addPin("Carl");
        pins.hidePlayer("Bob");
        run("hold tab", "tick");
        assertEquals(List.of("Dave", "Carl", "Alex"),
                TestGame.texts().stream().filter(List.of("Alex", "Bob", "Carl", "Dave")::contains).toList());
    }

    @Test
    void namesShowLabelAndPinColourNicknameAndOverride() {
        join("join names.test Alex Bob Carl");
        // A pin's label is drawn in grey before the name, and the name is drawn in the pin's
        // colour using the nickname Al.
        pins.addPin("Alex", "Friend", 0xFFAA00);
        NicknameManager.INSTANCE.setNickname("Alex", "Al");
        NicknameManager.INSTANCE.setNickname("Bob", "Bobby");
        pins.setColorOverride("Carl", 0xFF5555);
        // Bobby has no pin and no override, so it is drawn in the plain colour CCCCCC, while Carl
        // is drawn in his override colour.
        run("hold tab", "tick");
        assertTrue(drawn("FF888888 [Friend] "));
        assertTrue(drawn("FFFFAA00 Al"));
        assertTrue(drawn("FFCCCCCC Bobby"));
        assertTrue(drawn("FFFF5555 Carl"));
    }

    @Test
    void pingShowsAsColouredTextAsBarsOrNotAtAll() {
        // A ping of -1 is drawn as "N/A" in grey, and the other values get colours that depend on
        // their size.
        join("join ping.test Steve:45 Alex:120 Bob:-1 Carl:400");
        run("hold tab", "tick");
        assertTrue(drawn("FF55FF55 45ms"));
        assertTrue(drawn("FFFFFF55 120ms"));
        assertTrue(drawn("FF888888 N/A"));
        assertTrue(drawn("FFFF5555 400ms"));
        // The second mode draws a bar icon instead of text, ping_5 for 45 ms.
        GlobalSettings.INSTANCE.cyclePingMode();
        run("tick");
        assertTrue(drawn("minecraft:icon/ping_5"));
        assertFalse(drawn("45ms"));
        // The third mode draws no ping at all.
        GlobalSettings.INSTANCE.cyclePingMode();
        run("tick");
        assertFalse(drawn("minecraft:icon/ping_5") || drawn("45ms"));
        // A fourth cycle returns to MS, so there are three modes, and later tests expect MS.
        GlobalSettings.INSTANCE.cyclePingMode();
        assertEquals(GlobalSettings.PingMode.MS, GlobalSettings.INSTANCE.getPingMode());
    }

    @Test
    void hintLineCountsPinnedAndOnlinePlayersAndNamesTheEditKey() {
        join("join hint.test Alex Bob Carl");
        pins.addPin("Alex");
        run("hold tab", "tick");
        // The hint counts one pinned and three online players and names the edit key.
        assertTrue(drawn("66FFFFFF [ 1 pinned  |  3 online  |  ` = edit ]"));
    }
}
