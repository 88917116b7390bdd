package com.mivolia.ticksmoothing.mixin;

import com.mivolia.ticksmoothing.config.TickSmoothingConfig;
import com.mivolia.ticksmoothing.core.CompensationMath;
import com.mivolia.ticksmoothing.core.TickRateService;

import net.minecraft.world.entity.item.PrimedTnt;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Compensates the TNT fuse in {@link PrimedTnt#tick()}. We subtract the missed-tick count so the
 * wall-clock explosion time stays consistent. The explosion itself is left to vanilla's tick
 * logic; the only job here is to advance the timer.
 */
@Mixin(PrimedTnt.class)
public abstract class SkdPrimedTntFuseMixin {

    /**
     * Runs after vanilla tick, so vanilla's own decrement has already happened.
     */
    @Inject(method = "tick()V", at = @At("TAIL"), remap = false)
    private void tick_smoothing$compensateFuse(final CallbackInfo ci) {
        if (!TickSmoothingConfig.enabled()) {
            return;
        }
        if (!TickSmoothingConfig.tnt()) {
            return;
        }
        final PrimedTnt self = (PrimedTnt) (Object) this;
        if (self.level().isClientSide()) {
            return;
        }

        final float factor = TickRateService.INSTANCE.factor();
        if (factor >= 1.0f) {
            return;
        }
        final int fuse = self.getFuse();
        // A spent fuse is left alone.
        if (fuse <= 0) {
            return;
        }
        final int extra = CompensationMath.extraIterations(
                TickRateService.INSTANCE.pollMissedTicks(), 10);
        if (extra > 0) {
            // Clamped at 0. This hook only lowers the fuse and never triggers the explosion
            // itself.
            self.setFuse(Math.max(0, fuse - extra));
        }
    }
}
