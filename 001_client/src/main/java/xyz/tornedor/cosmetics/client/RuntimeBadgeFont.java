/*
 * Builds a private font of badge icons at runtime and puts it into the game's font manager under
 * ID, so that text can draw the badges. reload runs on the client thread and builds a new
 * RuntimeProvider from a bundled 80-cell atlas and any server_badge_N.png strips found in the
 * resources directory. It then swaps that provider into one long-lived FontSet, closes the
 * previous provider and inserts the FontSet into the manager's font map through reflection. get
 * creates the FontSet lazily and performs a load of the bundled atlas only. Each cell is copied
 * into its own image and exposed as a colored glyph keyed by codepoint.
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

public final class RuntimeBadgeFont {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("amicosmetics_runtime", "badges");
    /**
     * This is the base codepoint. Atlas cells take FIRST to FIRST+79, and strips also start at
     * FIRST, so strip 0 lands on FIRST to FIRST+3, the same codepoints as atlas cells 0 to 3.
     * Strips are added after the atlas, so their map entries replace those cells.
     */
    private static final int FIRST = 0xE100;
    /**
     * Sets the number of frames per server strip; a strip's width is split into this many equal
     * cells.
     */
    private static final int FRAMES = 4;
    /**
     * The same FontSet is kept across reloads; only its provider list is replaced.
     */
    private static FontSet fontSet;
    /**
     * Holds the provider currently in use, so its images can be closed once the next one has been
     * installed.
     */
    private static RuntimeProvider provider;

    private RuntimeBadgeFont() {}

    public static FontSet get() {
        if (fontSet == null) {
            fontSet = new FontSet(new GlyphStitcher(Minecraft.getInstance().getTextureManager(),
                    Identifier.fromNamespaceAndPath("amicosmetics_runtime", "badge_font")));
            // Passing null loads only the bundled atlas; fontSet is already set, so reload does
            // not create another.
            reload(null);
        }
        return fontSet;
    }

    public static void reload(Path resourcesDir) {
        Minecraft client = Minecraft.getInstance();
        if (!client.isSameThread()) {
            client.execute(() -> reload(resourcesDir));
            return;
        }

        // The new provider is filled completely before it replaces the old one in the font set.
        RuntimeProvider next = new RuntimeProvider();
        try (InputStream stream = RuntimeBadgeFont.class
                .getResourceAsStream("/assets/amicosmetics/textures/font/badges.png")) {
            // A missing bundled atlas is tolerated, and only the server strips are loaded.
            if (stream != null) next.addBuiltinAtlas(NativeImage.read(stream));
        } catch (Exception exception) {
            System.err.println("[AmiCosmetics] Не удалось загрузить встроенные баджи: " + exception);
        }

        int loaded = 0;
        if (resourcesDir != null) {
            Path root = resourcesDir.resolve("assets/amicosmetics/textures/font");
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.list(root)) {
                    // Only files named server_badge_ followed by 1 to 3 digits and .png are taken;
                    // that number becomes the strip index.
                    for (Path file : files.filter(path -> path.getFileName().toString()
                            .matches("server_badge_[0-9]{1,3}\\.png")).toList()) {
                        try {
                            String name = file.getFileName().toString();
                            // The digits between the prefix and .png are parsed:
                            // server_badge_12.png gives strip 12, which covers codepoints FIRST+48
                            // to FIRST+51.
                            int strip = Integer.parseInt(name.substring("server_badge_".length(), name.length() - 4));
                            next.addStrip(strip, NativeImage.read(Files.readAllBytes(file)));
                            // Counts every file read, including strips that addStrip rejects for
                            // their size.
                            loaded++;
                        } catch (Exception exception) {
                            System.err.println("[AmiCosmetics] Не удалось загрузить runtime-бадж "
                                    + file.getFileName() + ": " + exception);
                        }
                    }
                } catch (Exception exception) {
                    System.err.println("[AmiCosmetics] Не удалось открыть runtime-кэш баджей: " + exception);
                }
            }
        }

        // Covers reload being called directly before get has created the font set.
        if (fontSet == null) fontSet = new FontSet(new GlyphStitcher(client.getTextureManager(),
                Identifier.fromNamespaceAndPath("amicosmetics_runtime", "badge_font")));
        RuntimeProvider old = provider;
        // The new provider goes into the font set before the old one is closed, because close
        // frees the images and empties the glyph map that the old glyphs rely on. ALWAYS_PASS,
        // with an empty option set, keeps the provider active whatever the font options are.
        fontSet.reload(List.of(new GlyphProvider.Conditional(next, FontOption.Filter.ALWAYS_PASS)), Set.of());
        provider = next;
        if (old != null) old.close();

        // Register the font set in the FontManager's private font table via reflection.
        try {
            Object fontManager = null;
            // The FontManager field is found by its type name, not by its field name, and the
            // first match is used.
            for (Field field : Minecraft.class.getDeclaredFields()) {
                if (field.getType().getName().equals("net.minecraft.client.gui.font.FontManager")) {
                    field.setAccessible(true);
                    fontManager = field.get(client);
                    break;
                }
            }
            if (fontManager == null) throw new IllegalStateException("FontManager не найден");

            Map<Identifier, FontSet> fonts = null;
            // The first Map field that is empty or keyed only by Identifier values is taken as the
            // font table, so the result depends on field declaration order.
            for (Field field : fontManager.getClass().getDeclaredFields()) {
                if (Map.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    Object value = field.get(fontManager);
                    if (value instanceof Map<?, ?> map
                            && (map.isEmpty() || map.keySet().stream().allMatch(Identifier.class::isInstance))) {
                        fonts = (Map<Identifier, FontSet>) value;
                        break;
                    }
                }
            }
            if (fonts == null) throw new IllegalStateException("таблица шрифтов не найдена");
            // put replaces any earlier entry, so repeated reloads leave the same FontSet under ID.
            fonts.put(ID, fontSet);
            System.out.println("[AmiCosmetics] Runtime-шрифт зарегистрирован: " + ID
                    + ", глифов " + next.glyphs.size() + ".");
        } catch (Throwable exception) {
            // Any failure during the lookup is only logged; the glyphs stay loaded in fontSet but
            // are not reachable through ID via the manager.
            System.err.println("[AmiCosmetics] Не удалось зарегистрировать runtime-шрифт: " + exception);
        }
        System.out.println("[AmiCosmetics] Runtime-баджей загружено: " + loaded
                + ". Ресурс-пак и перезапуск не требуются.");
    }

    private static final class RuntimeProvider implements GlyphProvider {
        private final Map<Integer, RuntimeGlyph> glyphs = new HashMap<>();
        private final List<NativeImage> images = new ArrayList<>();

        void addBuiltinAtlas(NativeImage atlas) {
            // The atlas must be one row of 80 equal cells with a height of 1 to 64, for example
            // 720 by 9 giving 9 px cells; any other size is closed and ignored.
            int icons = 80;
            if (atlas.getWidth() < icons || atlas.getWidth() % icons != 0 || atlas.getHeight() < 1 || atlas.getHeight() > 64) {
                atlas.close();
                return;
            }
            int width = atlas.getWidth() / icons;
            int height = atlas.getHeight();
            for (int i = 0; i < icons; i++) addCell(FIRST + i, atlas, i * width, width, height);
            atlas.close();
        }

        void addStrip(int strip, NativeImage source) {
            // The same rule applies to strips with FRAMES cells, so a 36 by 9 strip gives four 9
            // px cells.
            if (source.getWidth() < FRAMES || source.getWidth() % FRAMES != 0 || source.getHeight() < 1 || source.getHeight() > 64) {
                source.close();
                return;
            }
            int width = source.getWidth() / FRAMES;
            int height = source.getHeight();
            for (int frame = 0; frame < FRAMES; frame++) {
                int codepoint = FIRST + strip * FRAMES + frame;
                addCell(codepoint, source, frame * width, width, height);
            }
            source.close();
        }

        private void addCell(int codepoint, NativeImage source, int x, int width, int height) {
            // Each cell gets its own image so the source can be closed right after splitting; the
            // images list owns these images until close.
            NativeImage frame = new NativeImage(width, height, true);
            source.copyRect(frame, x, 0, 0, 0, width, height, false, false);
            images.add(frame);
            glyphs.put(codepoint, new RuntimeGlyph(frame));
        }

        @Override public UnbakedGlyph getGlyph(int codepoint) { return glyphs.get(codepoint); }
        /**
         * Returns a new set built from the map keys on each call.
         */
        @Override public IntSet getSupportedGlyphs() { return new IntOpenHashSet(glyphs.keySet()); }
        @Override public void close() {
            for (NativeImage image : images) image.close();
            images.clear();
            glyphs.clear();
        }
    }

    private record RuntimeGlyph(NativeImage image) implements UnbakedGlyph {
        /**
         * Every badge advances 9 units, whatever its pixel size.
         */
        @Override public GlyphInfo info() { return GlyphInfo.simple(9.0F); }
        @Override public BakedGlyph bake(Stitcher stitcher) {
            return stitcher.stitch(info(), new GlyphBitmap() {
                @Override public int getPixelWidth() { return image.getWidth(); }
                @Override public int getPixelHeight() { return image.getHeight(); }
                @Override public float getBearingTop() { return 7.0F; }
                // Tall images are scaled down to the size of an 8 px glyph: a 16 px image gives 2,
                // a 9 px image gives 1.125, and anything under 8 px gives 1.
                @Override public float getOversample() { return Math.max(1.0F, image.getHeight() / 8.0F); }
                @Override public boolean isColored() { return true; }
                // Copies the whole glyph image into the stitched texture at the position chosen by
                // the stitcher.
                @Override public void upload(int x, int y, GpuTexture texture) {
                    RenderSystem.getDevice().createCommandEncoder().writeToTexture(texture, image, 0, 0, x, y);
                }
            });
        }
    }
}
