package com.mivolia.ticksmoothing.net;

import com.mivolia.ticksmoothing.TickSmoothing;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class TpsSyncPayload implements CustomPacketPayload {

    public static final Type<TpsSyncPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath(TickSmoothing.MOD_ID, "tps_sync"));

    /**
     * Wire format is one float.
     */
    public static final StreamCodec<FriendlyByteBuf, TpsSyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.FLOAT, TpsSyncPayload::smoothedTps,
                    TpsSyncPayload::new
            );

    /** Ticks after which an unchanged TPS is sent again. */
    public static final int RESEND_INTERVAL_TICKS = 20;

    private final float smoothedTps;

    public TpsSyncPayload(float smoothedTps) {
        this.smoothedTps = smoothedTps;
    }

    public float smoothedTps() {
        return smoothedTps;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Client and server must register the same version string to exchange this payload.
        event.registrar("1")
                .playToClient(TYPE, STREAM_CODEC, ClientPayloadHandler::handle);
    }

    /**
     * Sends the smoothed TPS to all players when it moved far enough from the last sent value
     * or the resend interval has elapsed; returns the value that counts as last sent.
     */
    public static float broadcastIfNeeded(float smoothedTps, float lastSentTps, int ticksSinceLastSend) {
        // Sends only on a change of at least 0.5; for example, a move from 19.8 to 20.2 (0.4)
        // waits for the timer.
        boolean tpsChanged = Math.abs(smoothedTps - lastSentTps) >= 0.5f;
        // This method never resets the tick count, so the caller must restart it after a send or
        // the timer stays elapsed.
        boolean timerElapsed = ticksSinceLastSend >= RESEND_INTERVAL_TICKS;
        if (tpsChanged || timerElapsed) {
            PacketDistributor.sendToAllPlayers(new TpsSyncPayload(smoothedTps));
            return smoothedTps;
        }
        return lastSentTps;
    }
}
