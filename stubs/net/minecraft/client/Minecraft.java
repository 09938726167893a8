// Stand-in for Minecraft 26.1's client: holds the state the mod reads, joins and leaves worlds, and runs
// one loop step at a time (a frame, then a client tick). Nothing is rendered: a frame is a record.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import java.util.List;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.scores.Scoreboard;
import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyMapping keyPlayerList = new KeyMapping("key.playerlist", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_TAB, KeyMapping.Category.register(Identifier.fromNamespaceAndPath("minecraft", "multiplayer")));
    public GuiGraphicsExtractor lastFrame = new GuiGraphicsExtractor();
    private final Window window = new Window(854, 480, 2);
    private final PlayerTabOverlay tabList = new PlayerTabOverlay(this);
    private final Scoreboard scoreboard = new Scoreboard();
    private ClientPacketListener connection;
    private IntegratedServer singleplayerServer;
    private ServerData currentServer;

    public static Minecraft getInstance() { return INSTANCE; }

    public Window getWindow() { return window; }

    public ClientPacketListener getConnection() { return connection; }

    public boolean hasSingleplayerServer() { return singleplayerServer != null; }

    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }

    public ServerData getCurrentServer() { return currentServer; }

    /** Joins a server from the list, a connection with no list entry (both null), or a singleplayer world. */
    public void join(ServerData server, IntegratedServer world, List<PlayerInfo> players) {
        disconnect();
        currentServer = server;
        singleplayerServer = world;
        connection = new ClientPacketListener(players);
        player = new LocalPlayer();
        setScreen(null);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, new PacketSender() {}, this);
    }

    public void disconnect() {
        if (connection == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        connection = null;
        player = null;
        currentServer = null;
        singleplayerServer = null;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen == null) mouseHandler.grabMouse(); else mouseHandler.releaseMouse();
    }

    /** Draws a frame (the tab list while its key is held in a world, then the HUD elements), then ticks. */
    public void runTick() {
        GuiGraphicsExtractor frame = new GuiGraphicsExtractor();
        // Unlike the game, this also shows in a singleplayer world where the player is alone.
        if (connection != null && keyPlayerList.isDown()) {
            tabList.extractRenderState(frame, window.getGuiScaledWidth(), scoreboard, null);
        }
        HudElementRegistry.ELEMENTS.values().forEach(e -> e.extractRenderState(frame, DeltaTracker.ONE));
        lastFrame = frame;
        // The game runs its ticks, none or several, before the frame; here exactly one tick
        // follows it.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
