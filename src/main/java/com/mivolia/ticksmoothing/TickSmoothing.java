package com.mivolia.ticksmoothing;

import com.mivolia.ticksmoothing.client.TickSmoothingClient;
import com.mivolia.ticksmoothing.command.TickSmoothingCommand;
import com.mivolia.ticksmoothing.config.TickSmoothingClientConfig;
import com.mivolia.ticksmoothing.config.TickSmoothingConfig;
import com.mivolia.ticksmoothing.core.TickRateService;
import com.mivolia.ticksmoothing.net.TpsSyncPayload;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main mod entrypoint. Bridges NeoForge events to {@link TickRateService} and
 * the rest of the mod.
 */
@Mod(TickSmoothing.MOD_ID)
public final class TickSmoothing {

    public static final String MOD_ID = "tick_smoothing";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Counter for throttling TPS sync packets. */
    private static int ticksSinceLastBroadcast = 0;
    /**
     * Start at 20.0, the nominal full-speed tick rate, so the first broadcast is judged against
     * full speed. Both lifecycle handlers below reset to this same value.
     */
    private static float lastSentTps = 20.0f;

    public TickSmoothing(final IEventBus modEventBus, final ModContainer modContainer) {
        LOGGER.info("Tick Smoothing v0.0.0-beta.1 initialising");

        modContainer.registerConfig(ModConfig.Type.SERVER, TickSmoothingConfig.SPEC,
                MOD_ID + "/config.toml");
        modContainer.registerConfig(ModConfig.Type.CLIENT, TickSmoothingClientConfig.SPEC,
                MOD_ID + "/client.toml");

        // Register TPS sync packet on the MOD bus (custom payload registration).
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, TpsSyncPayload::register);

        // The Post phase fires after the server has finished the tick. The service therefore
        // records the completed tick before broadcastIfNeeded reads smoothedTps.
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> {
            TickRateService.INSTANCE.onServerTick(event.getServer());
            broadcastIfNeeded();
        });

        // The debug overlay line and the chat warnings read the client config, on the client only.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            TickSmoothingClient.register();
        }

        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event ->
                TickSmoothingCommand.register(event.getDispatcher()));

        // Reset state between worlds / per-server lifecycle.
        NeoForge.EVENT_BUS.addListener(ServerStartingEvent.class, event -> {
            // These fields are static and outlive a single server instance, so they are reset on
            // both start and stop. Without this, the counter and last-sent value would carry into
            // the next world opened in the same JVM.
            TickRateService.INSTANCE.reset();
            ticksSinceLastBroadcast = 0;
            lastSentTps = 20.0f;
        });
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, event -> {
            TickRateService.INSTANCE.reset();
            ticksSinceLastBroadcast = 0;
            lastSentTps = 20.0f;
        });
    }

    /** Broadcasts TPS to clients if tick-sync conditions are met. */
    private static void broadcastIfNeeded() {
        // Skip if feature disabled.
        if (!TickSmoothingConfig.enabled()) {
            // The counter is not advanced while disabled. Re-enabling resumes from the count it
            // had when it was switched off.
            return;
        }

        float currentTps = TickRateService.INSTANCE.smoothedTps();
        ticksSinceLastBroadcast++;

        float newLastSent = TpsSyncPayload.broadcastIfNeeded(
                currentTps,
                lastSentTps,
                ticksSinceLastBroadcast
        );

        // A returned value that differs from lastSentTps is a send; so is an elapsed 20-tick timer,
        // whose resend of a steady TPS returns a value equal to it.
        if (newLastSent != lastSentTps || ticksSinceLastBroadcast >= TpsSyncPayload.RESEND_INTERVAL_TICKS) {
            // Update on successful broadcast.
            lastSentTps = newLastSent;
            ticksSinceLastBroadcast = 0;
        }
    }
}
