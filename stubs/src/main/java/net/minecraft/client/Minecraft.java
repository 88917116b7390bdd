// Stand-in for the game client: its integrated server, if any, and its local player.
package net.minecraft.client;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** Set by the host: null when the client is connected to a remote server. */
    public MinecraftServer singleplayerServer;
    public Player player;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }
}
