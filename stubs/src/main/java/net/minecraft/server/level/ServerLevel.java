// Stand-in for the server's level: counts the random ticks its chunks receive.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private long randomTicks;

    public ServerLevel() {
        super(false);
    }

    /** Gives the chunk as many random ticks as the random tick speed says. */
    public void tickChunk(final int randomTickSpeed) {
        randomTicks += randomTickSpeed;
    }

    public long getRandomTicks() {
        return randomTicks;
    }
}
