/*
 * Manages update files on disk. It clears leftover staging files from a directory and moves a
 * finished file over its target.
 */
package com.raldatia.app;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

final class UpdateFileStore {
    /**
     * Deletes leftover update staging files, including the pending partial
     * files, from the given directory.
     */
    static void cleanupTemporaryFiles(Path directory) throws IOException {
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory)) {
            for (Path stale : stream) {
                String name = stale.getFileName().toString();
                // Only these name patterns are touched, so other files in the directory survive
                // cleanup.
                boolean staging = (name.startsWith("download-") && name.endsWith(".apk"))
                        || (name.startsWith("release-") && name.endsWith(".json"))
                        || name.equals("pending.apk.part")
                        || name.equals("pending.json.part");
                // NOFOLLOW_LINKS leaves symbolic links and directories with matching names alone.
                // A failed delete is skipped, but errors opening or reading the directory
                // propagate.
                if (staging
                        && Files.isRegularFile(stale, LinkOption.NOFOLLOW_LINKS)) {
                    try {
                        Files.deleteIfExists(stale);
                    } catch (IOException ignored) {
                        // Best effort: files that cannot be deleted are skipped.
                    }
                }
            }
        }
    }

    static void replace(Path source, Path target) throws IOException {
        // The source must be a regular file and not a link, or NoSuchFileException is thrown
        // before anything moves.
        if (!Files.isRegularFile(source, LinkOption.NOFOLLOW_LINKS)) {
            throw new NoSuchFileException(source.toString());
        }
        try {
            // The atomic move is tried first so the target is swapped in one step. If the file
            // system can't do that or refuses to replace the target, a plain replacing move is
            // used.
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException | FileAlreadyExistsException ignored) {
            // Fall back to a non-atomic replace.
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
