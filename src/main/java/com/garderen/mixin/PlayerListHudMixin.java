/*
 * Hooks the vanilla tab list to reorder, filter and relabel entries from PinManager and
 * NicknameManager, and to draw ping text and a hint line. The entry list is rebuilt with pinned
 * players first in pin order, then the rest, then hidden players only in edit mode. Each displayed
 * name is then restyled by hidden, pin, override or nickname state. During extraction the ping
 * hook reports each row's position to TabListOverlay between the head hook's beginFrame and the
 * tail hook's commitFrame, after which the tail hook draws the overlay and a centered hint.
 */
package com.garderen.mixin;

import com.garderen.KeybindHandler;
import com.garderen.config.GlobalSettings;
import com.garderen.data.PinnedPlayer;
import com.garderen.manager.NicknameManager;
import com.garderen.manager.PinManager;
import com.garderen.ui.TabListOverlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerTabOverlay.class)
public abstract class PlayerListHudMixin {

    @Inject(method = "getPlayerInfos", at = @At("RETURN"), cancellable = true)
    private void onGetPlayerInfos(CallbackInfoReturnable<List<PlayerInfo>> cir) {
        List<PinnedPlayer> pins = PinManager.INSTANCE.getPins();
        Set<String> hidden = PinManager.INSTANCE.getHidden();
        // With nothing pinned or hidden, the vanilla list and its order are kept untouched.
        if (pins.isEmpty() && hidden.isEmpty()) return;

        boolean editMode = TabListOverlay.INSTANCE.isEditMode();
        List<PlayerInfo> original = cir.getReturnValue();
        List<PlayerInfo> pinnedResult = new ArrayList<>();
        List<PlayerInfo> rest = new ArrayList<>();
        List<PlayerInfo> hiddenResult = new ArrayList<>();

        for (PlayerInfo entry : original) {
            String name = entry.getProfile().name();
            // Hidden names match exactly, so the same name in a different letter case is not
            // hidden.
            if (hidden.contains(name)) {
                if (editMode) hiddenResult.add(entry);
            } else {
                rest.add(entry);
            }
        }

        for (PinnedPlayer pin : pins) {
            if (hidden.contains(pin.username)) continue;
            // Each pin takes at most one entry, matched ignoring case, and pins with no online
            // entry are skipped. Example: list [X, Y, Z], pins [Z], hidden {Y}, not in edit mode
            // gives [Z, X].
            for (int i = 0; i < rest.size(); i++) {
                if (rest.get(i).getProfile().name().equalsIgnoreCase(pin.username)) {
                    pinnedResult.add(rest.remove(i));
                    break;
                }
            }
        }

        List<PlayerInfo> result = new ArrayList<>(pinnedResult.size() + rest.size() + hiddenResult.size());
        result.addAll(pinnedResult);
        result.addAll(rest);
        result.addAll(hiddenResult);
        cir.setReturnValue(result);
    }

    @Inject(method = "getNameForDisplay", at = @At("RETURN"), cancellable = true)
    private void onGetNameForDisplay(PlayerInfo entry, CallbackInfoReturnable<Component> cir) {
        String name = entry.getProfile().name();

        // Hidden state wins over pins and nicknames; outside edit mode the vanilla result stays.
        if (PinManager.INSTANCE.isHidden(name)) {
            if (TabListOverlay.INSTANCE.isEditMode()) {
                cir.setReturnValue(Component.literal("[hidden] " + name)
                        .setStyle(Style.EMPTY.withColor(0x555555)));
            }
            return;
        }

        String nickname = NicknameManager.INSTANCE.getNickname(name);
        PinnedPlayer pin = PinManager.INSTANCE.findPin(name);
        Integer colorOv = PinManager.INSTANCE.getColorOverride(name);

        String displayName = nickname != null ? nickname : name;

        // A pin's color wins over any color override. Setting a return value replaces vanilla's
        // component, so its formatting is not kept, and an empty label drops the bracketed prefix.
        if (pin != null) {
            MutableComponent result;
            if (!pin.label.isEmpty()) {
                result = Component.literal("[" + pin.label + "] ")
                        .setStyle(Style.EMPTY.withColor(0x888888))
                        .append(Component.literal(displayName)
                                .setStyle(Style.EMPTY.withColor(pin.color)));
            } else {
                result = Component.literal(displayName)
                        .setStyle(Style.EMPTY.withColor(pin.color));
            }
            cir.setReturnValue(result);
            return;
        }

        // -1 marks no restyle: without override or nickname the vanilla name stays, a nickname
        // alone gets a fixed default color, and an override equal to -1 also leaves vanilla's
        // name.
        int color = colorOv != null ? colorOv : (nickname != null ? 0xCCCCCC : -1);
        if (color != -1) {
            cir.setReturnValue(Component.literal(displayName)
                    .setStyle(Style.EMPTY.withColor(color)));
        }
    }

