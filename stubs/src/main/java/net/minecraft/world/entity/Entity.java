// Stand-in for the game's entity: its level, whether it is removed, and its portal delay.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Entity {
    private final Level level;
    private boolean removed;

    public Entity(final Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void discard() {
        removed = true;
    }

    /** Ticks an entity waits in a portal before it changes dimension. */
    public int getDimensionChangingDelay() {
        return 10;
    }
}
