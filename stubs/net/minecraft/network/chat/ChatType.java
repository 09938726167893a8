// Stand-in for Minecraft 26.1's ChatType, whose Bound is named by Fabric API's chat listener; the mod reads none.
package net.minecraft.network.chat;

public class ChatType {
    public static class Bound {
    }
}
