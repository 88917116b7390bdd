// Stand-in host: starts the mod as its loader would and plays the game server's console; with
// --client, a client with its integrated server and one local player.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.ServerWatchdog;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class Host {
    public final MinecraftServer server = new MinecraftServer();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Path, String> loadedText = new HashMap<>();
    private final Path configDir;
    private final boolean client;
    private final ServerWatchdog watchdog;
    /** Work the client side runs on its next tick, as the client's main thread would. */
    private final Queue<Runnable> clientWork = new ConcurrentLinkedQueue<>();

    private Host(final Path runDir, final boolean client) {
        this.configDir = runDir.resolve("config");
        this.client = client;
        this.watchdog = new ServerWatchdog(server);
    }

    /** Finds, constructs and starts every mod that a META-INF/neoforge.mods.toml names. */
    public static Host start(final Path runDir, final boolean client) throws Exception {
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        final Host host = new Host(runDir, client);
        final IEventBus modBus = BusBuilder.builder().build();
        for (final Config mod : MixinAgent.modsTomlTables("mods")) {
            final String modId = mod.get("modId");
            final ModContainer container = new ModContainer();
            // Only a public constructor taking exactly (IEventBus, ModContainer) is looked up
            // here, whereas NeoForge's loader also accepts mod constructors with no arguments or
            // with its other injectable types, such as Dist, in any order.
            findModClass(modId).getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            host.configs.addAll(container.getConfigs());
            try (var lang = Host.class.getResourceAsStream("/assets/" + modId + "/lang/en_us.json")) {
                if (lang != null) {
                    Component.addTranslations(new Gson().fromJson(new InputStreamReader(lang, StandardCharsets.UTF_8),
                            new TypeToken<Map<String, String>>() { }.getType()));
                }
            }
        }
        host.reloadChangedConfigs();
        modBus.post(new RegisterPayloadHandlersEvent());
        if (client) {
            Minecraft.getInstance().singleplayerServer = host.server;
            Minecraft.getInstance().player = new Player(new Level(true));
            Minecraft.getInstance().player.chat = message -> System.out.println("[Chat] " + message.getString());
            PacketDistributor.PLAYERS.add(host.clientWork::add);
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(host.dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        return host;
    }

    /** The mod's class is found by its annotation in the class files beside its mods.toml. */
    private static Class<?> findModClass(final String modId) throws Exception {
        final URI uri = Host.class.getResource("/META-INF/neoforge.mods.toml").toURI();
        if ("jar".equals(uri.getScheme())) {
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (final FileSystemAlreadyExistsException alreadyOpen) {
                // Opened by an earlier start.
            }
        }
        try (Stream<Path> files = Files.walk(Path.of(uri).getParent().getParent())) {
            for (final Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                final ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                for (final AnnotationNode annotation : node.visibleAnnotations == null
                        ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    if (annotation.desc.equals("Lnet/neoforged/fml/common/Mod;") && modId.equals(annotation.values.get(1))) {
                        return Class.forName(node.name.replace('/', '.'));
                    }
                }
            }
        }
        throw new IllegalStateException("No @Mod class for " + modId);
    }

    /** Loads each config file that is new or was edited since it was last read, as the loader's watcher does. */
    public void reloadChangedConfigs() throws Exception {
        for (final ModConfig config : configs) {
            final Path file = configDir.resolve(config.fileName());
            final String text = Files.exists(file) ? Files.readString(file) : null;
            if (text == null || !text.equals(loadedText.get(file))) {
                config.spec().load(file);
                loadedText.put(file, Files.readString(file));
            }
        }
    }

    /** Runs server ticks that each took the given milliseconds. */
    public void tick(final int count, final double mspt) {
        for (int i = 0; i < count && server.isRunning(); i++) {
            server.recordTick((long) (mspt * 1_000_000));
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            // The watchdog is a dedicated server's.
            if (client) {
                clientTick();
            } else {
                // Here the watchdog's run is called once per tick on the ticking thread, whereas a
                // dedicated server starts its watchdog on a separate thread that keeps checking
                // for as long as the server runs.
                watchdog.run();
            }
        }
    }

    /** A client tick: the work sent to the client, then {@code ClientTickEvent.Post}. */
    public void clientTick() {
        for (Runnable work; (work = clientWork.poll()) != null; ) {
            work.run();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The lines the F3 debug overlay shows. */
    public static List<String> debugText() {
        return NeoForge.EVENT_BUS.post(new CustomizeGuiOverlayEvent.DebugText()).getLeft();
    }

    /** Runs a command line from a source of that permission level; returns what it printed. */
    public List<String> command(final String line, final int permissionLevel) {
        final List<String> output = new ArrayList<>();
        try {
            dispatcher.execute(line, new CommandSourceStack(permissionLevel, message -> output.add(message.getString())));
        } catch (final CommandSyntaxException e) {
            output.add(e.getMessage());
        }
        return output;
    }

    public void stop() {
        server.halt();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    /** Console: {@code tick <count> <mspt>}, {@code debug} (the F3 overlay), {@code stop}, or any command. */
    public static void main(final String[] args) throws Exception {
        final Host host = start(Path.of("run"), List.of(args).contains("--client"));
        final BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; host.server.isRunning() && (line = console.readLine()) != null && !line.equals("stop"); ) {
            host.reloadChangedConfigs();
            final String[] words = line.trim().split("\\s+");
            if (words[0].equals("tick") && words.length == 3) {
                host.tick(Integer.parseInt(words[1]), Double.parseDouble(words[2]));
            } else if (line.equals("debug")) {
                debugText().forEach(System.out::println);
            } else if (!line.isBlank()) {
                host.command(line, 4).forEach(System.out::println);
            }
        }
        host.stop();
    }
}
