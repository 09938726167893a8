// Stand-in for Minecraft 26.1's ClientPacketListener: the online players, and chat sent to the server,
// which Fabric API's ALLOW_CHAT may keep back.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;

public class ClientPacketListener {
    private final List<PlayerInfo> players;
    public final List<String> sentToServer = new ArrayList<>();

    public ClientPacketListener(List<PlayerInfo> players) { this.players = players; }

    public Collection<PlayerInfo> getOnlinePlayers() { return players; }

    /** Returns whether the line went to the server. */
    public boolean sendChat(String message) {
        if (!ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(message)) return false;
        return sentToServer.add(message);
    }
}
