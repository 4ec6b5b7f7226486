/*
 * Checks that the reader decodes valid UTF-8 sequences, drops a complete leading UTF-8 BOM, and
 * reads any other byte alone as an ANSI or Latin-1 character. It also checks that a read after
 * close fails.
 */
package cpdt.util.fileread;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;

import org.junit.jupiter.api.Test;

class ANSIorUTF8InputStreamReaderTest {
    /**
     * Reads one char at a time until -1; the ints are cast to bytes first so values above 0x7F
     * fit.
     */
    private static String read(int... bytes) throws IOException {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        StringBuilder text = new StringBuilder();
        try (Reader reader = new ANSIorUTF8InputStreamReader(new ByteArrayInputStream(data))) {
            int c;
            while ((c = reader.read()) != -1) {
                text.append((char) c);
            }
        }
        return text.toString();
    }

    @Test
    void mixedAnsiAndUtf8DecodeWithTheBomDropped() throws IOException {
        // After the BOM, C3 A9 and E2 82 AC are valid UTF-8, while the lone 80 and 9E that follow
        // are each read as one byte.
        assertEquals("aé€€ž", read(0xEF, 0xBB, 0xBF, 'a', 0xC3, 0xA9, 0xE2, 0x82, 0xAC, 0x80, 0x9E));
    }

    @Test
    void brokenSequencesKeepTheirBytesAsLatin1() throws IOException {
        assertEquals("Ãbâ©x\u00A9", read(0xC3, 'b', 0xE2, 0xA9, 'x', 0xA9));
        // a partial BOM is kept and decoded like any other bytes
        assertEquals("\u00EF\u00BBa", read(0xEF, 0xBB, 'a'));
    }

    @Test
    void readAfterCloseThrows() throws IOException {
        Reader reader = new ANSIorUTF8InputStreamReader(new ByteArrayInputStream(new byte[] {'a'}));
        reader.close();
        assertThrows(IOException.class, reader::read);
    }
}
