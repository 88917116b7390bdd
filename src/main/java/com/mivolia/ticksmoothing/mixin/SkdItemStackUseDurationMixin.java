package com.mivolia.ticksmoothing.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mivolia.ticksmoothing.config.TickSmoothingConfig;
import com.mivolia.ticksmoothing.core.CompensationMath;
import com.mivolia.ticksmoothing.core.TickRateService;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Compensates vanilla item-use duration values returned by {@code ItemStack.getUseDuration}.
 *
 * <p>Vanilla durations (eating, drinking, etc.) are denominated in server ticks. At reduced TPS
 * the wall-clock length of each server tick grows, so a 32-tick eat takes 32 &times; 50 ms at
 * 20 TPS but 32 &times; 66 ms at 15 TPS. By scaling the raw return value with {@code factor}
 * we keep the wall-clock duration approximately constant.
 */
@Mixin(ItemStack.class)
public abstract class SkdItemStackUseDurationMixin {

    /**
     * Example: 32 ticks at factor 0.75 (15 TPS) gives ceil(24.0) = 24 ticks. That is about 24 ×
     * 66.7 ms = 1.6 s, the same as 32 × 50 ms.
     */
    @ModifyReturnValue(method = "getUseDuration", at = @At("RETURN"))
    private int tick_smoothing$compensateUseDuration(final int original) {
        if (!TickSmoothingConfig.enabled()) {
            return original;
        }
        if (!TickSmoothingConfig.itemUse()) {
            return original;
        }
        final float factor = TickRateService.INSTANCE.factor();
        // Zero or negative durations are returned unchanged.
        if (factor >= 1.0f || original <= 0) {
            return original;
        }
        return CompensationMath.adjustDuration(original, factor);
    }
}
