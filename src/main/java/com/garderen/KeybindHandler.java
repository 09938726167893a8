/*
 * Handles every keyboard and chat input for the tab-list features, using static state shared
 * across tick, chat-receive and chat-send callbacks. Incoming chat and game lines fill a rolling
 * buffer that quick-pin searches for online player names. Each client tick polls both key mappings
 * and acts only on a press edge. The edit key turns edit mode on only while no screen is open and
 * the tab list is visible. Edit mode turns off on the next press, when a screen opens, or when the
 * player or connection goes away. Outgoing chat is taken over, and never sent, while the overlay
 * waits for a rename or a pin label.
 */
package com.garderen;

import com.mojang.blaze3d.platform.InputConstants;
import com.garderen.data.PinnedPlayer;
import com.garderen.manager.NicknameManager;
import com.garderen.manager.PinManager;
import com.garderen.ui.QuickPinPopup;
import com.garderen.ui.TabListOverlay;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public class KeybindHandler {

    /**
     * Both key mappings are grouped under this one category in the Controls screen.
     */
    private static final KeyMapping.Category TABLISTPLUS_CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("tablistplus", "tablistplus"));

    // Default: backtick (`). Rebindable via Minecraft's Controls screen.
    private static KeyMapping editModeKey;
    private static KeyMapping quickPinKey;   // unbound by default

    /** Display name of the edit-mode key (e.g. {@code "`"}) */
    public static String getEditKeyName() {
        // Falls back to the backtick text when register() has not yet created the mapping.
        return editModeKey != null ? editModeKey.getTranslatedKeyMessage().getString() : "`";
    }

    /**
     * True while the overlay is in edit mode. The tick handler and deactivateEditMode keep it in
     * step with TabListOverlay.setEditMode.
     */
    static boolean editModeActive = false;
    /** Up to CHAT_HISTORY recent chat and game messages, oldest first */
    private static final Deque<String> recentChat = new ArrayDeque<>();
    /**
     * Buffer capacity. Each add first drops the oldest line once the buffer is full, so it never
     * holds more than this many lines.
     */
    private static final int CHAT_HISTORY = 10;

    /**
     * Key states from the previous tick. Comparing against them turns a held key into a single
     * action on the tick it goes down.
     */
    private static boolean prevEditKeyDown  = false;
    private static boolean prevQuickPinDown = false;

    public static void register() {
        editModeKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.tablistplus.editmode",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_GRAVE_ACCENT,
                TABLISTPLUS_CATEGORY
        ));

        // GLFW_KEY_UNKNOWN leaves the mapping unbound until the user assigns a key.
        quickPinKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.tablistplus.quickpin",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_UNKNOWN,
                TABLISTPLUS_CATEGORY
        ));

        // Record recent chat for quick-pin
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            // With 10 lines buffered, the oldest is removed before the new one is added, so the
            // count stays at 10.
            if (recentChat.size() >= CHAT_HISTORY) recentChat.pollFirst();
            recentChat.addLast(message.getString());
        });
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // Messages flagged as overlay are skipped, so only lines shown in chat count toward
            // quick-pin.
            if (overlay) return;
            if (recentChat.size() >= CHAT_HISTORY) recentChat.pollFirst();
            recentChat.addLast(message.getString());
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Leaving a world clears edit mode and the previous key states, so a key still held
            // across a reconnect does not fire as a fresh press.
            if (client.player == null || client.getConnection() == null) {
                resetState(client);
                return;
            }

            // No open screen is taken to mean the player is in the game view.
            boolean inGame = client.screen == null;
            boolean editKeyDown = editModeKey.isDown();

            // ── Quick-pin (rising edge) ───────────────────────────────────
            boolean quickPinDown = quickPinKey.isDown();
            if (!prevQuickPinDown && quickPinDown) {
                handleQuickPin(client);
            }
            // Stored on every tick, pressed or not, so the next press is seen as a new edge.
            prevQuickPinDown = quickPinDown;

            // ── Edit mode (rising edge) ───────────────────────────────────
            if (!prevEditKeyDown && editKeyDown) {
                // A press while edit mode is active always turns it off, even if the tab list is
                // no longer shown.
                if (editModeActive) {
                    deactivateEditMode(client);
                } else if (inGame && TabListOverlay.INSTANCE.isTabListVisible()) {
                    // Frees the cursor so the tab-list overlay can be used with the mouse while
                    // edit mode is on.
                    client.mouseHandler.releaseMouse();
                    TabListOverlay.INSTANCE.setEditMode(true);
                    editModeActive = true;
                    NotificationManager.INSTANCE.push("Edit mode on", 0x55FFFF);
                }
            }
            // Updated after the toggle check, so holding the key through many ticks toggles only
            // once.
            prevEditKeyDown = editKeyDown;

            // Safety: deactivate if a screen appeared unexpectedly
            if (editModeActive && !inGame) {
                deactivateEditMode(client);
            }
        });

        // ── Intercept chat before it's sent (rename / pin label input) ───────
        ClientSendMessageEvents.ALLOW_CHAT.register(message -> {
            // A pending rename wins over a pending pin label, so one chat line fills at most one
            // of the two requests.
            String pendingRename = TabListOverlay.INSTANCE.getPendingRename();
            if (pendingRename != null) {
                // Cleared before the message is handled, so the next chat line goes to the server
                // as usual.
                TabListOverlay.INSTANCE.clearPendingRename();
                String trimmed = message.trim();
                // Sending blank text removes the nickname instead of setting an empty one.
                if (trimmed.isEmpty()) {
                    NicknameManager.INSTANCE.clearNickname(pendingRename);
                    NotificationManager.INSTANCE.push("Nickname cleared for " + pendingRename, 0xAAAAAA);
                } else {
                    NicknameManager.INSTANCE.setNickname(pendingRename, trimmed);
                    NotificationManager.INSTANCE.push("Renamed " + pendingRename + " → " + trimmed, 0x55FF55);
                }
                return false; // consume: don't send to server
            }
            // The pending pin holds the player name at index 0.
            String[] pendingPin = TabListOverlay.INSTANCE.getPendingPinLabel();
            if (pendingPin != null) {
                TabListOverlay.INSTANCE.clearPendingPinLabel();
                String player = pendingPin[0];
                String label  = message.trim();
                PinnedPlayer existing = PinManager.INSTANCE.findPin(player);
                if (existing != null) {
                    // The label is changed in place on the existing pin object, so a save is asked
                    // for explicitly right after.
                    existing.label = label;
                    PinManager.INSTANCE.forceSave();
                    NotificationManager.INSTANCE.push(label.isEmpty()
                            ? "Label cleared for " + player : "Label \"" + label + "\" set for " + player, 0x55FF55);
                } else {
                    // A player with no pin gets a new one with this fixed color. An empty label
                    // pins them with no label.
                    PinManager.INSTANCE.addPin(player, label, 0x55FF55);
                    NotificationManager.INSTANCE.push("Pinned " + player
                            + (label.isEmpty() ? "" : " as \"" + label + "\""), 0x55FF55);
                }
                return false; // consume: don't send to server
            }
            return true; // allow normal chat
        });
    }

    /**
     * The mouse is grabbed again only when no screen is open, because an open screen needs a free
     * cursor.
     */
    static void deactivateEditMode(Minecraft client) {
        if (client.screen == null) client.mouseHandler.grabMouse();
        TabListOverlay.INSTANCE.setEditMode(false);
        editModeActive = false;
    }

    /**
     * Called every tick while there is no player or connection. Edit mode is ended only if it is
     * active.
     */
    private static void resetState(Minecraft client) {
        if (editModeActive) deactivateEditMode(client);
        prevEditKeyDown  = false;
        prevQuickPinDown = false;
    }

    /**
     * Searches recent chat for any online player name.
     * If exactly one match → pin immediately.
     * If multiple → open the selection popup.
     */
    public static void handleQuickPin(Minecraft client) {
        // Collects the profile names of everyone in the player list. A name counts if it appears
        // anywhere in a buffered line as a plain substring. For example, with lines "Steve: hi"
        // and "ok" and players Steve and Alex online, only Steve matches and is pinned at once.
        if (client.player == null || client.getConnection() == null) return;

        Set<String> online = new HashSet<>();
        for (PlayerInfo e : client.getConnection().getOnlinePlayers()) {
            online.add(e.getProfile().name());
        }

        // The LinkedHashSet drops repeat names and keeps them in the order the lines first
        // produced them, and that order is shown in the popup.
        Set<String> candidates = new LinkedHashSet<>();
        for (String line : recentChat) {
            for (String name : online) {
                if (line.contains(name)) candidates.add(name);
            }
        }

        if (candidates.isEmpty()) {
            NotificationManager.INSTANCE.push("No player found in recent chat", 0xAAAAAA);
        } else if (candidates.size() == 1) {
            String name = candidates.iterator().next();
            PinManager.INSTANCE.addPin(name);
            NotificationManager.INSTANCE.push("Pinned " + name, 0x55FF55);
        } else {
            QuickPinPopup.INSTANCE.open(new ArrayList<>(candidates));
        }
    }
}
