package com.mivolia.ticksmoothing.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mivolia.ticksmoothing.config.TickSmoothingConfig;
import com.mivolia.ticksmoothing.core.TickRateService;

import net.minecraft.world.item.BowItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Compensates the derived bow power returned by {@link BowItem#getPowerForTime(int)}.
 *
 * <p>At reduced TPS fewer server ticks pass during the same wall-clock draw time. Dividing the
 * derived power by the factor (and capping it at {@code 1}) restores the real-time-correct power.
 */
@Mixin(BowItem.class)
public abstract class SkdBowItemPowerMixin {

    /**
     * Static to match the static target method.
     */
    @ModifyReturnValue(method = "getPowerForTime", at = @At("RETURN"))
    private static float tick_smoothing$compensateBowPower(final float original) {
        if (!TickSmoothingConfig.enabled()) {
            return original;
        }
        if (!TickSmoothingConfig.bow()) {
            return original;
        }
        final float factor = TickRateService.INSTANCE.factor();
        if (factor >= 1.0f) {
            return original;
        }
        // Example: power 0.4 at factor 0.5 becomes 0.8; 0.7 would become 1.4 and is capped at 1.
        return Math.min(1.0f, original / factor);
    }
}
