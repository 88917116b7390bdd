/*
 * Rewrites the per-tick break progress a block state reports, dividing it by the current
 * TickRateService factor so that fewer server ticks finish a break while the server runs slow.
 * Every call re-reads the config switches and the published factor, and the mixin keeps no state
 * of its own.
 */
package com.mivolia.ticksmoothing.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mivolia.ticksmoothing.config.TickSmoothingConfig;
import com.mivolia.ticksmoothing.core.CompensationMath;
import com.mivolia.ticksmoothing.core.TickRateService;

import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Compensates the per-tick block-break progress returned by
 * {@code BlockBehaviour.BlockStateBase.getDestroyProgress}.
 */
@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class SkdBlockStateBaseDestroyProgressMixin {

    @ModifyReturnValue(method = "getDestroyProgress", at = @At("RETURN"))
    private float tick_smoothing$compensateDestroyProgress(final float original) {
        if (!TickSmoothingConfig.enabled()) {
            return original;
        }
        if (!TickSmoothingConfig.blockBreaking()) {
            return original;
        }
        final float factor = TickRateService.INSTANCE.factor();
        // At full speed nothing needs changing, and zero or negative progress is passed back as is
        // rather than divided.
        if (factor >= 1.0f || original <= 0.0f) {
            return original;
        }
        // Example: 0.1 per tick at factor 0.5 becomes 0.2, so 5 ticks instead of 10 complete the
        // break.
        return CompensationMath.scaleProgressPerTick(original, factor);
    }
}
