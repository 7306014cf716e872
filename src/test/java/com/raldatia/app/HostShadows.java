package com.raldatia.app;

import android.content.pm.SigningInfo;
import android.os.incremental.IncrementalManager;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part that the JVM lacks, so that getPackageArchiveInfo reads a real signed APK:
 * listed in robolectric.properties for every test and run.
 */
final class HostShadows {
    private HostShadows() { }

    /** The JVM has no incremental file systems; the real check reflects into libcore's fd. */
    @Implements(value = IncrementalManager.class, isInAndroidSdk = false)
    public static final class Incremental {
        @Implementation protected static boolean isIncrementalFileFd(FileDescriptor fd) {
            return false;
        }
    }

    /** Reads the signed range with a file channel instead of a libcore-only mapped buffer. */
    @Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
    public static final class MappedFile {
        @RealObject private Object real;

        @Implementation protected void feedIntoDataDigester(
                @ClassName("android.util.apk.DataDigester") Object digester, long offset, int size)
                throws IOException {
            FileDescriptor fd = ReflectionHelpers.getField(real, "mFd");
            long position = ReflectionHelpers.<Long>getField(real, "mFilePosition") + offset;
            ByteBuffer buffer = ByteBuffer.allocate(size);
            // Left open: the descriptor is the parser's, and closing the channel would close it.
            FileChannel channel = new FileInputStream(fd).getChannel();
            while (buffer.hasRemaining()
                    && channel.read(buffer, position + buffer.position()) >= 0) { }
            buffer.flip();
            ReflectionHelpers.callInstanceMethod(digester, "consume",
                    ClassParameter.from(ByteBuffer.class, buffer));
        }
    }

    /** Keeps the signers that the real constructors store, which Robolectric's shadow drops. */
    @Implements(SigningInfo.class)
    public static final class Signing { }
}
