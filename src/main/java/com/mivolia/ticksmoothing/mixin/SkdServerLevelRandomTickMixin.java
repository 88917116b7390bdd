package com.mivolia.ticksmoothing.mixin;

import com.mivolia.ticksmoothing.config.TickSmoothingConfig;
import com.mivolia.ticksmoothing.core.TickRateService;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Modifies the first {@code int} argument (the random tick speed) of
 * {@code ServerLevel.tickChunk}.
 *
 * <p>Math: at factor = 0.5 (10 TPS) we multiply by 2; at factor = 0.25 (5 TPS) we multiply by 4.
 * Capped at {@link TickSmoothingConfig#maxRandomTickMultiplier()}. Below
 * {@link TickSmoothingConfig#randomTickTpsFloor()} we do not touch the random tick at all.
 */
@Mixin(ServerLevel.class)
public abstract class SkdServerLevelRandomTickMixin {

    /**
     * The first int argument is replaced at HEAD, so the whole method body sees the scaled speed.
     */
    @ModifyVariable(method = "tickChunk", at = @At("HEAD"), ordinal = 0, argsOnly = true, remap = false)
    private int tick_smoothing$compensateRandomTickSpeed(final int original) {
        if (!TickSmoothingConfig.enabled()) {
            return original;
        }
        if (!TickSmoothingConfig.randomTick()) {
            return original;
        }

        final float factor = TickRateService.INSTANCE.factor();
        if (factor >= 1.0f) {
            return original;
        }
        // Below the configured TPS floor the speed is left at its vanilla value.
        if (TickRateService.INSTANCE.smoothedTps() < TickSmoothingConfig.randomTickTpsFloor()) {
            return original;
        }

        final int cap = TickSmoothingConfig.maxRandomTickMultiplier();
        // Example: speed 3 at factor 0.4 gives round(7.5) = 8. With a cap of 2 the result is
        // min(8, 6) = 6. A speed of 0 stays 0.
        final int scaled = Math.round(original / factor);
        return Math.min(scaled, original * cap);
    }
}
