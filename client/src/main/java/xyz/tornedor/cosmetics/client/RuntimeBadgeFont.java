/*
 * Builds a standalone font whose glyphs are animated badge images: a built-in 80-cell atlas from
 * the mod's resources plus server_badge_N.png strips from the instance folder. reload collects all
 * images into a new RuntimeProvider, swaps it into a shared FontSet, closes the previous provider,
 * and then uses reflection to put the FontSet into the game font manager's table under ID so text
 * styled with that font resolves. get creates the FontSet on first use and runs a reload with no
 * instance folder, which loads only the built-in atlas. Each glyph is baked by stitching its own
 * copied image into the font atlas.
 */
package xyz.tornedor.cosmetics.client;

import com.mojang.blaze3d.font.GlyphBitmap;
import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.font.GlyphProvider;
import com.mojang.blaze3d.font.UnbakedGlyph;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.font.FontOption;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.gui.font.GlyphStitcher;
import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.resources.Identifier;

/** Runtime-шрифт бейджей. */
public final class RuntimeBadgeFont {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("amicosmetics_runtime", "badges");
    /**
     * First codepoint of the built-in cells; strip N takes the FRAMES codepoints that start at
     * FIRST + N * FRAMES.
     */
    private static final int FIRST = 0xE100;
    /**
     * Animation frames per runtime badge strip; strips are split into this many equal-width cells.
     */
    private static final int FRAMES = 4;
    private static FontSet fontSet;
    private static RuntimeProvider provider;

    private RuntimeBadgeFont() {}

    public static FontSet get() {
        if (fontSet == null) {
            fontSet = new FontSet(new GlyphStitcher(Minecraft.getInstance().getTextureManager(),
                    Identifier.fromNamespaceAndPath("amicosmetics_runtime", "badge_font")));
            // A null path skips the instance folder, so only the built-in atlas is loaded until
            // reload is called with a real path.
            reload(null);
        }
        return fontSet;
    }

    public static void reload(Path instance) {
        Minecraft client = Minecraft.getInstance();
        // Off the client thread the call re-queues itself, so providers, the font set and the font
        // table change only on the client thread.
        if (!client.isSameThread()) { client.execute(() -> reload(instance)); return; }
        RuntimeProvider next = new RuntimeProvider();
        try (InputStream stream = RuntimeBadgeFont.class.getResourceAsStream("/assets/amicosmetics/textures/font/badges.png")) {
            if (stream != null) next.addBuiltinAtlas(NativeImage.read(stream));
        } catch (Exception exception) {
            System.err.println("[AmiCosmetics] Не удалось загрузить встроенные бейджи: " + exception);
        }
        int loaded = 0;
        Path root = instance == null ? null : instance.resolve("assets/amicosmetics/textures/font");
        if (root != null && Files.isDirectory(root)) try (Stream<Path> stream = Files.list(root)) {
            for (Path file : stream.filter(path -> path.getFileName().toString().matches("server_badge_[0-9]{1,3}\\.png")).toList()) {
                try {
                    String name = file.getFileName().toString();
                    // The number sits between the 13-character prefix "server_badge_" and ".png",
                    // so server_badge_7.png becomes bundle 7 at codepoints FIRST + 28 to FIRST +
                    // 31.
                    next.addStrip(Integer.parseInt(name.substring(13, name.length() - 4)), NativeImage.read(Files.readAllBytes(file)));
                    loaded++;
                } catch (Exception exception) {
                    System.err.println("[AmiCosmetics] Не удалось загрузить runtime-бадж " + file.getFileName() + ": " + exception);
                }
            }
        } catch (Exception exception) {
            System.err.println("[AmiCosmetics] Не удалось открыть runtime-кэш бейджей: " + exception);
        }
        // Covers a reload that runs before get has created the font set.
        if (fontSet == null) fontSet = new FontSet(new GlyphStitcher(client.getTextureManager(),
                Identifier.fromNamespaceAndPath("amicosmetics_runtime", "badge_font")));
        RuntimeProvider old = provider;
        // The font set switches to the new provider before the old one is closed, so it is never
        // left using images that were already freed.
        fontSet.reload(List.of(new GlyphProvider.Conditional(next, FontOption.Filter.ALWAYS_PASS)), Set.of());
        provider = next;
        if (old != null) old.close();
        // Шрифт кладётся в таблицу шрифтов FontManager, найденную через рефлексию.
        try {
            Object fontManager = null;
            // The first field of Minecraft whose type is FontManager is taken, looked up by name
            // without a compile-time reference to that class.
            for (Field field : Minecraft.class.getDeclaredFields()) {
                if (field.getType().getName().equals("net.minecraft.client.gui.font.FontManager")) {
                    field.setAccessible(true);
                    fontManager = field.get(client);
                    break;
                }
            }
            if (fontManager == null) throw new IllegalStateException("FontManager не найден");
            Map<Identifier, FontSet> map = null;
            for (Field field : fontManager.getClass().getDeclaredFields()) {
                if (!Map.class.isAssignableFrom(field.getType())) continue;
                field.setAccessible(true);
                Object candidate = field.get(fontManager);
                // A field qualifies when its map is empty or all its keys are Identifiers, so the
                // first such Map field declared in FontManager is used.
                if (candidate instanceof Map<?, ?> typed && (typed.isEmpty() || typed.keySet().stream().allMatch(key -> key instanceof Identifier))) {
                    map = (Map<Identifier, FontSet>) typed;
                    break;
                }
            }
            if (map == null) throw new IllegalStateException("таблица шрифтов не найдена");
            map.put(ID, fontSet);
            System.out.println("[AmiCosmetics] Runtime-шрифт зарегистрирован: " + ID + ", глифов " + next.glyphs.size() + ".");
        } catch (Throwable throwable) {
            System.err.println("[AmiCosmetics] Не удалось зарегистрировать runtime-шрифт: " + throwable);
        }
        System.out.println("[AmiCosmetics] Runtime-баджей загружено: " + loaded + ". Ресурс-пак и перезапуск не требуются.");
    }

