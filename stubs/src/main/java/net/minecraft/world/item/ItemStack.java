// Stand-in for the game's item stack: an item that takes a number of ticks to use.
package net.minecraft.world.item;

public class ItemStack {
    private final int useDuration;

    public ItemStack(final int useDuration) {
        this.useDuration = useDuration;
    }

    public int getUseDuration() {
        return useDuration;
    }
}
