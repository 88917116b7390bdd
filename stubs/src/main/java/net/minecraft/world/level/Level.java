// Stand-in for the game's level: its side and its day clock.
package net.minecraft.world.level;

public class Level {
    private final boolean clientSide;
    private long dayTime;

    public Level(final boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getDayTime() {
        return dayTime;
    }

    /** One tick of the day clock. */
    public void tickTime() {
        dayTime += advanceDaytime();
    }

    /** The day clock's step for this tick. */
    protected long advanceDaytime() {
        return 1L;
    }
}
