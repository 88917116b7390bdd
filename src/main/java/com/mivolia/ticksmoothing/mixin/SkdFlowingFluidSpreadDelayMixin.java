/*
 * Shrinks the tick delay between fluid spread steps as the server's tick rate drops, so flow keeps
 * a similar real-time pace. The vanilla value is checked against the config switches and the
 * TickRateService factor, then rescaled by CompensationMath.adjustDuration, and no state is kept
 * between calls.
 */
package com.mivolia.ticksmoothing.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mivolia.ticksmoothing.config.TickSmoothingConfig;
import com.mivolia.ticksmoothing.core.CompensationMath;
import com.mivolia.ticksmoothing.core.TickRateService;

import net.minecraft.world.level.material.FlowingFluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Compensates {@code FlowingFluid.getSpreadDelay} so water/lava flow takes a wall-clock time
 * that matches at reduced TPS.
 */
@Mixin(FlowingFluid.class)
public abstract class SkdFlowingFluidSpreadDelayMixin {

    @ModifyReturnValue(method = "getSpreadDelay", at = @At("RETURN"))
    private int tick_smoothing$compensateSpreadDelay(final int original) {
        if (!TickSmoothingConfig.enabled()) {
            return original;
        }
        if (!TickSmoothingConfig.fluidSpread()) {
            return original;
        }
        final float factor = TickRateService.INSTANCE.factor();
        if (factor >= 1.0f || original <= 0) {
            return original;
        }
        // Example at factor 0.75: a delay of 5 gives ceil(3.75) = 4, and a delay of 30 gives
        // ceil(22.5) = 23.
        return CompensationMath.adjustDuration(original, factor);
    }
}
