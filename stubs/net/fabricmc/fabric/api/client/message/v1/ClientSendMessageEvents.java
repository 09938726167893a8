// Stand-in for Fabric API's ClientSendMessageEvents: the first listener that says no stops the message.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    public static final Event<AllowChat> ALLOW_CHAT =
            new Event<>(listeners -> message -> listeners.stream().allMatch(l -> l.allowSendChatMessage(message)));

    public interface AllowChat { boolean allowSendChatMessage(String message); }
}
