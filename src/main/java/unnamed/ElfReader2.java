/*
 * Reads fixed-size ELF fields straight from a FileChannel by absolute position. The caller
 * supplies the ByteBuffer, and its byte order decides how the bytes are combined. Each read
 * refills the buffer from index 0, so one small buffer can be reused field after field. The
 * channel's own position is never moved.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads the unsigned fields of an ELF file at given offsets, in the byte order of the buffer it is
 * handed (set by the header reader from the file's declared endianness).
 */
public class ElfReader2 implements java.io.Closeable {

    public final FileChannel channel;

    public ElfReader2(FileChannel channel) {
        this.channel = channel;
    }

    public ElfReader2(File file) throws IOException {
        // Closing this reader closes the channel taken from the stream.
        this(new FileInputStream(file).getChannel());
    }

    @Override
    public void close() throws IOException {
        channel.close();
    }

    /** A 2-byte half word. */
    public int readHalf(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 2);
        // Masked to unsigned, so the bytes FF FF give 65535 and not -1.
        return buffer.getShort() & 0xFFFF;
    }

    /** The same 2-byte field, as the 32-bit header reader names it. */
    public int readShort(ByteBuffer buffer, long offset) throws IOException {
        return readHalf(buffer, offset);
    }

    /** A 4-byte word. */
    public long readWord(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 4);
        // Masked to unsigned, so 0xFFFFFFFF gives 4294967295.
        return buffer.getInt() & 0xFFFFFFFFL;
    }

    /** A 32-bit file offset, which is a 4-byte word. */
    public long readOffset(ByteBuffer buffer, long offset) throws IOException {
        return readWord(buffer, offset);
    }

    /** An 8-byte field. */
    public long readLong(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 8);
        // Not masked: a field above Long.MAX_VALUE comes out negative.
        return buffer.getLong();
    }

    public void read(ByteBuffer buffer, long offset, int length) throws IOException {
        buffer.position(0);
        // The buffer's capacity must be at least length, or limit throws IllegalArgumentException.
        buffer.limit(length);
        long read = 0;
        while (read < length) {
            // A positional read may return fewer bytes than asked for, so the loop continues at
            // offset + read until length bytes are in.
            int count = channel.read(buffer, offset + read);
            // A file shorter than the field raises EOFException rather than returning partial
            // data.
            if (count == -1) {
                throw new java.io.EOFException();
            }
            read += count;
        }
        // Rewinds the buffer so that the following get call decodes from the first byte read.
        buffer.position(0);
    }
}