    @Inject(method = "extractPingIcon", at = @At("HEAD"), cancellable = true)
    private void onExtractPingIcon(GuiGraphicsExtractor context, int width, int x, int y, PlayerInfo entry, CallbackInfo ci) {
        // Recorded before the mode check so row positions are known in every ping mode, vanilla
        // bars included.
        TabListOverlay.INSTANCE.recordEntry(entry.getProfile().name(), width, x, y);

        GlobalSettings.PingMode mode = GlobalSettings.INSTANCE.getPingMode();
        if (mode == GlobalSettings.PingMode.BARS) return; // let vanilla draw bars

        if (mode == GlobalSettings.PingMode.MS) {
            int latency = entry.getLatency();
            String text = latency < 0 ? "N/A" : latency + "ms";
            int color = pingColor(latency);
            Font font = Minecraft.getInstance().font;
            // Right-aligns the text inside the column: with x 100, width 70 and a text 20 wide, it
            // starts at 149.
            context.text(font, text, x + width - font.width(text) - 1, y + 1, color);
        }
        // any other mode: draws nothing
        ci.cancel();
    }

    /**
     * Picks a color by latency band: negative, under 80, under 150, under 300, then anything
     * higher; 120 ms falls in the third band.
     */
    private static int pingColor(int ms) {
        if (ms < 0)    return 0xFF888888;
        if (ms < 80)   return 0xFF55FF55;
        if (ms < 150)  return 0xFFFFFF55;
        if (ms < 300)  return 0xFFFFAA00;
        return 0xFFFF5555;
    }

    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void onRenderHead(GuiGraphicsExtractor context, int scaledWindowWidth, Scoreboard scoreboard, Objective objective, CallbackInfo ci) {
        // Starts a fresh set of row positions before this frame's ping icons are extracted.
        TabListOverlay.INSTANCE.beginFrame();
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void onRenderTail(GuiGraphicsExtractor context, int scaledWindowWidth, Scoreboard scoreboard, Objective objective, CallbackInfo ci) {
        // Commits the rows recorded during this frame before the overlay below uses them.
        TabListOverlay.INSTANCE.commitFrame();

        Minecraft mc = Minecraft.getInstance();
        // The overlay and hint are skipped without a local player or while a screen is open.
        if (mc.player == null || mc.screen != null) return;

        double mx = mc.mouseHandler.getScaledXPos(mc.getWindow());
        double my = mc.mouseHandler.getScaledYPos(mc.getWindow());
        Font font = mc.font;

        TabListOverlay.INSTANCE.renderAlways(context);

        int total = mc.getConnection() != null
                ? mc.getConnection().getOnlinePlayers().size() : 0;
        int pinned = PinManager.INSTANCE.getPins().size();
        String pendingRename   = TabListOverlay.INSTANCE.getPendingRename();
        String[] pendingPin    = TabListOverlay.INSTANCE.getPendingPinLabel();

        // Only one hint shows, in this priority: pending rename, pending pin label, edit mode,
        // then the idle line; each is centered on the scaled width at y 2.
        if (pendingRename != null) {
            String msg = "[ renaming " + pendingRename + "  \u2014  type nickname in chat, Enter to confirm ]";
            context.text(font, msg,
                (mc.getWindow().getGuiScaledWidth() - font.width(msg)) / 2, 2, 0xAAFFFF55);
        } else if (pendingPin != null) {
            String msg = "[ pinning " + pendingPin[0] + "  \u2014  type label in chat, Enter to confirm ]";
            context.text(font, msg,
                (mc.getWindow().getGuiScaledWidth() - font.width(msg)) / 2, 2, 0xAAFFFF55);
        } else if (TabListOverlay.INSTANCE.isEditMode()) {
            // Mouse coordinates are truncated to whole scaled pixels.
            TabListOverlay.INSTANCE.render(context, (int) mx, (int) my);
            String key = KeybindHandler.getEditKeyName();
            String msg = "[ right-click = menu  |  drag pinned = reorder  |  " + key + " = exit ]";
            context.text(font, msg,
                (mc.getWindow().getGuiScaledWidth() - font.width(msg)) / 2, 2, 0xAAFFFFFF);
        } else {
            // With 2 pinned and 10 online this reads "2 pinned  |  10 online  |  "; with no
            // connection the total is 0 and only the key hint remains.
            String count = total > 0
                    ? (pinned > 0 ? pinned + " pinned  |  " : "") + total + " online  |  " : "";
            String key = KeybindHandler.getEditKeyName();
            String msg = "[ " + count + key + " = edit ]";
            context.text(font, msg,
                (mc.getWindow().getGuiScaledWidth() - font.width(msg)) / 2, 2, 0x66FFFFFF);
        }
    }
}
