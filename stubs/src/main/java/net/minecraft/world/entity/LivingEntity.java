// Stand-in for the game's living entity: one status effect whose duration runs down each tick.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    /** Remaining ticks of the active effect. */
    public int effectDuration;

    public LivingEntity(final Level level) {
        super(level);
    }

    public void baseTick() {
        tickEffects();
    }

    protected void tickEffects() {
        if (effectDuration > 0) {
            effectDuration--;
        }
    }
}
