/*
 * Tests the client side: the TPS taken from the sync payload when on a remote server, the F3 debug
 * line, and the once-per-drop chat warning. Before each test the host resets, the client points at
 * the host's integrated server, and messages to the player are collected in chat.
 */
package com.mivolia.ticksmoothing.client;

import static com.mivolia.ticksmoothing.TestHost.CLIENT;
import static com.mivolia.ticksmoothing.TestHost.HOST;
import static com.mivolia.ticksmoothing.TestHost.lag;
import static com.mivolia.ticksmoothing.TestHost.set;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mivolia.ticksmoothing.TestHost;
import com.mivolia.ticksmoothing.core.TickRateService;
import com.mivolia.ticksmoothing.net.TpsSyncPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Jobs 5, 25 and 26 on a client that the stand-in host started with its integrated server. */
class ClientJobsTest {

    private final List<Component> chat = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        TestHost.reset();
        Minecraft.getInstance().singleplayerServer = HOST.server;
        Minecraft.getInstance().player.chat = chat::add;
    }

    /** A client on a remote server: the payload goes through its codec to the handler. */
    @Test
    void remoteClientFollowsSyncedTps() {
        // With no integrated server, the client's TPS comes only from payloads.
        Minecraft.getInstance().singleplayerServer = null;
        PacketDistributor.sendToAllPlayers(new TpsSyncPayload(8.0f));
        assertEquals(1.0f, TickRateService.INSTANCE.factor(), "handled on the client's next tick");
        HOST.clientTick();
        assertEquals(8.0f, TickRateService.INSTANCE.smoothedTps());
        // 8 TPS gives factor 8 / 20 = 0.4.
        assertEquals(0.4f, TickRateService.INSTANCE.factor());
    }

    @Test
    void debugOverlayLine() throws Exception {
        lag(100);
        // 10.0 and 0.50 follow addDebugLine's one- and two-decimal formats.
        assertEquals(List.of("Tick Smoothing: 10.0 TPS, factor 0.50"), Host.debugText());
        set(CLIENT, "client.showTpsInDebugOverlay", false);
        assertEquals(List.of(), Host.debugText());
    }

    /** One warning a drop below 15 TPS; the next waits until the TPS has come back. */
    @Test
    void chatWarningOncePerDrop() throws Exception {
        lag(100);
        HOST.clientTick();
        assertEquals(0, chat.size(), "off by default");
        set(CLIENT, "client.chatWarnings", true);
        HOST.clientTick();
        // Two ticks at 10 TPS, under the 15 threshold, give one message, since warned stays true
        // while the TPS is low.
        HOST.clientTick();
        assertEquals(List.of("\u00a7eServer TPS is low: 10.0"), chat.stream().map(Component::getString).toList());
        lag(50);
        // Samples of 10 and 20 average to 15.0, which is not below 15, so warned clears; another
        // 10 averages 13.3 and warns again.
        HOST.clientTick();
        lag(100);
        HOST.clientTick();
        assertEquals(2, chat.size(), "15.0 came back, 13.3 fell again");
        set(CLIENT, "client.chatWarnings", false);
        lag(20);
        HOST.clientTick();
        lag(200);
        HOST.clientTick();
        assertEquals(2, chat.size());
    }
}
