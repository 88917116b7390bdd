/*
 * Shortens the number of ticks an entity waits before changing dimension, in step with the
 * server's slowdown. The vanilla return value is passed through CompensationMath.adjustDuration
 * with the TickRateService factor. No state is kept, and there is no side check, so it applies on
 * whichever side calls the method.
 */
package com.mivolia.ticksmoothing.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mivolia.ticksmoothing.config.TickSmoothingConfig;
import com.mivolia.ticksmoothing.core.CompensationMath;
import com.mivolia.ticksmoothing.core.TickRateService;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Compensates the delay returned by {@code Entity.getDimensionChangingDelay()}. Scaling by the
 * factor keeps the wall-clock delay approximately constant at lower TPS.
 */
@Mixin(Entity.class)
public abstract class SkdEntityPortalDelayMixin {

    @ModifyReturnValue(method = "getDimensionChangingDelay", at = @At("RETURN"),
            remap = false)
    private int tick_smoothing$compensatePortalDelay(final int original) {
        if (!TickSmoothingConfig.enabled()) {
            return original;
        }
        if (!TickSmoothingConfig.portal()) {
            return original;
        }
        final float factor = TickRateService.INSTANCE.factor();
        // At full speed, or for a delay of zero or less, the vanilla value is returned untouched.
        if (factor >= 1.0f || original <= 0) {
            return original;
        }
        // Example: a delay of 300 at factor 0.5 becomes 150 ticks, which is about the same
        // wall-clock wait at half the tick rate.
        return CompensationMath.adjustDuration(original, factor);
    }
}
