/*
 * Pushes a sleeping player's sleep counter forward by the missed ticks from TickRateService, so
 * the counter reaches its limit sooner in real time when the server lags. It runs after each
 * server-side player tick and reads the same missed-tick count that the other compensators poll
 * during that server tick.
 */
package com.mivolia.ticksmoothing.mixin;

import com.mivolia.ticksmoothing.config.TickSmoothingConfig;
import com.mivolia.ticksmoothing.core.CompensationMath;
import com.mivolia.ticksmoothing.core.TickRateService;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Compensates the player's sleep counter in {@link Player#tick()}.
 */
@Mixin(value = Player.class)
public abstract class SkdPlayerSleepCounterMixin {

    /**
     * This counts upward while the player sleeps, and this hook writes it directly without going
     * past 100.
     */
    @Shadow(remap = false)
    private int sleepCounter;

    @Inject(method = "tick()V", at = @At("TAIL"), remap = false)
    private void tick_smoothing$compensateSleepCounter(final CallbackInfo ci) {
        if (!TickSmoothingConfig.enabled()) {
            return;
        }
        if (!TickSmoothingConfig.sleeping()) {
            return;
        }
        final Player self = (Player) (Object) this;
        if (self.level().isClientSide() || !self.isSleeping()) {
            return;
        }

        final float factor = TickRateService.INSTANCE.factor();
        if (factor >= 1.0f) {
            return;
        }
        // At most 10 ticks are added per call, however far the server fell behind.
        final int extra = CompensationMath.extraIterations(
                TickRateService.INSTANCE.pollMissedTicks(), 10);
        // A counter of zero is left alone, so only sleep already under way is sped up. Example: a
        // counter of 98 with 4 missed ticks becomes min(100, 102) = 100.
        if (extra > 0 && sleepCounter > 0) {
            sleepCounter = Math.min(100, sleepCounter + extra);
        }
    }
}
