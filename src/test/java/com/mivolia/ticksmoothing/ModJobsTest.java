/*
 * Tests the mod's server side end to end: config files written with defaults, read back and
 * corrected after bad edits, the TPS service's windowed average, factor clamp and missed-tick
 * count, the payload broadcast schedule, and the operator commands. Each test starts from
 * TestHost.reset(), which regenerates default configs and posts a server start. It then drives
 * server ticks through lag, whose argument is the tick length in milliseconds: 50 ms is 20 TPS,
 * and 100 ms is 10 TPS and factor 0.5. A player context registered per test records every payload
 * sent.
 */
package com.mivolia.ticksmoothing;

import static com.mivolia.ticksmoothing.TestHost.CLIENT;
import static com.mivolia.ticksmoothing.TestHost.HOST;
import static com.mivolia.ticksmoothing.TestHost.SERVER;
import static com.mivolia.ticksmoothing.TestHost.file;
import static com.mivolia.ticksmoothing.TestHost.lag;
import static com.mivolia.ticksmoothing.TestHost.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivolia.ticksmoothing.config.TickSmoothingClientConfig;
import com.mivolia.ticksmoothing.config.TickSmoothingConfig;
import com.mivolia.ticksmoothing.core.TickRateService;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 1 to 8 on a dedicated server, through the mod as the stand-in host starts it. */
class ModJobsTest {

    /**
     * Expected third status line when every module is on; its thirteen names match the thirteen
     * keys that statusWhenDisabledOrWithNoModule turns off.
     */
    private static final String MODULES = "\u00a77Modules: blockBreaking, itemUse, bow, crossbow, itemPickup, "
            + "potionEffects, mobTimers, fluidSpread, randomTick, daytime, portal, sleeping, reduceRubberBanding";

    /** Payloads sent to a connected player. */
    private final List<Runnable> received = new ArrayList<>();
    /**
     * Each payload sent to this player is handed over as a Runnable and added to received, so the
     * list's size counts broadcasts.
     */
    private final IPayloadContext player = received::add;

    @BeforeEach
    void start() throws Exception {
        TestHost.reset();
        PacketDistributor.PLAYERS.add(player);
    }

    @AfterEach
    void disconnect() {
        // PLAYERS is shared across tests, so without this it would keep every earlier test's
        // context.
        PacketDistributor.PLAYERS.remove(player);
    }

    @Test
    void startRegistersConfigsPayloadAndListeners() {
        assertTrue(Files.exists(file(SERVER)) && Files.exists(file(CLIENT)));
        // One 100 ms tick gives 10 TPS, so the factor is 10 / 20 = 0.5, and that change from 20 is
        // sent at once, giving one payload.
        lag(100);
        assertEquals(0.5f, TickRateService.INSTANCE.factor());
        assertEquals(1, received.size(), "payload registered and sent");
        assertEquals(3, HOST.command("tsmooth status", 4).size());
    }

    @Test
    void serverConfigWrittenEditedAndCorrected() throws Exception {
        final String text = Files.readString(file(SERVER));
        assertTrue(text.contains("#Master toggle.") && text.contains("tpsWindow = 40"), text);
        set(SERVER, "general.minFactor", 0.5);
        assertEquals(0.5, TickSmoothingConfig.minFactor());
        set(SERVER, "general.tpsWindow", 500);
        // 500 is out of range; the config reads 200 and rewrites the file with that value.
        assertEquals(200, TickSmoothingConfig.tpsWindow());
        assertTrue(Files.readString(file(SERVER)).contains("tpsWindow = 200"));
        set(SERVER, "safety.watchdogMode", "SOMETIMES");
        // An unknown enum name falls back to VANILLA.
        assertEquals(TickSmoothingConfig.WatchdogMode.VANILLA, TickSmoothingConfig.watchdogMode());
    }

    @Test
    void clientConfigWrittenEditedAndCorrected() throws Exception {
        final String text = Files.readString(file(CLIENT));
        assertTrue(text.contains("[client]") && text.contains("chatWarnings = false"), text);
        set(CLIENT, "client.chatWarnings", true);
        assertTrue(TickSmoothingClientConfig.chatWarnings());
        set(CLIENT, "client.chatWarningTpsThreshold", -3.0);
        assertEquals(0.0, TickSmoothingClientConfig.chatWarningTpsThreshold());
    }

