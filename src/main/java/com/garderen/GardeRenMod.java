/*
 * Client entry point that wires the mod's parts together. It loads saved pins and registers
 * keybinds once at startup, then ties per-server state to connection events. On join it builds a
 * server key and passes it to both the pin and nickname managers. On disconnect it clears that key
 * and any pending rename. Every client tick ages the toasts, and a HUD element draws the quick-pin
 * popup and the toasts each frame.
 */
package com.garderen;

import com.garderen.manager.NicknameManager;
import com.garderen.manager.PinManager;
import com.garderen.ui.QuickPinPopup;
import com.garderen.ui.TabListOverlay;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public class GardeRenMod implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        PinManager.INSTANCE.load();
        KeybindHandler.register();

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // The same key goes to both managers, so pins and nicknames for one server are always
            // looked up under one identical string.
            String key = resolveServerKey(client);
            PinManager.INSTANCE.setServerKey(key);
            NicknameManager.INSTANCE.setServer(key);
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // A null key marks "not connected" for both managers, and dropping the pending rename
            // stops a later chat line from being taken as a rename on the next server.
            PinManager.INSTANCE.setServerKey(null);
            NicknameManager.INSTANCE.setServer(null);
            TabListOverlay.INSTANCE.clearPendingRename();
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> NotificationManager.INSTANCE.tick());

        // The quick-pin popup follows the mouse and the toasts sit on top of every frame.
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("tablistplus", "overlay"), (context, tickCounter) -> {
            Minecraft mc = Minecraft.getInstance();
            // The mouse position comes in GUI-scaled coordinates and is cut to int, which matches
            // the coordinate space the HUD draws in.
            QuickPinPopup.INSTANCE.render(context, (int) mc.mouseHandler.getScaledXPos(mc.getWindow()),
                    (int) mc.mouseHandler.getScaledYPos(mc.getWindow()));
            NotificationManager.INSTANCE.render(context);
        });
    }

    /**
     * Builds the per-server key. A local world "Survival" gives "singleplayer:Survival", a remote
     * server gives the address string from its server entry, and anything else falls back to
     * "unknown".
     */
    private static String resolveServerKey(Minecraft client) {
        if (client.hasSingleplayerServer() && client.getSingleplayerServer() != null) {
            return "singleplayer:" + client.getSingleplayerServer().getWorldData().getLevelName();
        }
        return client.getCurrentServer() != null
                ? client.getCurrentServer().ip
                : "unknown";
    }
}
