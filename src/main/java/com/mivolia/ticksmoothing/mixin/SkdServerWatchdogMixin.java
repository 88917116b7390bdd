package com.mivolia.ticksmoothing.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.mivolia.ticksmoothing.config.TickSmoothingConfig;
import com.mivolia.ticksmoothing.core.TickRateService;

import net.minecraft.server.dedicated.ServerWatchdog;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Modifies the threshold read in {@code ServerWatchdog.run()} so the dedicated-server hang
 * watchdog tolerates slow ticks. The field {@code maxTickTimeNanos} is hooked with
 * {@code @ModifyExpressionValue}, giving a single cheap replacement per read.
 *
 * <p>In {@code EXTEND} mode the threshold is widened by {@code 1/factor} (at most 5x) using the
 * current factor from {@link TickRateService}.
 */
@Mixin(ServerWatchdog.class)
public abstract class SkdServerWatchdogMixin {

    /**
     * Replaces the value of the watchdog's {@code maxTickTimeNanos} field read according to the
     * configured watchdog mode.
     */
    @ModifyExpressionValue(method = "run", at = @At(value = "FIELD",
            target = "Lnet/minecraft/server/dedicated/ServerWatchdog;maxTickTimeNanos:J"))
    private long tick_smoothing$widenWatchdogThreshold(final long original) {
        // This hook replaces each read of maxTickTimeNanos inside run().
        if (!TickSmoothingConfig.enabled()) {
            return original;
        }
        return switch (TickSmoothingConfig.watchdogMode()) {
            case VANILLA -> original;
            // Multiplies the threshold by 20 regardless of current TPS.
            case WARN_ONLY -> original * 20L;
            case EXTEND -> {
                final float factor = TickRateService.INSTANCE.factor();
                // The factor is floored at 0.20, so the multiplier never exceeds 5. Example:
                // factor 0.5 doubles the threshold; factor 0.1 gives 5x.
                final float multiplier = 1.0f / Math.max(factor, 0.20f);
                // The cast truncates the scaled threshold to whole nanoseconds.
                yield (long) (original * multiplier);
            }
        };
    }
}
