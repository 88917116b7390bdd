/*
 * Hands each received sync payload's smoothed TPS value to the shared tick-rate service.
 */
package com.mivolia.ticksmoothing.net;

import com.mivolia.ticksmoothing.core.TickRateService;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ClientPayloadHandler {
    private ClientPayloadHandler() {
    }

    public static void handle(TpsSyncPayload payload, IPayloadContext ctx) {
        // Deferred through enqueueWork so the update runs on the game's main thread, not the
        // network thread.
        ctx.enqueueWork(() -> TickRateService.INSTANCE.acceptSyncedTps(payload.smoothedTps()));
    }
}
