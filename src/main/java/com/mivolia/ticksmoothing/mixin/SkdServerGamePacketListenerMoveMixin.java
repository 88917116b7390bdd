package com.mivolia.ticksmoothing.mixin;

import com.mivolia.ticksmoothing.config.TickSmoothingConfig;
import com.mivolia.ticksmoothing.core.TickRateService;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Widens the "moved too quickly" threshold in {@code ServerGamePacketListenerImpl.handleMovePlayer}
 * at low TPS. A slow server sees more of a player's movement between two of its ticks, so lag
 * alone would otherwise snap players back.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class SkdServerGamePacketListenerMoveMixin {

    /**
     * Example: a threshold of 100 at factor 0.5 becomes 200.
     */
    @ModifyConstant(method = "handleMovePlayer", constant = @Constant(doubleValue = 100.0), remap = false)
    private double tick_smoothing$widenMovedTooQuickly(final double original) {
        if (!TickSmoothingConfig.enabled()) {
            return original;
        }
        if (!TickSmoothingConfig.reduceRubberBanding()) {
            return original;
        }
        final float factor = TickRateService.INSTANCE.factor();
        if (factor >= 1.0f) {
            return original;
        }
        return original / factor;
    }
}
