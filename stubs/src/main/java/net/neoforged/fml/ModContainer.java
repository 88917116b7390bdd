// Stand-in for the loader's mod container: keeps the configs the mod registers.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final List<ModConfig> configs = new ArrayList<>();

    public void registerConfig(final ModConfig.Type type, final ModConfigSpec spec, final String fileName) {
        configs.add(new ModConfig(type, spec, fileName));
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }
}
