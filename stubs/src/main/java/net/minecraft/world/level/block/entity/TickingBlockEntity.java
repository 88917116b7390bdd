// Stand-in for the game's block-entity ticker.
package net.minecraft.world.level.block.entity;

public interface TickingBlockEntity {
    void tick();

    /** The block entity's type id, {@code namespace:id}. */
    String getType();
}
