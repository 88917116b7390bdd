// Stand-in for the loader's config spec: typed values with defaults, ranges and comments, kept in a
// TOML file through night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class ModConfigSpec {
    static {
        // Keys are written in the order the mod defines them.
        Config.setInsertionOrderPreserved(true);
    }

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> tableComments;
    private volatile boolean loaded;

    private ModConfigSpec(final List<ConfigValue<?>> values, final Map<List<String>, String> tableComments) {
        this.values = values;
        this.tableComments = tableComments;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reads the file, puts each missing or invalid value back to its default, brings an out-of-range
     * number into its range, and writes the file with its comments when it was missing or corrected.
     */
    public void load(final Path file) throws IOException {
        final boolean exists = Files.exists(file);
        final CommentedConfig config = exists ? new TomlParser().parse(Files.readString(file)) : TomlFormat.newConfig();
        boolean corrected = !exists;
        for (final ConfigValue<?> value : values) {
            final Object raw = config.get(value.path);
            final Object fixed = value.corrector.apply(raw);
            if (!Objects.equals(raw, fixed)) {
                config.set(value.path, fixed);
                corrected = true;
            }
            config.setComment(value.path, value.comment);
            value.load(fixed);
        }
        tableComments.forEach(config::setComment);
        if (corrected) {
            Files.createDirectories(file.getParent());
            new TomlWriter().write(config, file, WritingMode.REPLACE);
        }
        loaded = true;
    }

    public static class Builder {
        private final List<String> table = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> tableComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(final String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(final String name) {
            table.add(name);
            if (comment != null) {
                tableComments.put(List.copyOf(table), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            table.remove(table.size() - 1);
            return this;
        }

        public BooleanValue define(final String name, final boolean defaultValue) {
            return add(new BooleanValue(path(name), comment,
                    raw -> raw instanceof Boolean ? raw : defaultValue, Boolean.class::cast));
        }

        public IntValue defineInRange(final String name, final int defaultValue, final int min, final int max) {
            return add(new IntValue(path(name), comment,
                    raw -> raw instanceof Number n ? Math.max(min, Math.min(max, n.intValue())) : defaultValue,
                    raw -> ((Number) raw).intValue()));
        }

        public DoubleValue defineInRange(final String name, final double defaultValue, final double min,
                final double max) {
            return add(new DoubleValue(path(name), comment,
                    raw -> raw instanceof Number n ? Math.max(min, Math.min(max, n.doubleValue())) : defaultValue,
                    raw -> ((Number) raw).doubleValue()));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(final String name, final E defaultValue) {
            final Class<E> type = defaultValue.getDeclaringClass();
            final Predicate<Object> known = raw -> raw instanceof String s
                    && List.of(type.getEnumConstants()).stream().anyMatch(e -> e.name().equals(s));
            // Only exact constant names pass here; NeoForge's defineEnum by default also accepts a
            // name in any letter case.
            return add(new EnumValue<>(path(name), comment, raw -> known.test(raw) ? raw : defaultValue.name(),
                    raw -> Enum.valueOf(type, (String) raw)));
        }

        /** A list whose every element passes the validator; otherwise the default list. */
        public <T> ConfigValue<List<? extends T>> defineList(final String name, final List<? extends T> defaultValue,
                final Predicate<Object> elementValidator) {
            // One invalid element turns the whole list into the default here; NeoForge instead
            // drops the invalid elements and uses the default only when none remain.
            return add(new ConfigValue<>(path(name), comment,
                    raw -> raw instanceof List<?> l && l.stream().allMatch(elementValidator) ? raw : defaultValue,
                    raw -> List.copyOf((List<? extends T>) raw)));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values), tableComments);
        }

        /**
         * The whole name is one key, while NeoForge splits a dotted name into nested tables.
         */
        private List<String> path(final String name) {
            final List<String> path = new ArrayList<>(table);
            path.add(name);
            return path;
        }

        private <V extends ConfigValue<?>> V add(final V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final String comment;
        private final UnaryOperator<Object> corrector;
        private final Function<Object, T> reader;
        private volatile T value;

        ConfigValue(final List<String> path, final String comment, final UnaryOperator<Object> corrector,
                final Function<Object, T> reader) {
            this.path = path;
            this.comment = comment;
            this.corrector = corrector;
            this.reader = reader;
        }

        private void load(final Object raw) {
            value = reader.apply(raw);
        }

        /** The value last loaded from the file. */
        public T get() {
            // Gives null before load, unlike NeoForge, which throws IllegalStateException while
            // the config is not loaded.
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(final List<String> p, final String c, final UnaryOperator<Object> f, final Function<Object, Boolean> r) {
            super(p, c, f, r);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(final List<String> p, final String c, final UnaryOperator<Object> f, final Function<Object, Integer> r) {
            super(p, c, f, r);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(final List<String> p, final String c, final UnaryOperator<Object> f, final Function<Object, Double> r) {
            super(p, c, f, r);
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(final List<String> p, final String c, final UnaryOperator<Object> f, final Function<Object, E> r) {
            super(p, c, f, r);
        }
    }
}
