// Stand-in for the game's dropped item: its pickup delay counts down by one a tick; 32767 never does.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private int pickupDelay;

    public ItemEntity(final Level level, final int pickupDelay) {
        super(level);
        this.pickupDelay = pickupDelay;
    }

    public void tick() {
        if (pickupDelay > 0 && pickupDelay != 32767) {
            pickupDelay--;
        }
    }

    public int getPickupDelay() {
        return pickupDelay;
    }
}
