package com.mivolia.ticksmoothing.mixin;

import com.mivolia.ticksmoothing.config.TickSmoothingConfig;
import com.mivolia.ticksmoothing.core.CompensationMath;
import com.mivolia.ticksmoothing.core.TickRateService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Catches up on missed status-effect ticks in {@code LivingEntity.baseTick()}, just before the
 * vanilla {@code tickEffects()} call.
 *
 * <p>We invoke {@link #tickEffects()} directly for each of the missed-tick iterations instead of
 * overwriting effect durations, so the vanilla effect logic runs unchanged.
 *
 * <p>For damage-over-time effects this catches up on lost tick damage; for other effects it
 * shortens the remaining duration accordingly.
 *
 * <p>Gated behind {@link TickSmoothingConfig#potionEffects()}.
 */
@Mixin(LivingEntity.class)
public abstract class SkdLivingEntityPotionEffectsMixin {

    /**
     * Shadowed so the protected vanilla method can be called directly.
     */
    @Shadow(remap = false)
    protected abstract void tickEffects();

    /**
     * Injected just before the vanilla call, so the extra iterations run first and vanilla's own
     * call still follows. Each tick then runs 1 + extra effect ticks.
     */
    @Inject(method = "baseTick",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;tickEffects()V"),
            remap = false)
    private void tick_smoothing$compensatePotionEffects(final CallbackInfo ci) {
        if (!TickSmoothingConfig.enabled()) {
            return;
        }
        if (!TickSmoothingConfig.potionEffects()) {
            return;
        }

        final Entity self = (Entity) (Object) this;
        // Only the server-side copy runs extra effect ticks.
        if (self.level().isClientSide()) {
            return;
        }

        final float factor = TickRateService.INSTANCE.factor();
        if (factor >= 1.0f) {
            return;
        }
        // Capped at 10, so one slow tick runs at most 11 effect ticks. An extra of 0 leaves the
        // loop empty.
        final int extra = CompensationMath.extraIterations(
                TickRateService.INSTANCE.pollMissedTicks(), 10);
        for (int i = 0; i < extra; i++) {
            this.tickEffects();
        }
    }
}
