package com.mivolia.ticksmoothing.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mivolia.ticksmoothing.config.TickSmoothingConfig;
import com.mivolia.ticksmoothing.core.CompensationMath;
import com.mivolia.ticksmoothing.core.TickRateService;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Compensates world daylight cycle advance in {@code Level.advanceDaytime}. We scale up the
 * returned advance so total wall-clock day length matches vanilla at any TPS.
 */
@Mixin(Level.class)
public abstract class SkdLevelAdvanceDaytimeMixin {

    /**
     * Example: a step of 1 at factor 0.5 becomes 2.
     */
    @ModifyReturnValue(method = "advanceDaytime", at = @At("RETURN"))
    private long tick_smoothing$compensateDaytime(final long originalStepReturn) {
        if (!TickSmoothingConfig.enabled()) {
            return originalStepReturn;
        }
        if (!TickSmoothingConfig.daytime()) {
            return originalStepReturn;
        }
        final float factor = TickRateService.INSTANCE.factor();
        // Zero or negative steps are returned unchanged.
        if (factor >= 1.0f || originalStepReturn <= 0L) {
            return originalStepReturn;
        }
        // The cast truncates. Example: a step of 1 at factor 0.75 gives 1.333, which becomes 1.
        return (long) CompensationMath.scaleProgressPerTick(originalStepReturn, factor);
    }
}