    private static final class RuntimeProvider implements GlyphProvider {
        private final Map<Integer, RuntimeGlyph> glyphs = new HashMap<>();
        private final List<NativeImage> images = new ArrayList<>();

        void addBuiltinAtlas(NativeImage atlas) {
            int columns = 80;
            // The atlas must be a whole multiple of 80 pixels wide and 1 to 64 pixels tall;
            // otherwise it is closed and adds nothing.
            if (atlas.getWidth() < columns || atlas.getWidth() % columns != 0 || atlas.getHeight() < 1 || atlas.getHeight() > 64) {
                atlas.close(); return;
            }
            int frameWidth = atlas.getWidth() / columns, height = atlas.getHeight();
            // A 720 by 9 atlas yields 9-pixel cells at codepoints FIRST to FIRST + 79; strips
            // loaded afterwards with bundle numbers up to 19 overwrite some of these entries in
            // the map.
            for (int relative = 0; relative < columns; relative++) addCell(FIRST + relative, atlas, relative * frameWidth, frameWidth, height);
            // Every cell holds its own copy, so the source atlas can be closed at once.
            atlas.close();
        }

        void addStrip(int bundle, NativeImage atlas) {
            if (atlas.getWidth() < FRAMES || atlas.getWidth() % FRAMES != 0 || atlas.getHeight() < 1 || atlas.getHeight() > 64) { atlas.close(); return; }
            int frameWidth = atlas.getWidth() / FRAMES, height = atlas.getHeight();
            for (int animation = 0; animation < FRAMES; animation++) addCell(FIRST + bundle * FRAMES + animation, atlas, animation * frameWidth, frameWidth, height);
            atlas.close();
        }

        private void addCell(int codepoint, NativeImage atlas, int sourceX, int width, int height) {
            // A copy for one cell is taken from the top row of the atlas at sourceX and kept in
            // images so close can free it.
            NativeImage image = new NativeImage(width, height, true);
            atlas.copyRect(image, sourceX, 0, 0, 0, width, height, false, false);
            images.add(image); glyphs.put(codepoint, new RuntimeGlyph(image));
        }

        @Override public UnbakedGlyph getGlyph(int codepoint) { return glyphs.get(codepoint); }
        /**
         * Returns a new set on each call, so callers do not share the map's key view.
         */
        @Override public IntSet getSupportedGlyphs() { return new IntOpenHashSet(glyphs.keySet()); }
        @Override public void close() { for (NativeImage image : images) image.close(); images.clear(); glyphs.clear(); }
    }

    private record RuntimeGlyph(NativeImage image) implements UnbakedGlyph {
        /**
         * Every badge advances 9 units, whatever its pixel width.
         */
        @Override public GlyphInfo info() { return GlyphInfo.simple(9F); }
        @Override public BakedGlyph bake(Stitcher stitcher) {
            return stitcher.stitch(info(), new GlyphBitmap() {
                @Override public int getPixelWidth() { return image.getWidth(); }
                @Override public int getPixelHeight() { return image.getHeight(); }
                @Override public float getBearingTop() { return 7F; }
                // Taller images are drawn at the same on-screen size by oversampling in steps of 8
                // pixels: a 16-pixel image gives 2 and an 8-pixel one gives 1.
                @Override public float getOversample() { return Math.max(1F, image.getHeight() / 8F); }
                @Override public boolean isColored() { return true; }
                @Override public void upload(int x, int y, GpuTexture texture) {
                    // Copies the whole glyph image into the atlas texture at the position the
                    // stitcher assigned.
                    RenderSystem.getDevice().createCommandEncoder().writeToTexture(texture, image, 0, 0, x, y);
                }
            });
        }
    }
}
