package com.mivolia.ticksmoothing.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mivolia.ticksmoothing.config.TickSmoothingConfig;
import com.mivolia.ticksmoothing.core.CompensationMath;
import com.mivolia.ticksmoothing.core.TickRateService;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Compensates world daylight cycle advance in {@code Level.advanceDaytime}. We scale up the
 * returned advance so total wall-clock day length matches vanilla at any TPS.
 */
@Mixin(Level.class)
public abstract class SkdLevelAdvanceDaytimeMixin {

    /** The fraction of a step not yet advanced, carried to the next tick. */
    @Unique
    private double tick_smoothing$daytimeCarry;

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
        // The fraction is carried, so the day advances by 1/factor a tick on average. Example: a
        // step of 1 at factor 0.75 gives 1.333, so three ticks advance 1, 1 and 2.
        final double scaled = CompensationMath.scaleProgressPerTick(originalStepReturn, factor)
                + tick_smoothing$daytimeCarry;
        final long step = (long) scaled;
        tick_smoothing$daytimeCarry = scaled - step;
        return step;
    }
}
