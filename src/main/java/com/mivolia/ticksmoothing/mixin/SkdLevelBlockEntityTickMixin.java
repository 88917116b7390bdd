package com.mivolia.ticksmoothing.mixin;

import com.mivolia.ticksmoothing.config.TickSmoothingConfig;
import com.mivolia.ticksmoothing.core.CompensationMath;
import com.mivolia.ticksmoothing.core.TickRateService;

import java.util.List;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.TickingBlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives block entities extra ticks in {@code Level.tickBlockEntities()} for the missed ticks, so
 * furnaces, hoppers and the like keep their wall-clock pace at reduced TPS. Only block entities
 * whose type id {@link TickSmoothingConfig#blockEntityMask()} allows are extra-ticked.
 */
@Mixin(Level.class)
public abstract class SkdLevelBlockEntityTickMixin {

    @Shadow(remap = false)
    @Final
    protected List<TickingBlockEntity> blockEntityTickers;

    /**
     * Runs after vanilla's own pass, so each allowed ticker runs 1 + extra times this tick.
     */
    @Inject(method = "tickBlockEntities()V", at = @At("TAIL"), remap = false)
    private void tick_smoothing$extraTickBlockEntities(final CallbackInfo ci) {
        if (!TickSmoothingConfig.enabled()) {
            return;
        }
        if (!TickSmoothingConfig.blockEntities()) {
            return;
        }
        // Only the server ticks block entities for real.
        if (((Level) (Object) this).isClientSide()) {
            return;
        }
        final float factor = TickRateService.INSTANCE.factor();
        if (factor >= 1.0f) {
            return;
        }
        // Every level reads the same missed-tick count this tick, capped at 10 per call.
        final int extra = CompensationMath.extraIterations(
                TickRateService.INSTANCE.pollMissedTicks(), 10);
        if (extra <= 0) {
            return;
        }
        final List<String> mask = TickSmoothingConfig.blockEntityMask();
        // A copy, since a ticker may add or remove block entities.
        for (final TickingBlockEntity ticker : List.copyOf(blockEntityTickers)) {
            if (tick_smoothing$maskAllows(mask, ticker.getType())) {
                for (int i = 0; i < extra; i++) {
                    ticker.tick();
                }
            }
        }
    }

    /**
     * An id is allowed when an entry matches it and no entry starting with {@code !} does. Example:
     * {@code ["*:*", "!minecraft:hopper"]} allows every block entity but the hopper.
     */
    @Unique
    private static boolean tick_smoothing$maskAllows(final List<String> mask, final String id) {
        boolean allowed = false;
        for (final String entry : mask) {
            final boolean deny = entry.startsWith("!");
            if (tick_smoothing$matches(deny ? entry.substring(1) : entry, id)) {
                if (deny) {
                    return false;
                }
                allowed = true;
            }
        }
        return allowed;
    }

    /** {@code namespace:id}, where {@code *} stands for any namespace or any id. */
    @Unique
    private static boolean tick_smoothing$matches(final String pattern, final String id) {
        final String[] want = pattern.split(":", 2);
        final String[] have = id.split(":", 2);
        return want.length == 2 && have.length == 2
                && (want[0].equals("*") || want[0].equals(have[0]))
                && (want[1].equals("*") || want[1].equals(have[1]));
    }
}
