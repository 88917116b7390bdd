// Stand-in for the loader's server tick events.
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
    private final MinecraftServer server;

    protected ServerTickEvent(final MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Posted after the server has finished a tick. */
    public static class Post extends ServerTickEvent {
        public Post(final MinecraftServer server) {
            super(server);
        }
    }
}
