// Stand-in for the game server: its recent tick times and whether it still runs.
package net.minecraft.server;

public class MinecraftServer {
    private final long[] tickTimesNanos = new long[100];
    private int tickCount;
    private volatile boolean running = true;

    /** Called by the host after each tick with the time the tick took. */
    public void recordTick(final long nanos) {
        tickTimesNanos[tickCount++ % tickTimesNanos.length] = nanos;
    }

    /** Average over the recorded ticks, the last 100 at most. */
    public long getAverageTickTimeNanos() {
        final int filled = Math.min(tickCount, tickTimesNanos.length);
        long sum = 0;
        for (int i = 0; i < filled; i++) {
            sum += tickTimesNanos[i];
        }
        return filled == 0 ? 0 : sum / filled;
    }

    public long getLastTickNanos() {
        return tickCount == 0 ? 0 : tickTimesNanos[(tickCount - 1) % tickTimesNanos.length];
    }

    public boolean isRunning() {
        return running;
    }

    public void halt() {
        running = false;
    }
}
