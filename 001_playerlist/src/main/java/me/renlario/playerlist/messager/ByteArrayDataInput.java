/*
 * Reads a plug-in message byte array from a start offset, in order, through one cursor. The cursor
 * is a DataInputStream over a ByteArrayInputStream. The typed readers all share that cursor, so
 * callers must read fields in the same order they were written. read() and hasNext() look at the
 * raw stream and never throw.
 */
package me.renlario.playerlist.messager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Stream;

/**
 * Reads back what Guava's ByteArrayDataOutput writes. Reading past the end throws
 * IllegalStateException, so callers catch no checked exception.
 */
public final class ByteArrayDataInput {

    private final ByteArrayInputStream bytes;
    private final DataInputStream in;

    private interface Reader<T> {
        T read() throws IOException;
    }

    public ByteArrayDataInput(byte[] message) {
        this(message, 0);
    }

    public ByteArrayDataInput(byte[] message, int start) {
        // The length runs from start to the end of the array, so a message read from offset 1
        // skips only its first byte.
        this.bytes = new ByteArrayInputStream(message, start, message.length - start);
        this.in = new DataInputStream(bytes);
    }

    public boolean hasNext() {
        return bytes.available() > 0;
    }

    /**
     * The next byte as an unsigned value, or -1 at the end.
     */
    public int read() {
        return bytes.read();
    }

    public byte readByte() {
        return read(in::readByte);
    }

    public boolean readBoolean() {
        return read(in::readBoolean);
    }

    public int readUnsignedShort() {
        return read(in::readUnsignedShort);
    }

    public long readLong() {
        return read(in::readLong);
    }

    public double readDouble() {
        return read(in::readDouble);
    }

    /**
     * DataInputStream's format is a two-byte length followed by modified UTF-8, which is the same
     * layout Guava's writeUTF produces.
     */
    public String readUTF() {
        return read(in::readUTF);
    }

    /**
     * Reads the next count strings at once.
     */
    public Stream<String> streamUTF(int count) {
        // All count strings are read before the stream is returned, so the cursor is past them
        // even if the stream is never consumed. A count of 0 gives an empty stream.
        String[] strings = new String[count];
        for (int i = 0; i < count; i++) {
            strings[i] = readUTF();
        }
        return Arrays.stream(strings);
    }

    private <T> T read(Reader<T> reader) {
        try {
            return reader.read();
        } catch (IOException exception) {
            // An EOFException from reading past the end arrives here like any other IOException.
            throw new IllegalStateException(exception);
        }
    }
}