    @Test
    void tpsSmoothedOverWindowClampedAndMissedTicksCounted() throws Exception {
        set(SERVER, "general.tpsWindow", 5);
        // The average starts empty after reset: 20 TPS then 10 TPS averages to 15, so the factor
        // is 15 / 20 = 0.75.
        lag(50);
        lag(100);
        assertEquals(15.0f, TickRateService.INSTANCE.smoothedTps());
        assertEquals(0.75f, TickRateService.INSTANCE.factor());
        for (int i = 0; i < 5; i++) {
            // Five 4 TPS ticks push every earlier sample out of the 5-sample window.
            lag(250);
        }
        assertEquals(4.0f, TickRateService.INSTANCE.smoothedTps(), "window of 5");
        // 250 ms is five ticks' time, of which one ran, so four are owed; polling does not consume
        // them.
        assertEquals(4, TickRateService.INSTANCE.pollMissedTicks(), "250 ms owes 4 ticks");
        assertEquals(4, TickRateService.INSTANCE.pollMissedTicks(), "for every caller in the tick");
        set(SERVER, "general.minFactor", 0.5);
        lag(250);
        // 4 TPS would give factor 0.2; minFactor raises it to 0.5.
        assertEquals(0.5f, TickRateService.INSTANCE.factor());
        set(SERVER, "general.enabled", false);
        lag(250);
        assertEquals(20.0f, TickRateService.INSTANCE.smoothedTps());
        assertEquals(1.0f, TickRateService.INSTANCE.factor());
    }

    /** A steady TPS is resent every 20 ticks; a change of 0.5 is sent at once. */
    @Test
    void broadcastOnChangeOrEveryTwentyTicks() throws Exception {
        set(SERVER, "general.tpsWindow", 5);
        // A steady 20 TPS never changes by 0.5, so payloads come only from the 20-tick resend,
        // twice in 40 ticks; the reset already counts 20 as sent.
        for (int i = 0; i < 40; i++) {
            lag(50);
        }
        assertEquals(2, received.size());
        // The window now holds four samples of 20 and one of 10, which average to 18: a change of
        // 2, so it is sent at once.
        lag(100);
        assertEquals(3, received.size());
        set(SERVER, "general.enabled", false);
        lag(100);
        assertEquals(3, received.size(), "nothing is sent while disabled");
    }

    @Test
    void statusOnBothRootsForOperatorsOnly() {
        lag(100);
        final List<String> status = HOST.command("tsmooth status", 4);
        assertEquals(List.of("\u00a7aTick Smoothing status", "\u00a7bTPS: 10.0, factor: 0.50", MODULES), status);
        assertEquals(status, HOST.command("ticksmoothing status", 2));
        // Level 2 is enough on either root; at level 1 the node is hidden, so the command reads as
        // unknown.
        assertEquals(List.of("Unknown or incomplete command: tsmooth status"), HOST.command("tsmooth status", 1));
    }

    @Test
    void statusWhenDisabledOrWithNoModule() throws Exception {
        set(SERVER, "general.enabled", false);
        assertEquals(List.of("\u00a7eTick Smoothing is disabled (general.enabled = false)."),
                HOST.command("tsmooth status", 4));
        set(SERVER, "general.enabled", true);
        for (final String module : List.of("actions.blockBreaking", "actions.itemUse", "actions.bow",
                "actions.crossbow", "actions.itemPickup", "world.potionEffects", "world.mobTimers",
                "world.fluidSpread", "world.randomTick", "world.daytime", "world.portal", "world.sleeping",
                "safety.reduceRubberBanding")) {
            set(SERVER, module, false);
        }
        // With all thirteen toggles off, the module line reads (none).
        assertEquals("\u00a77Modules: \u00a7c(none)", HOST.command("tsmooth status", 4).get(2));
    }

    @Test
    void reloadOnBothRoots() {
        assertEquals(List.of("\u00a7aTick Smoothing config reloaded."), HOST.command("ticksmoothing reload", 4));
        assertEquals(HOST.command("ticksmoothing reload", 4), HOST.command("tsmooth reload", 4));
    }

    /** After a stop or a start, 20 TPS is current and counts as already sent. */
    @Test
    void startAndStopResetServiceAndBroadcast() {
        lag(100);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        assertEquals(1.0f, TickRateService.INSTANCE.factor());
        lag(50);
        lag(200);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        assertEquals(20.0f, TickRateService.INSTANCE.smoothedTps());
        lag(50);
        // After the start, 20 TPS counts as already sent, so the last 50 ms tick adds no payload.
        assertEquals(2, received.size(), "10 TPS, then 5 TPS; never 20");
    }
}
