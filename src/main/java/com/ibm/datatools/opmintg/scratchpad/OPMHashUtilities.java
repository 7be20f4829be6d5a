/*
 * Computes a 64-bit hash over the UTF-8 bytes of a string, stopping at a byte limit. The string is
 * encoded chunk by chunk through a char buffer and a byte buffer held by the instance, which are
 * cleared after each chunk.
 */
package com.ibm.datatools.opmintg.scratchpad;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class OPMHashUtilities {
	
	private ByteBuffer buffer = null;
	private CharBuffer cBuffer = null;
	private CharsetEncoder encoder = null;
	public static final long FOW_PRIME = 0x100000001b3L;
	
	public OPMHashUtilities() {
		// Room for an 8192-char chunk, since UTF-8 needs at most three bytes per char.
		buffer = ByteBuffer.allocate(32768);
		cBuffer = CharBuffer.allocate(8192);
		encoder = Charset.forName("UTF-8").newEncoder();
	}
	
	public long hashCodeFowler(String s, int maxBytesUsedforHash) {
		if (s == null)
		  return 0;
		
		long hc = 0;
		int stringLength = s.length();
		int byteLength = 0;
		int endIndex = 0;
		
		// A limit of zero or less skips the loop and returns 0.
		for (int startIndex = 0; startIndex < stringLength && 
	                                      byteLength < maxBytesUsedforHash; startIndex = endIndex) {
			// Remainders longer than the char buffer are cut at its capacity; the end index is
			// exclusive.
			if ((stringLength - startIndex) > cBuffer.capacity()) {
				endIndex += cBuffer.capacity();
			} else {
				endIndex = stringLength;
			}
			cBuffer.put(s, startIndex, endIndex);
			cBuffer.flip();
			encoder.reset();
			encoder.encode(cBuffer, buffer, true);
			encoder.flush(buffer);
			
			buffer.flip();
			while (buffer.hasRemaining() && byteLength < maxBytesUsedforHash) {
				hc *= FOW_PRIME;
				// The byte is sign-extended before the xor; for "a", 0 times the prime, xor 0x61,
				// gives 0x61.
				hc ^= buffer.get();
				byteLength++;
			}
			
			cBuffer.clear();
			buffer.clear();
		}
		cBuffer.clear();
		buffer.clear();
		return hc;
	}
}
