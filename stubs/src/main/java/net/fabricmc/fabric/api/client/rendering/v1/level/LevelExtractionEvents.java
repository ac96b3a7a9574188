// Stand-in for Fabric API's level extraction event: mods add to the frame once the level is extracted.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelExtractionEvents {
    public static final Event<EndExtraction> END_EXTRACTION = new Event<>(listeners -> context -> {
        for (EndExtraction listener : listeners) listener.endExtraction(context);
    });

    private LevelExtractionEvents() {}

    public interface EndExtraction {
        /**
         * Builds a new invoker on every call, while Fabric API keeps one invoker and rebuilds it
         * on register.
         */
        void endExtraction(LevelExtractionContext context);
    }
}
