// Stand-in for Minecraft 26.1's PlayerChatMessage, named by Fabric API's chat listener; the mod reads none.
package net.minecraft.network.chat;

public class PlayerChatMessage {
}
