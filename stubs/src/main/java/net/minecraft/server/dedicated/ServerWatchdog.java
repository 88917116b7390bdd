// Stand-in for the dedicated server's hang watchdog: each run checks the last tick once.
package net.minecraft.server.dedicated;

import java.util.concurrent.TimeUnit;
import net.minecraft.server.MinecraftServer;

public class ServerWatchdog implements Runnable {
    private final MinecraftServer server;
    private final long maxTickTimeNanos;

    public ServerWatchdog(final MinecraftServer server) {
        this.server = server;
        // Fixed here; the game takes this from the server's max-tick-time property.
        this.maxTickTimeNanos = TimeUnit.SECONDS.toNanos(60);
    }

    @Override
    public void run() {
        if (server.getLastTickNanos() > maxTickTimeNanos) {
            System.err.println("A single server tick took " + server.getLastTickNanos() / 1.0e9
                    + " seconds (should be max " + maxTickTimeNanos / 1.0e9 + "); stopping the server");
            server.halt();
        }
    }
}
