// Stand-in for Minecraft 26.1's PlayerTabOverlay: one column, a row of 8 pixels every 9 for each online
// player, sorted by name, with the name on the left and the ping icon at the right end.
// Its methods call the mod's mixin handlers where Mixin would have woven them in.
package net.minecraft.client.gui.components;

import host.Mixins;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

public class PlayerTabOverlay {
    private static final int PING_WIDTH = 13;
    private final Minecraft minecraft;

    public PlayerTabOverlay(Minecraft minecraft) { this.minecraft = minecraft; }

    /**
     * Sorts by name alone and keeps everyone; the game also orders by game mode and team and caps
     * at 80.
     */
    private List<PlayerInfo> getPlayerInfos() {
        List<PlayerInfo> infos = new ArrayList<>(minecraft.getConnection().getOnlinePlayers());
        infos.sort(Comparator.comparing(info -> info.getProfile().name(), String.CASE_INSENSITIVE_ORDER));
        return Mixins.atReturn(this, "getPlayerInfos", infos);
    }

    /**
     * Always the bare profile name; the game prefers a display name and team formatting.
     */
    public Component getNameForDisplay(PlayerInfo info) {
        return Mixins.atReturn(this, "getNameForDisplay", Component.literal(info.getProfile().name()), info);
    }

    public void extractRenderState(GuiGraphicsExtractor context, int screenWidth, Scoreboard scoreboard, Objective objective) {
        // A HEAD cancel is ignored here, though Mixin would return.
        Mixins.head(this, "extractRenderState", context, screenWidth, scoreboard, objective);
        List<PlayerInfo> infos = getPlayerInfos();
        List<Component> names = new ArrayList<>();
        int nameWidth = 0;
        for (PlayerInfo info : infos) {
            names.add(getNameForDisplay(info));
            nameWidth = Math.max(nameWidth, minecraft.font.width(names.get(names.size() - 1).getString()));
        }
        int width = nameWidth + PING_WIDTH;
        int x = screenWidth / 2 - width / 2;
        context.fill(x - 1, 9, x + width + 1, 10 + infos.size() * 9, 0x80000000);
        for (int i = 0; i < infos.size(); i++) {
            int y = 10 + i * 9;
            context.fill(x, y, x + width, y + 8, 0x20FFFFFF);
            context.text(minecraft.font, names.get(i), x, y, -1);
            extractPingIcon(context, width, x, y, infos.get(i));
        }
        Mixins.tail(this, "extractRenderState", context, screenWidth, scoreboard, objective);
    }

    protected void extractPingIcon(GuiGraphicsExtractor context, int width, int x, int y, PlayerInfo info) {
        if (Mixins.head(this, "extractPingIcon", context, width, x, y, info)) return;
        int ms = info.getLatency();
        String bars = ms < 0 ? "unknown" : ms < 150 ? "5" : ms < 300 ? "4" : ms < 600 ? "3" : ms < 1000 ? "2" : "1";
        context.blitSprite(Identifier.fromNamespaceAndPath("minecraft", "icon/ping_" + bars), x + width - 11, y, 10, 8);
    }
}
