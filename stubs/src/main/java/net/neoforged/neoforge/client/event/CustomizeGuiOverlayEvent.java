// Stand-in for the loader's overlay events: the F3 debug text as lines to add to.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.Event;

public abstract class CustomizeGuiOverlayEvent extends Event {
    public static class DebugText extends CustomizeGuiOverlayEvent {
        private final List<String> left = new ArrayList<>();

        public List<String> getLeft() {
            return left;
        }
    }
}
