// Stand-in for the game's chat text: literal or translated text with a colour and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.ChatFormatting;

public final class Component {
    private static final Map<String, String> TRANSLATIONS = new ConcurrentHashMap<>();

    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting style;

    private Component(final String text, final Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component literal(final String text) {
        return new Component(text, null);
    }

    /** The key is looked up in the loaded lang files when rendered. */
    public static Component translatable(final String key, final Object... args) {
        return new Component(key, args);
    }

    public Component append(final Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public Component withStyle(final ChatFormatting style) {
        this.style = style;
        return this;
    }

    /** Rendered text; each styled part starts with its colour's formatting code. */
    public String getString() {
        final StringBuilder out = new StringBuilder(style == null ? "" : style.toString());
        out.append(args == null ? text : String.format(TRANSLATIONS.getOrDefault(text, text), args));
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    /** Called by the host for each mod's lang file, as the game loads its languages. */
    public static void addTranslations(final Map<String, String> translations) {
        TRANSLATIONS.putAll(translations);
    }
}
