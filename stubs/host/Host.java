// The stand-in host: does Fabric Loader's part (reads each fabric.mod.json on the class path, has Mixins
// apply the mixin configs it names, creates and calls its client entrypoints) and then drives the
// stand-in game, one line a host event. It names no class of any mod.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class Host {
    public static final String HELP = "join ADDRESS|- NAME:PING... | world LEVEL NAME:PING... | leave | chat TEXT"
            + " | game TEXT | actionbar TEXT | say TEXT | hold KEY | release KEY (tab, editmode, quickpin)"
            + " | open | close (the chat screen) | mouse X Y | down left|right | up left|right | tick [N] | frame";

    private final Minecraft mc = Minecraft.getInstance();

    private Host() {}

    /** Loads the mods on the class path; once a run. */
    public static Host start() throws Exception {
        ClassLoader loader = Host.class.getClassLoader();
        List<ClientModInitializer> entrypoints = new ArrayList<>();
        Enumeration<URL> mods = loader.getResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            JsonObject mod = read(mods.nextElement());
            // Each mixins entry is read as a plain config name, and the key must be present.
            // Fabric Loader treats mixins as optional and also accepts objects with a config and
            // an environment.
            for (JsonElement name : mod.getAsJsonArray("mixins")) {
                JsonObject config = read(loader.getResource(name.getAsString()));
                for (String side : List.of("mixins", "client")) {
                    if (!config.has(side)) continue;
                    for (JsonElement mixin : config.getAsJsonArray(side)) {
                        Mixins.apply(Class.forName(config.get("package").getAsString() + "." + mixin.getAsString()));
                    }
                }
            }
            // Only client entrypoints are created, each from a plain class name, and the
            // entrypoints key must be present. Fabric Loader on a client also runs main
            // entrypoints before client ones, and it accepts object entries with an adapter as
            // well as method or field references.
            for (JsonElement name : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                entrypoints.add((ClientModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance());
            }
        }
        entrypoints.forEach(ClientModInitializer::onInitializeClient);
        return new Host();
    }

    private static JsonObject read(URL url) throws Exception {
        try (var in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** Runs one host event and returns what it prints. */
    public List<String> run(String line) {
        String[] words = line.trim().split("\\s+");
        String rest = line.trim().substring(words[0].length()).trim();
        switch (words[0]) {
            case "join" -> mc.join(words[1].equals("-") ? null : new ServerData(words[1], words[1]), null, players(words));
            case "world" -> mc.join(null, new IntegratedServer(words[1]), players(words));
            case "leave" -> mc.disconnect();
            case "chat" -> ClientReceiveMessageEvents.CHAT.invoker()
                    .onReceiveChatMessage(Component.literal(rest), null, null, null, Instant.now());
            case "game", "actionbar" -> ClientReceiveMessageEvents.GAME.invoker()
                    .onReceiveGameMessage(Component.literal(rest), words[0].equals("actionbar"));
            case "say" -> {
                return List.of(mc.getConnection().sendChat(rest) ? "sent to the server" : "kept by the client");
            }
            case "hold", "release" -> key(words[1]).setDown(words[0].equals("hold"));
            case "open" -> mc.setScreen(new Screen());
            case "close" -> mc.setScreen(null);
            case "mouse" -> mc.mouseHandler.cursorPos(
                    Double.parseDouble(words[1]) * mc.getWindow().getScreenWidth() / mc.getWindow().getGuiScaledWidth(),
                    Double.parseDouble(words[2]) * mc.getWindow().getScreenHeight() / mc.getWindow().getGuiScaledHeight());
            case "down", "up" -> mc.mouseHandler.mouseButton(
                    words[1].equals("right") ? GLFW.GLFW_MOUSE_BUTTON_RIGHT : GLFW.GLFW_MOUSE_BUTTON_LEFT,
                    words[0].equals("down") ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE);
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) mc.runTick();
            }
            case "frame" -> {
                List<String> out = new ArrayList<>();
                out.add("mouse " + (mc.mouseHandler.isMouseGrabbed() ? "grabbed" : "free")
                        + ", screen " + (mc.screen == null ? "none" : "open"));
                out.addAll(mc.lastFrame.drawn);
                return out;
            }
            default -> throw new IllegalArgumentException("unknown event: " + words[0] + "; events: " + HELP);
        }
        return List.of();
    }

    private static List<PlayerInfo> players(String[] words) {
        List<PlayerInfo> players = new ArrayList<>();
        for (String word : Arrays.copyOfRange(words, 2, words.length)) {
            String[] nameAndPing = word.split(":");
            String name = nameAndPing[0];
            players.add(new PlayerInfo(new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name),
                    nameAndPing.length > 1 ? Integer.parseInt(nameAndPing[1]) : 0));
        }
        return players;
    }

    private KeyMapping key(String name) {
        if (name.equals("tab")) return mc.keyPlayerList;
        return KeyMappingHelper.REGISTERED.stream()
                .filter(k -> k.getName().equals(name) || k.getName().endsWith("." + name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no key " + name));
    }

    public static void main(String[] args) throws Exception {
        Host host = start();
        System.out.println("Mods started. Events: " + HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                host.run(line).forEach(System.out::println);
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
    }
}
