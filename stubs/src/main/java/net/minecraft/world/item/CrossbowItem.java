// Stand-in for the game's crossbow: it charges in 25 ticks.
package net.minecraft.world.item;

public class CrossbowItem {
    private static final int CHARGE_TICKS = 25;

    public static int getChargeDuration(final ItemStack crossbow) {
        return CHARGE_TICKS;
    }
}
