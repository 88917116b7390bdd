package com.mivolia.ticksmoothing.core;

import net.minecraft.util.Mth;

/**
 * Stateless, side-effect-free formulas used by every compensator mixin. All methods are pure
 * functions so they can be unit tested without a running Minecraft environment.
 *
 * <p>Notation: {@code factor} is the ratio {@code actualTps / 20.0}, clamped to at most
 * {@code 1.0}. At 10 TPS the factor is {@code 0.5}; at 20 TPS it is {@code 1.0}.
 *
 * <p>Vanilla timers count server ticks. At halved TPS each server tick covers twice as much
 * wall-clock time, so a task counted N times runs for 2N wall seconds. To preserve real-time
 * semantics from the player's perspective, tick durations are scaled by {@code factor} and
 * per-tick progress by {@code 1/factor}.
 */
public final class CompensationMath {

    private CompensationMath() {}

    /**
     * Scales a vanilla duration expressed in server ticks so that it tracks approximate real
     * wall-clock time. The result is {@code baseTicks * factor}, rounded up and at least 1.
     */
    public static int adjustDuration(int baseTicks, float factor) {
        // Zero and negative durations are returned unchanged, so the floor of 1 below never turns
        // a zero duration into a one-tick one.
        if (baseTicks <= 0) {
            return baseTicks;
        }
        // Example: 32 ticks at factor 0.75 gives ceil(24.0) = 24. The floor of 1 keeps a positive
        // duration from reaching 0, even when factor is 0 or below.
        return Math.max(1, Mth.ceil(baseTicks * factor));
    }

    /**
     * Scales a per-tick progress value (for items like the bow or break-progress dynamics) so
     * that the player's perceived wall-clock time is consistent. Dividing by factor undoes the
     * vanilla assumption that one server tick always equals 50 ms of real time.
     */
    public static float scaleProgressPerTick(float perTickProgress, float factor) {
        // A factor of 0 or below would divide by zero or flip the sign, so the value passes
        // through unscaled.
        if (factor <= 0.0f) {
            return perTickProgress;
        }
        // Example: 0.1 per tick at factor 0.5 becomes 0.2. The result is not capped here.
        return perTickProgress / factor;
    }

    /**
     * Number of extra iterations of a vanilla per-tick processing step that should be run to
     * preserve real-time behaviour. Caps at {@code maxExtra} so single-tick spikes can't spiral.
     */
    public static int extraIterations(int missedTicks, int maxExtra) {
        // Negative counts become 0. Example: 37 missed ticks with maxExtra 10 gives 10.
        return Mth.clamp(missedTicks, 0, maxExtra);
    }

    /** Convenience: clamp a float to {@code [0,1]}. */
    public static float clamp01(float v) {
        return Mth.clamp(v, 0.0f, 1.0f);
    }
}
