/*
 * Shortens the crossbow's full-charge tick count in step with the server's tick rate, using the
 * factor published by TickRateService and the rounding of CompensationMath.adjustDuration. Nothing
 * is stored between calls.
 */
package com.mivolia.ticksmoothing.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mivolia.ticksmoothing.config.TickSmoothingConfig;
import com.mivolia.ticksmoothing.core.CompensationMath;
import com.mivolia.ticksmoothing.core.TickRateService;

import net.minecraft.world.item.CrossbowItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Compensates {@code CrossbowItem.getChargeDuration} — the "how many ticks to fully charge"
 * getter — so player wall-clock charge time stays uniform at any TPS.
 */
@Mixin(CrossbowItem.class)
public abstract class SkdCrossbowChargeDurationMixin {

    @ModifyReturnValue(method = "getChargeDuration", at = @At("RETURN"))
    private static int tick_smoothing$compensateCrossbowCharge(final int original) {
        if (!TickSmoothingConfig.enabled()) {
            return original;
        }
        if (!TickSmoothingConfig.crossbow()) {
            return original;
        }
        final float factor = TickRateService.INSTANCE.factor();
        // Durations of zero or less pass through unchanged, matching the guard inside
        // adjustDuration.
        if (factor >= 1.0f || original <= 0) {
            return original;
        }
        // Example: 25 ticks at factor 0.5 gives ceil(12.5) = 13, and the result never drops below
        // 1 tick.
        return CompensationMath.adjustDuration(original, factor);
    }
}
