package cpdt.util.fileread;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Decodes each character separately: ASCII as is, 0x80–0x9F through the ANSI table, and a
 * well-formed 2- or 3-byte UTF-8 sequence as one char. Any other byte is returned as its own
 * Latin-1 value.
 */
public class ANSIorUTF8InputStreamReader extends Reader {
	/**
	 * Lead bytes F0–F4 are never combined, so read never returns more than 0xFFFF and the char
	 * cast in read(char[]...) cannot truncate.
	 */
	private static final int MAX_BYTES_PER_CHAR = 3; // UTF-8 encoding
	private static final int[] ANSI_80_9F_MAP = {
		0x20ac, // EURO SIGN
		0x81, // <control>
		0x201a, // SINGLE LOW-9 QUOTATION MARK
		0x0192, // LATIN SMALL LETTER F WITH HOOK
		0x201e, // DOUBLE LOW-9 QUOTATION MARK
		0x2026, // HORIZONTAL ELLIPSIS
		0x2020, // DAGGER
		0x2021, // DOUBLE DAGGER
		0x02c6, // MODIFIER LETTER CIRCUMFLEX ACCENT
		0x2030, // PER MILLE SIGN
		0x0160, // LATIN CAPITAL LETTER S WITH CARON
		0x2039, // SINGLE LEFT-POINTING ANGLE QUOTATION MARK
		0x0152, // LATIN CAPITAL LIGATURE OE
		0x8d, // <control>
		0x017d, // LATIN CAPITAL LETTER Z WITH CARON
		0x8f, // <control>
		0x90, // <control>
		0x2018, // LEFT SINGLE QUOTATION MARK
		0x2019, // RIGHT SINGLE QUOTATION MARK
		0x201c, // LEFT DOUBLE QUOTATION MARK
		0x201d, // RIGHT DOUBLE QUOTATION MARK
		0x2022, // BULLET
		0x2013, // EN DASH
		0x2014, // EM DASH
		0x02dc, // SMALL TILDE
		0x2122, // TRADE MARK SIGN
		0x0161, // LATIN SMALL LETTER S WITH CARON
		0x203a, // SINGLE RIGHT-POINTING ANGLE QUOTATION MARK
		0x0153, // LATIN SMALL LIGATURE OE
		0x9d, // <control>
		0x017e, // LATIN SMALL LETTER Z WITH CARON
		0x0178, // LATIN CAPITAL LETTER Y WITH DIAERESIS
	};
	
	private final InputStream in;
	/**
	 * Once closed, both read and ready throw IOException.
	 */
	private boolean closed = false;
	
	/**
	 * Bytes read ahead but not consumed, oldest first. There are at most two: a partial BOM, or b2
	 * and b3 of a rejected sequence.
	 */
	private int[] savedByteQueue = new int[MAX_BYTES_PER_CHAR - 1];
	private int queueLength = 0;
	
	private boolean checkBOM = true;
	
	public ANSIorUTF8InputStreamReader(InputStream in) {
		if (in instanceof BufferedInputStream)
			this.in = in;
		else
			this.in = new BufferedInputStream(in);
	}

	@Override
	public void close() throws IOException {
		closed = true;
		in.close();
	}
	
	private int popQueue() {
		int pop = savedByteQueue[0];
		queueLength--;
		System.arraycopy(savedByteQueue, 1, savedByteQueue, 0, queueLength);
		return pop;
	}
	
	private void pushQueue(int push) {
		savedByteQueue[queueLength++] = push;
	}
	
	private int nextByte() throws IOException {
		if (queueLength > 0)
			return popQueue();
		return in.read();
	}

	private int interpretMultiByteUTF8(int firstByteInSequence) throws IOException {
		if (firstByteInSequence <= 0xDF) {
			int b2 = nextByte();
			if (b2 == -1)
				return -1;
			// A continuation byte must match 10xxxxxx. A mismatched byte is pushed back so it
			// starts the next character, and the lead byte is returned alone.
			if ((b2 & 0xC0) != 0x80) {
				pushQueue(b2);
				return -1;
			}
			// Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
			return ((firstByteInSequence & 0x1F) << 6) | (b2 & 0x3F);
		} else if (firstByteInSequence <= 0xEF) {
			int b2 = nextByte();
			if (b2 == -1)
				return -1;

			if ((b2 & 0xC0) != 0x80) {
				pushQueue(b2);
				return -1;
			}
			
			int b3 = nextByte();
			// At end of stream, b2 is pushed back so it is still returned as its own character.
			if (b3 == -1) {
				pushQueue(b2);
				return -1;
			}
			
			if ((b3 & 0xC0) != 0x80) {
				pushQueue(b2);
				pushQueue(b3);
				return -1;
			}
			
			// Example: E2 82 AC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
			return ((firstByteInSequence & 0xF) << 12)| ((b2 & 0x3F) << 6) | (b3 & 0x3F);
		}
		return -1;
	}
	
	@Override
	public int read() throws IOException {
		if (closed)
			throw new IOException("stream closed");
		int byteValue = nextByte();
		if (byteValue == -1)
			return -1;
		// EF BB BF is dropped only at the very start of the stream. The bytes of a partial match
		// are pushed back and decoded normally.
		if (checkBOM) {
			checkBOM = false;
			if (byteValue == 0xef) {
				int bom2 = nextByte();
				if (bom2 == 0xbb) {
					int bom3 = nextByte();
					if (bom3 == 0xbf) {
						byteValue = nextByte();
						if (byteValue == -1)
							return -1;
					} else {
						pushQueue(bom2);
						if (bom3 != -1)
							pushQueue(bom3);
					}
				} else if (bom2 != -1)
					pushQueue(bom2);
			}
		}
		if (byteValue <= 0x7f)
			return byteValue;
		// These bytes can never start a UTF-8 sequence.
		if (byteValue <= 0x9f)
			return ANSI_80_9F_MAP[byteValue - 0x80];
		// A0–BF are continuation bytes and C0–C1 are invalid lead bytes, so they are kept as
		// Latin-1.
		if (byteValue <= 0xc1)
			return byteValue;
		if (byteValue <= 0xf4) {
			int fromUTF8 = interpretMultiByteUTF8(byteValue);
			if (fromUTF8 != -1)
				return fromUTF8;
			return byteValue;
		}
		return byteValue;
	}

	@Override
	public int read(char[] cbuf, int offset, int length) throws IOException {
		// A length of zero throws instead of returning 0.
		if (length <= 0)
			throw new IllegalArgumentException();
		
		int pos = offset, endPos = offset + length;
		while (pos < endPos) {
			int next = read();
			if (next == -1)
				break;
			cbuf[pos++] = (char) next;
		}
		int count = pos - offset;
		// Returns -1 only when no character was read at all.
		return count == 0 ? -1 : count;
	}

	@Override
	public boolean ready() throws IOException {
		if (closed)
			throw new IOException("stream closed");
		// True only when three bytes are at hand, the longest sequence this reader decodes.
		int available = in.available() + queueLength;
		return available >= MAX_BYTES_PER_CHAR;
	}

}
