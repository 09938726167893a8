/*
 * Checks the quick-pin key, which looks for the names of online players in recent chat lines. One
 * online name is pinned at once, while several open a popup that frees the mouse and takes a
 * click. Also checks toasts: newest on top at the right edge, then gone after a fixed number of
 * ticks.
 */
package com.garderen;

import static com.garderen.TestGame.at;
import static com.garderen.TestGame.click;
import static com.garderen.TestGame.drawn;
import static com.garderen.TestGame.join;
import static com.garderen.TestGame.mouseFree;
import static com.garderen.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garderen.manager.PinManager;

import java.util.List;

import org.junit.jupiter.api.Test;

class QuickPinAndToastTest {
    /**
     * Taps the key with a tick after the press and another after the release, as a person would.
     */
    private static void quickPin() { run("hold quickpin", "tick", "release quickpin", "tick"); }

    private static List<String> pinned() {
        return PinManager.INSTANCE.getPins().stream().map(p -> p.username).toList();
    }

    @Test
    void quickPinLooksForOnlinePlayersInTheLastTenChatLines() {
        join("join quick.test Alex Bob Carl");
        // Dave is not online and action bar text is not counted, so nothing is found.
        run("chat <Dave> hi", "actionbar Alex is near");
        quickPin();
        assertTrue(drawn("No player found in recent chat"));
        run("chat <Bob> hi");
        // Ten more lines push Bob's line out of the last ten, so nothing is pinned.
        for (int i = 0; i < 10; i++) run("game line " + i);
        quickPin();
        assertEquals(List.of(), pinned());
        run("chat <Alex> hi");
        quickPin();
        assertEquals(List.of("Alex"), pinned());
        // One line naming two online players opens the popup instead of pinning one.
        run("chat Bob and Carl");
        quickPin();
        assertTrue(drawn("Choose player:"));
        assertTrue(mouseFree());
        // While the popup is open, MouseHandlerMixin sends the click to it, and choosing Carl pins
        // him and grabs the mouse again.
        click("left", at("Carl"));
        assertEquals(List.of("Alex", "Carl"), pinned());
        assertFalse(mouseFree());
        quickPin();
        // A click away from any entry closes the popup without pinning anyone.
        click("left", "1 1");
        assertFalse(drawn("Choose player:"));
        assertEquals(List.of("Alex", "Carl"), pinned());
    }

    @Test
    void toastsStackAtTheRightEdgeNewestOnTopAndAreGoneAfter95Ticks() {
        join("join toast.test Alex");
        NotificationManager.INSTANCE.push("first", 0x55FF55);
        NotificationManager.INSTANCE.push("second", 0xFF5555);
        run("tick");
        // The newer toast is drawn on top at y 14 and the older one below it at y 34. Each text
        // ends at the right edge, so the shorter "first" starts further right.
        assertEquals(List.of("text 377,14 DCFF5555 second", "text 383,34 DC55FF55 first"),
                run("frame").stream().filter(l -> l.startsWith("text")).toList());
        // One tick plus 94 makes 95 ticks since the push, and the toasts still show; the next tick
        // removes both.
        run("tick 94");
        assertTrue(drawn("second"));
        run("tick");
        assertFalse(drawn("second") || drawn("first"));
    }
}
