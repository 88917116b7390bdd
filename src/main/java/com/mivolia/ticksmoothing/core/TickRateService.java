package com.mivolia.ticksmoothing.core;

import com.mivolia.ticksmoothing.config.TickSmoothingConfig;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Authoritative source of truth for smoothed server TPS and the multiplier factor consumed by
 * every compensator mixin.
 *
 * <p>On the server this is computed directly from
 * {@link MinecraftServer#getAverageTickTimeNanos()}. On a remote client the server TPS is
 * supplied via {@link #acceptSyncedTps(double)}.
 *
 * <p>Published values are volatile; mixin compensators only ever read them.
 */
public final class TickRateService {

    /**
     * The ring buffer and missed-tick accumulator are plain fields with no locking; only the
     * published values are volatile.
     */
    public static final TickRateService INSTANCE = new TickRateService();

    private static final double DEFAULT_TPS = 20.0;

    /** Ring buffer of the last {@code tpsWindow()} averaged-tick-time readings, in TPS. */
    private double[] ringBuffer;
    private int ringSize;
    private int ringIndex;
    private double ringSum;

    /** Fractional accumulator for "how many ticks did we miss this frame". */
    private double missedAccumulator;

    private volatile float publishedSmoothedTps = (float) DEFAULT_TPS;
    private volatile float publishedFactor = 1.0f;
    private volatile double syncedTps = DEFAULT_TPS;

    private TickRateService() {
        // The window size is read from config here; onServerTick rebuilds the buffer whenever the
        // configured size changes.
        initRingBuffer(TickSmoothingConfig.tpsWindow());
    }

    private void initRingBuffer(final int windowSize) {
        this.ringBuffer = new double[windowSize];
        this.ringSize = 0;
        this.ringIndex = 0;
        this.ringSum = 0.0;
    }

    // ========== SERVER-SIDE UPDATE ==========

    public void onServerTick(final MinecraftServer server) {
        if (!TickSmoothingConfig.enabled()) {
            publishSnapshot((float) DEFAULT_TPS, 1.0f);
            return;
        }

        final double mspt = server.getAverageTickTimeNanos() / 1.0e6;
        // Example: a 100 ms average tick gives 10 TPS; 40 ms would give 25 and is capped at 20. A
        // reading of 0 or below counts as 20.
        final double instantTps = mspt <= 0 ? DEFAULT_TPS : Math.min(DEFAULT_TPS, 1000.0 / mspt);

        final int targetWindow = TickSmoothingConfig.tpsWindow();
        // Resizing discards all history, so smoothing restarts from an empty window.
        if (ringBuffer.length != targetWindow) {
            initRingBuffer(targetWindow);
        }

        // Subtract the slot being overwritten before adding the new reading, so ringSum always
        // equals the buffer's contents. Until the buffer fills, that slot holds 0.
        ringSum -= ringBuffer[ringIndex];
        ringBuffer[ringIndex] = instantTps;
        ringSum += instantTps;
        ringIndex = (ringIndex + 1) % ringBuffer.length;
        if (ringSize < ringBuffer.length) {
            ringSize++;
        }

        // Divide by filled slots rather than capacity. Example: readings of 20 and 10 in a 20-slot
        // window average 15, not 1.5.
        final double smoothed = ringSize > 0 ? (ringSum / ringSize) : DEFAULT_TPS;

        // Accumulate missed ticks: any frame taking longer than 50ms owes (mspt / 50) - 1 ticks.
        // The whole ticks handed out during the last tick are spent; the fraction carries over.
        missedAccumulator -= Math.floor(missedAccumulator);
        missedAccumulator += Math.max(0.0, (mspt / 50.0) - 1.0);

        final float factor = computeFactor(smoothed);
        publishSnapshot((float) smoothed, factor);
    }

    private float computeFactor(final double serverTps) {
        if (!TickSmoothingConfig.enabled()) {
            return 1.0f;
        }
        // On a remote client the local average is ignored and the value from acceptSyncedTps is
        // used instead.
        final double tps = isRemoteClient() ? syncedTps : serverTps;
        final float factor = (float) (tps / DEFAULT_TPS);
        final float minFactor = (float) TickSmoothingConfig.minFactor();
        // Example: 8 TPS gives 0.4; with a minFactor of 0.5 it is raised to 0.5. The result never
        // exceeds 1.0.
        return Math.max(minFactor, Math.min(1.0f, factor));
    }

    private void publishSnapshot(final float tps, final float factor) {
        this.publishedSmoothedTps = tps;
        this.publishedFactor = factor;
    }

    // ========== PUBLIC READERS (hot path from mixins) ==========

    /** Smoothed TPS, range [0, 20]. */
    public float smoothedTps() {
        return publishedSmoothedTps;
    }

    /** Multiplier consumed by compensator mixins, range [MinFactor, 1.0]. */
    public float factor() {
        // Rechecked here so disabling takes effect at once, before the next server tick publishes
        // 1.0.
        if (!TickSmoothingConfig.enabled()) {
            return 1.0f;
        }
        return publishedFactor;
    }

    public int pollMissedTicks() {
        // Only whole ticks are handed out, to every caller until the next server tick keeps just
        // the fraction. Example: 2.7 returns 2 and leaves 0.7.
        return (int) Math.floor(missedAccumulator);
    }

    // ========== CLIENT-SIDE SYNC ==========

    public void acceptSyncedTps(final double tps) {
        // Stored as given; computeFactor clamps the resulting factor. A remote client never runs
        // onServerTick, so the synced value is published here with its factor.
        this.syncedTps = tps;
        if (isRemoteClient()) {
            publishSnapshot((float) tps, computeFactor(tps));
        }
    }

    public void reset() {
        // Stale readings would otherwise be subtracted from the fresh running sum.
        Arrays.fill(this.ringBuffer, 0.0);
        this.ringSize = 0;
        this.ringIndex = 0;
        this.ringSum = 0.0;
        this.missedAccumulator = 0.0;
        // After reset, factor() reads 1.0 until the next server tick publishes a new value.
        this.publishedSmoothedTps = (float) DEFAULT_TPS;
        this.publishedFactor = 1.0f;
        this.syncedTps = DEFAULT_TPS;
    }

    // ========== INTERNAL ==========

    public static boolean isRemoteClient() {
        // Checking the dist first means the client-only Minecraft class is never touched on a
        // dedicated server.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return false;
        }
        return ClientAccess.isRemoteClient();
    }

    /**
     * Separated so that {@link Minecraft} is only resolved when running on the client.
     */
    private static final class ClientAccess {
        static boolean isRemoteClient() {
            try {
                final Minecraft mc = Minecraft.getInstance();
                // No integrated server means the client is connected to a remote one. If the
                // client class cannot load, the result is false.
                return mc.getSingleplayerServer() == null;
            } catch (final NoClassDefFoundError e) {
                return false;
            }
        }
    }
}
