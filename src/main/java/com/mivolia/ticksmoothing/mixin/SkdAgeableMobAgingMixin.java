package com.mivolia.ticksmoothing.mixin;

import com.mivolia.ticksmoothing.config.TickSmoothingConfig;
import com.mivolia.ticksmoothing.core.CompensationMath;
import com.mivolia.ticksmoothing.core.TickRateService;

import net.minecraft.world.entity.AgeableMob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Compensates the aging timer at {@link AgeableMob#aiStep()}.
 *
 * <p>The {@code age} value moves toward 0 by 1 each server tick. At reduced TPS the player
 * observes the aging lag. We move {@code age} toward 0 by the number of missed ticks, which
 * makes a baby take as long to grow up in wall-clock terms at any TPS.
 */
@Mixin(value = AgeableMob.class)
public abstract class SkdAgeableMobAgingMixin {

    /**
     * Runs after vanilla aiStep, so vanilla's own one-tick step is already applied; this adds the
     * missed ticks on top.
     */
    @Inject(method = "aiStep()V", at = @At("TAIL"), remap = false)
    private void tick_smoothing$compensateAging(final CallbackInfo ci) {
        if (!TickSmoothingConfig.enabled()) {
            return;
        }
        if (!TickSmoothingConfig.mobTimers()) {
            return;
        }

        final AgeableMob self = (AgeableMob) (Object) this;
        // Only the server changes the age, and dead mobs are left alone.
        if (self.level().isClientSide() || !self.isAlive()) {
            return;
        }

        final float factor = TickRateService.INSTANCE.factor();
        if (factor >= 1.0f) {
            return;
        }
        // Every mob reads the same missed-tick count this tick. At most 10 extra ticks are applied
        // per call.
        final int extra = CompensationMath.extraIterations(
                TickRateService.INSTANCE.pollMissedTicks(), 10);
        if (extra <= 0) {
            return;
        }

        // Age moves toward 0 from either side. We adjust to close the gap by `extra` ticks.
        final int age = self.getAge();
        // Clamping at 0 keeps the sign of age from flipping. Example: age -5 with 10 extra becomes
        // 0, not 5.
        if (age < 0) {
            self.setAge(Math.min(0, age + extra));
        } else if (age > 0) {
            self.setAge(Math.max(0, age - extra));
        }
    }
}
