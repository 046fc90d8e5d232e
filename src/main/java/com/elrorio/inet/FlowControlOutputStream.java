/*
 * An output stream that sends written bytes over a channel as ChunkMessage requests while
 * respecting a credit window. write splits input into pieces no larger than the remaining window
 * or maxChunk, blocks in awaitWindow when the window reaches zero, and subtracts what it sends.
 * addCredit raises the window and wakes blocked writers. close sends a ChannelIdPacket for the
 * foreign id once and wakes waiters, which then fail with IOException. All access to window and
 * closed happens while holding the stream's monitor.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

public final class FlowControlOutputStream extends OutputStream {
	final Channel channel;

	/**
	 * The number of bytes the peer will still accept; each sent chunk lowers it and addCredit
	 * raises it.
	 */
	private long window;

	private final int maxChunk;

	private boolean closed;

	private static final String
	decodedStrings = xorDecode(xorChars(""));

	public FlowControlOutputStream(Channel channel, long window, long maxChunk) {

		this.channel = channel;
		this.window = window;
		this.maxChunk = (int)maxChunk;
	}

	@Override
	public synchronized void close() {
		// Repeated calls return here, so the ChannelIdPacket is sent at most once.
		if(this.closed) {
			return;
		}

		this.closed = true;

		try {
			// Any failure to send is swallowed, so close never throws and still marks the stream
			// closed and wakes waiters.
			this.channel.sendRequest(new ChannelIdPacket(this.channel.getForeignId()));
		} catch(Exception e) {
			;
		}

		// Releases writers blocked in awaitWindow so that they see closed and throw.
		this.notifyAll();
	}

	@Override
	public synchronized void write(int value) throws IOException {
		byte[] bytes = new byte[1];
		bytes[0] = (byte)value;
		// Goes through OutputStream.write(byte[]), which calls the three-argument write below; the
		// monitor is reentrant, so holding it here is fine.
		this.write(bytes);
	}

	@Override
	public synchronized void write(byte[] bytes, int offset, int length) throws IOException {
		// Example: 10000 bytes with window 4096 and maxChunk 32768 send one 4096-byte chunk, then
		// block until credit arrives before sending the remaining 5904 bytes, in smaller pieces if
		// the credit is smaller.
		while(0 < length) {
			if(this.window == 0L) {
				this.awaitWindow();
			}

			int size = (int)this.chunkSize(length);
			// The caller's array is reused without copying only when it is sent whole as one
			// chunk.
			byte[] chunk = this.copyChunk(bytes, offset, length, size);
			ChunkMessage message = new ChunkMessage(this.channel.getForeignId(), chunk);
			this.channel.sendRequest(message);
			offset += size;
			length -= size;
			// The window is charged only after sendRequest returns, so an exception from the send
			// leaves window, offset and length unchanged.
			this.window -= size;
		}

	}

	private byte[] copyChunk(byte[] bytes, int offset, int length, int size) {
		if(offset == 0 && length == bytes.length && length == size) {
			return bytes;
		} else {
			byte[] chunk = new byte[size];
			System.arraycopy(bytes, offset, chunk, 0, chunk.length);
			return chunk;
		}
	}

	private long chunkSize(int length) {
		// Returns the smallest of the bytes left, the window and maxChunk; comparing as long keeps
		// the window exact before the caller narrows the result back to int.
		return Math.min(Math.min((long)length, this.window), (long)this.maxChunk);
	}

	public synchronized void addCredit(long credit) {
		this.window += credit;
		// Wakes threads waiting in awaitWindow so that they re-check the window.
		this.notifyAll();
	}

	/**
	 * Called with the monitor held; wait releases it so that addCredit and close can run. An
	 * interrupt is ignored, and the loop simply waits again.
	 */
	private synchronized void awaitWindow() throws IOException {
		while(this.window == 0L && !this.closed) {
			try {
				this.wait();
			} catch(InterruptedException e) {
				;
			}
		}

		// Close wins over credit: once closed, the writer gets IOException even if credit arrived
		// at the same time.
		if(this.closed) {
			throw new IOException(decodedStrings);
		}
	}


    /**
     * A single-char input is XORed with a constant, and other lengths pass through unchanged.
     */
    private static char[] xorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo five and interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
