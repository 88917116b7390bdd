package com.mivolia.ticksmoothing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivolia.ticksmoothing.core.TickRateService;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ModStartTest {

    @BeforeEach
    void reset() throws Exception {
        TestHost.reset();
    }

    /** Job 1: configs registered and written, tick and command listeners joined. */
    @Test
    void startRegistersConfigsAndListeners() throws Exception {
        assertTrue(Files.exists(TestHost.file(TestHost.SERVER)));
        assertTrue(Files.exists(TestHost.file(TestHost.CLIENT)));
        TestHost.lag(100);
        assertEquals(0.5f, TickRateService.INSTANCE.factor());
        assertEquals(List.of("\u00a7aTick Smoothing config reloaded."), TestHost.HOST.command("tsmooth reload", 4));
    }
}
