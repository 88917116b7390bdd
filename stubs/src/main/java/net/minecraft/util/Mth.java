// Stand-in for the game's math helpers: only what the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static int ceil(final double value) {
        return (int) Math.ceil(value);
    }

    public static int clamp(final int value, final int min, final int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(final float value, final float min, final float max) {
        return Math.min(Math.max(value, min), max);
    }
}
