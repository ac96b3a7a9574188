// Stand-in for the cosmetics plugin's pack store: lists, hashes and reads the files of the pack folder it serves.
package standin.cosmetics;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Stream;

/** The pack folder as it is on disk now; every call reads it again, so edits show at the next sync. */
final class PackFolder {
    /** One manifest entry: path relative to the folder with '/', SHA-256 in lowercase hex, size. */
    record Entry(String path, String sha256, int bytes) {}

    private final Path root;

    PackFolder(Path root) {
        this.root = root.toAbsolutePath().normalize();
    }

    Path root() {
        return root;
    }

    /** Every regular file in the folder, sorted by path; none when the folder is missing. */
    List<Entry> list() throws IOException {
        List<Entry> entries = new ArrayList<>();
        if (!Files.isDirectory(root)) return entries;
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).toList();
        }
        Path realRoot = root.toRealPath();
        for (Path file : files) {
            // A link to a file outside the folder is not part of the pack.
            if (!file.toRealPath().startsWith(realRoot)) continue;
            byte[] data = Files.readAllBytes(file);
            String path = root.relativize(file).toString().replace('\\', '/');
            entries.add(new Entry(path, sha256(data), data.length));
        }
        entries.sort(Comparator.comparing(Entry::path));
        return entries;
    }

    /** The pack version: SHA-256 over "path sha256 bytes" lines of every entry, in order. */
    static String version(List<Entry> entries) {
        StringBuilder text = new StringBuilder();
        for (Entry entry : entries) {
            text.append(entry.path()).append(' ').append(entry.sha256()).append(' ').append(entry.bytes()).append('\n');
        }
        return sha256(text.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The file's bytes, or null when the path is not a regular file inside the folder. */
    byte[] read(String path) throws IOException {
        if (path.isEmpty() || !Files.isDirectory(root)) return null;
        Path target = root.resolve(path).normalize();
        if (!target.startsWith(root) || !Files.isRegularFile(target)) return null;
        // A link may point elsewhere: the real file must also lie inside the real folder.
        if (!target.toRealPath().startsWith(root.toRealPath())) return null;
        return Files.readAllBytes(target);
    }

    static String sha256(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
