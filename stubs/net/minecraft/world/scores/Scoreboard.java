// Stand-in for Minecraft 26.1's Scoreboard, passed through the tab list unread.
package net.minecraft.world.scores;

public class Scoreboard {
}
