package com.mivolia.ticksmoothing.client;

import com.mivolia.ticksmoothing.config.TickSmoothingClientConfig;
import com.mivolia.ticksmoothing.core.TickRateService;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Shows the server's smoothed TPS on the client, as {@link TickSmoothingClientConfig} describes: a
 * line in the F3 debug overlay and a chat warning when the TPS falls below the threshold.
 */
public final class TickSmoothingClient {

    /**
     * True while the TPS stays below the threshold after a warning, so one drop gives one warning
     * and the next waits until the TPS has come back.
     */
    private static boolean warned;

    private TickSmoothingClient() {}

    /** Joins the game bus; the mod calls this on the client only. */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(CustomizeGuiOverlayEvent.DebugText.class, TickSmoothingClient::addDebugLine);
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> warnIfLow());
    }

    private static void addDebugLine(final CustomizeGuiOverlayEvent.DebugText event) {
        if (!TickSmoothingClientConfig.showTpsInDebugOverlay()) {
            return;
        }
        // Formatted as the status command formats them.
        event.getLeft().add(Component.translatable("debug.tick_smoothing.tps",
                String.format("%.1f", TickRateService.INSTANCE.smoothedTps()),
                String.format("%.2f", TickRateService.INSTANCE.factor())).getString());
    }

    private static void warnIfLow() {
        final Minecraft mc = Minecraft.getInstance();
        // No player means no world to warn about, e.g. in the main menu.
        if (!TickSmoothingClientConfig.chatWarnings() || mc.player == null) {
            return;
        }
        final float tps = TickRateService.INSTANCE.smoothedTps();
        final boolean low = tps < TickSmoothingClientConfig.chatWarningTpsThreshold();
        if (low && !warned) {
            mc.player.displayClientMessage(Component.translatable("chat.tick_smoothing.low_tps",
                    String.format("%.1f", tps)).withStyle(ChatFormatting.YELLOW), false);
        }
        warned = low;
    }
}
