/*
 * Checks, in a temporary folder, that cleanup removes only leftover staging files and that replace
 * moves a file over an existing one.
 */
package com.raldatia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdateFileStoreTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test public void cleanupDeletesOnlyStagingFiles() throws Exception {
        Path directory = folder.getRoot().toPath();
        // Of these files, download-1.apk, release-1.json and the two .part files are expected to
        // go, while the finished pending pair, download-1.json and notes.txt stay.
        for (String name : new String[] {"download-1.apk", "release-1.json", "pending.apk.part",
                "pending.json.part", "pending.apk", "pending.json", "download-1.json", "notes.txt"}) {
            Files.write(directory.resolve(name), new byte[] {1});
        }
        // A directory whose name looks like a download is kept, so a matching name alone does not
        // cause deletion.
        Files.createDirectory(directory.resolve("download-2.apk"));
        UpdateFileStore.cleanupTemporaryFiles(directory);
        try (Stream<Path> left = Files.list(directory)) {
            assertEquals(Set.of("pending.apk", "pending.json", "download-1.json", "notes.txt",
                    "download-2.apk"), left.map(path -> path.getFileName().toString())
                    .collect(Collectors.toSet()));
        }
    }

    @Test public void replaceOverwritesTargetAndNeedsASource() throws Exception {
        Path source = folder.newFile("new").toPath();
        Path target = folder.newFile("old").toPath();
        Files.write(source, new byte[] {2});
        Files.write(target, new byte[] {1, 1});
        // Replace overwrites the two-byte target with the one-byte source and leaves no source
        // file behind.
        UpdateFileStore.replace(source, target);
        assertArrayEquals(new byte[] {2}, Files.readAllBytes(target));
        assertFalse(Files.exists(source));
        // With the source gone, a second replace fails with NoSuchFileException and does not
        // quietly keep the old target.
        assertThrows(NoSuchFileException.class, () -> UpdateFileStore.replace(source, target));
    }
}
