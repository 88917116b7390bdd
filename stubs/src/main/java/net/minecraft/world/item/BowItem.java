// Stand-in for the game's bow: full power after 20 ticks of drawing.
package net.minecraft.world.item;

public class BowItem {
    public static float getPowerForTime(final int drawTicks) {
        return Math.min(1.0f, drawTicks / 20.0f);
    }
}
