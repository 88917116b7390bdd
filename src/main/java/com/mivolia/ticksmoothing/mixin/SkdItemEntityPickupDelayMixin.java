package com.mivolia.ticksmoothing.mixin;

import com.mivolia.ticksmoothing.config.TickSmoothingConfig;
import com.mivolia.ticksmoothing.core.TickRateService;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Compensates {@code ItemEntity.pickupDelay}. The field is only adjusted when it is non-zero and
 * not the sentinel value 32767. A TAIL hook on {@code tick()} subtracts the missed ticks to
 * preserve wall-clock dwell time at reduced TPS.
 */
@Mixin(ItemEntity.class)
public abstract class SkdItemEntityPickupDelayMixin {

    /**
     * Shadowed so the private field can be read and written directly.
     */
    @Shadow(remap = false)
    private int pickupDelay;

    @Inject(method = "tick()V", at = @At("TAIL"), remap = false)
    private void tick_smoothing$acceleratePickupDelay(final CallbackInfo ci) {
        if (!TickSmoothingConfig.enabled()) {
            return;
        }
        if (!TickSmoothingConfig.itemPickup()) {
            return;
        }
        // Zero, negative and 32767 are left untouched.
        if (pickupDelay <= 0 || pickupDelay == 32767) {
            return;
        }

        final float factor = TickRateService.INSTANCE.factor();
        if (factor >= 1.0f) {
            return;
        }
        // Subtract the full missed-tick count, never going below zero.
        final int extra = TickRateService.INSTANCE.pollMissedTicks();
        if (extra > 0) {
            this.pickupDelay = Math.max(0, this.pickupDelay - extra);
        }
    }
}
