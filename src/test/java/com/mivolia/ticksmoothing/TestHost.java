package com.mivolia.ticksmoothing;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.spongepowered.asm.mixin.MixinEnvironment;

import standin.Host;

/**
 * The mod started once per test JVM by the stand-in host, on the side the mixin agent runs, with
 * helpers that edit its config files as a user would.
 */
public final class TestHost {

    public static final String SERVER = "tick_smoothing/config.toml";
    public static final String CLIENT = "tick_smoothing/client.toml";
    public static final Path RUN;
    public static final Host HOST;

    static {
        try {
            RUN = Files.createTempDirectory("tick_smoothing");
            HOST = Host.start(RUN, MixinEnvironment.getDefaultEnvironment().getSide() == MixinEnvironment.Side.CLIENT);
        } catch (final Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private TestHost() {}

    public static Path file(final String name) {
        return RUN.resolve("config").resolve(name);
    }

    /** Default config files, and service and broadcast state as at a server start. */
    public static void reset() throws Exception {
        Files.deleteIfExists(file(SERVER));
        Files.deleteIfExists(file(CLIENT));
        HOST.reloadChangedConfigs();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
    }

    /** Edits one value in a config file and lets the host read the file again. */
    public static void set(final String name, final String path, final Object value) throws Exception {
        final CommentedConfig config = new TomlParser().parse(Files.readString(file(name)));
        config.set(path, value);
        new TomlWriter().write(config, file(name), WritingMode.REPLACE);
        HOST.reloadChangedConfigs();
    }

    /** One server tick from a server whose average tick took {@code mspt} milliseconds. */
    public static MinecraftServer lag(final double mspt) {
        final MinecraftServer server = new MinecraftServer();
        server.recordTick((long) (mspt * 1_000_000));
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        return server;
    }
}
