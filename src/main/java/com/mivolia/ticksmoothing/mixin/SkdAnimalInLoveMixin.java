package com.mivolia.ticksmoothing.mixin;

import com.mivolia.ticksmoothing.config.TickSmoothingConfig;
import com.mivolia.ticksmoothing.core.CompensationMath;
import com.mivolia.ticksmoothing.core.TickRateService;

import net.minecraft.world.entity.animal.Animal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Compensates the {@code inLove} count-down timer on {@link Animal}. When the TPS drops, lovers
 * stay in that state far too long from the player's perspective. We subtract the missed-tick
 * count so the real-time counter is consistent.
 */
@Mixin(value = Animal.class)
public abstract class SkdAnimalInLoveMixin {

    /**
     * Runs after vanilla aiStep, so vanilla's own decrement has already happened this tick.
     */
    @Inject(method = "aiStep()V", at = @At("TAIL"), remap = false)
    private void tick_smoothing$compensateInLove(final CallbackInfo ci) {
        if (!TickSmoothingConfig.enabled()) {
            return;
        }
        if (!TickSmoothingConfig.mobTimers()) {
            return;
        }

        final Animal self = (Animal) (Object) this;
        // Only the server-side copy is adjusted.
        if (self.level().isClientSide()) {
            return;
        }

        final float factor = TickRateService.INSTANCE.factor();
        if (factor >= 1.0f) {
            return;
        }
        // Every animal reads the same missed-tick count this tick, capped at 10 per call.
        final int extra = CompensationMath.extraIterations(
                TickRateService.INSTANCE.pollMissedTicks(), 10);
        if (extra <= 0) {
            return;
        }

        // inLoveTime > 0 counts downward. Subtract missed ticks.
        final int inLove = self.getInLoveTime();
        // Zero or negative values are left alone. Example: inLoveTime 6 with 10 extra becomes 0,
        // not -4.
        if (inLove > 0) {
            self.setInLoveTime(Math.max(0, inLove - extra));
        }
    }
}
