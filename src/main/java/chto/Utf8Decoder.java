/*
 * Decodes UTF-8 bytes into chars as a CharsetDecoder, accepting only one- to three-byte sequences,
 * so each output char comes from one complete sequence. When both buffers expose arrays,
 * decodeLoop works directly on absolute array indices and writes them back through syncPositions
 * or flushResult before each return. Otherwise it reads through the buffer API and rewinds to the
 * start of the unfinished sequence via underflow. Invalid bytes are caught by the static checks,
 * and malformed reports how many bytes to skip.
 */
package chto;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.StandardCharsets;

/**
 * Strict UTF-8 decoder. One- to three-byte sequences are decoded; any other
 * lead byte, four-byte leads included, is reported as malformed input.
 */
public final class Utf8Decoder extends CharsetDecoder {

    /**
     * Shared instance; an average and maximum of 1 char per byte hold because each accepted
     * sequence, of one to three bytes, yields exactly one char.
     */
    public static final Utf8Decoder INSTANCE = new Utf8Decoder(StandardCharsets.UTF_8, 1f, 1f);

    /**
     * True unless the top two bits are 10; for the signed byte 0xA9 (-87), -87 & 0xc0 is 0x80, so
     * it counts as a continuation.
     */
    public static boolean notContinuation(int b) {
        return (b & 0xc0) != 0x80;
    }

    /**
     * Rejects a sequence when its second or third byte is not a continuation, or when lead 0xE0
     * meets a second byte of 0x80..0x9F, which would encode a value below 0x800 that fits in two
     * bytes.
     */
    public static boolean isMalformedThree(int b1, int b2, int b3) {
        return (b1 == (byte) 0xe0 && (b2 & 0xe0) == 0x80)
            || notContinuation(b2)
            || notContinuation(b3);
    }

    /**
     * Works out the malformed length of a {@code len}-byte sequence starting
     * at the buffer's current position.
     */
    public static CoderResult malformed(ByteBuffer src, int len) {
        // Lengths 1 and 2 skip only the lead byte; longer ones read from the buffer and advance
        // its position, which callers reset afterwards.
        switch (len) {
            case 1:
            case 2:
                return CoderResult.malformedForLength(1);
            // Reports 1 when the second byte is bad or overlong after 0xE0, otherwise 2, since
            // only the third byte failed.
            case 3: {
                byte b1 = src.get();
                byte b2 = src.get();
                return CoderResult.malformedForLength(
                    (b1 == (byte)0xe0 && (b2 & 0xe0) == 0x80) || notContinuation(b2) ? 1 : 2);
            }
            // Gives 1 for leads above 0xF4 and for second bytes outside 0x90..0xBF after 0xF0 or
            // 0x80..0x8F after 0xF4, then 2 or 3 depending on whether the third byte is a
            // continuation.
            case 4: {
                int b1 = src.get() & 0xff;
                int b2 = src.get() & 0xff;
                return CoderResult.malformedForLength(
                    b1 > 0xf4 ||
                    (b1 == 0xf0 && (b2 < 0x90 || b2 > 0xbf)) ||
                    (b1 == 0xf4 && (b2 & 0xf0) != 0x80) ||
                    notContinuation(b2) ? 1 :
                    notContinuation(src.get()) ? 2 : 3);
            }
            // Any other length gives null.
            default:
                return null;
        }
    }

    /**
     * Rewinds src to mark, the start of the unfinished sequence; fewer than len bytes left means
     * more input is needed (UNDERFLOW), otherwise the output was full (OVERFLOW), and a len of 0
     * marks fully consumed input.
     */
    public static CoderResult underflow(int mark, int len, ByteBuffer src) {
        src.position(mark);
        return len == 0 || src.remaining() < len
            ? CoderResult.UNDERFLOW
            : CoderResult.OVERFLOW;
    }

    /**
     * Buffer positions are relative to arrayOffset, so absolute indices are converted back; index
     * 12 with offset 4 becomes position 8.
     */
    public static void syncPositions(Buffer src, int srcPos, Buffer dst, int dstPos) {
        src.position(srcPos - src.arrayOffset());
        dst.position(dstPos - dst.arrayOffset());
    }

    /**
     * Array-path counterpart of underflow: writes both indices back first, then picks UNDERFLOW or
     * OVERFLOW by the same rule.
     */
    public static CoderResult flushResult(
        ByteBuffer src, int srcPos, int srcLimit, CharBuffer dst, int dstPos, int need
    ) {
        syncPositions(src, srcPos, dst, dstPos);
        return need == 0 || srcLimit - srcPos < need
            ? CoderResult.UNDERFLOW
            : CoderResult.OVERFLOW;
    }

    @Override
    public final CoderResult decodeLoop(ByteBuffer src, CharBuffer dst) {
        // Array-backed buffers are decoded directly on their arrays.
        if (src.hasArray() && dst.hasArray()) {
            final byte[] srcBuf = src.array();
            // sp, dp and both limits are absolute array indices that include arrayOffset.
            int sp = src.arrayOffset() + src.position();
            final int srcLimit = src.arrayOffset() + src.limit();
            final char[] dstBuf = dst.array();
            int dp = dst.arrayOffset() + dst.position();
            final int dstLimit = dst.arrayOffset() + dst.limit();

            // Copy leading ASCII bytes while both buffers have room.
            int copyLimit = (dstLimit - dp) < (srcLimit - sp)
                ? dp + (dstLimit - dp)
                : dp + (srcLimit - sp);
            // copyLimit is dp plus the smaller of output room and input left, so sp, moving in
            // step with dp, stays in bounds.
            while (dp < copyLimit) {
                int b = srcBuf[sp];
                // Bytes are signed, so any byte of 0x80 or above is negative and ends the fast
                // copy.
                if (b < 0) break;
                sp++;
                dstBuf[dp] = (char) b;
                dp++;
            }

            while (sp < srcLimit) {
                int b1 = srcBuf[sp];

                if (b1 < 0) {
                    // 2-byte sequence: 110xxxxx 10xxxxxx
                    if (b1 >> 5 == ~0x1 && (b1 & 0x1e) != 0) {
                        // The lead test above admits 0xC2..0xDF: b1 >> 5 == ~0x1 selects
                        // 0xC0..0xDF, and the 0x1e mask drops 0xC0 and 0xC1, whose values would
                        // fit in one byte.
                        if (srcLimit - sp < 2 || dp >= dstLimit)
                            return flushResult(src, sp, srcLimit, dst, dp, 2);
                        int b2 = srcBuf[sp + 1];
                        if (notContinuation(b2)) {
                            syncPositions(src, sp, dst, dp);
                            return CoderResult.malformedForLength(1);
                        }
                        // XOR with the sign-extended bytes cancels the marker bits: C3 A9 gives
                        // (-61 << 6) ^ -87 = 0x0F69, and ^ 0x0F80 yields 0x00E9.
                        dstBuf[dp++] = (char)((b1 << 6) ^ b2 ^ 0x0f80);
                        sp += 2;
                        continue;
                    }
                    // 3-byte sequence: 1110xxxx 10xxxxxx 10xxxxxx
                    if (b1 >> 4 == ~0x1) {
                        // Leads 0xE0..0xEF reach here.
                        int remaining = srcLimit - sp;
                        if (remaining < 3 || dp >= dstLimit) {
                            // Incomplete input or a full output buffer; a bad
                            // second byte is still reported as malformed.
                            if (remaining > 1) {
                                // With two bytes present, a bad second byte is reported now, since
                                // no further input could make the sequence valid.
                                int b2 = srcBuf[sp + 1];
                                if ((b1 == (byte)0xe0 && (b2 & 0xe0) == 0x80)
                                        || notContinuation(b2)) {
                                    syncPositions(src, sp, dst, dp);
                                    return CoderResult.malformedForLength(1);
                                }
                            }
                            return flushResult(src, sp, srcLimit, dst, dp, 3);
                        }
                        int b2 = srcBuf[sp + 1];
                        int b3 = srcBuf[sp + 2];
                        if (isMalformedThree(b1, b2, b3)) {
                            // malformed reads from the buffer position, so src is moved to the
                            // lead first and put back by syncPositions.
                            src.position(sp - src.arrayOffset());
                            CoderResult result = malformed(src, 3);
                            syncPositions(src, sp, dst, dp);
                            return result;
                        }
                        // For E2 82 AC, (b1 << 12) ^ (b2 << 6) ^ b3 is 0xFFFE3F2C, and ^
                        // 0xFFFE1F80 clears the marker and sign bits, giving 0x20AC.
                        dstBuf[dp++] = (char)((b1 << 12) ^ (b2 << 6) ^ b3 ^ 0xfffe1f80);
                        sp += 3;
                        continue;
                    }
                    // Any other lead byte is malformed.
                    src.position(sp - src.arrayOffset());
                    // Continuation bytes, 0xC0, 0xC1 and leads of 0xF0 and above all land here and
                    // skip one byte.
                    CoderResult result = malformed(src, 1);
                    syncPositions(src, sp, dst, dp);
                    return result;
                } else {
                    // ASCII: 1 byte -> 1 char.
                    if (dp >= dstLimit)
                        return flushResult(src, sp, srcLimit, dst, dp, 1);
                    dstBuf[dp++] = (char) b1;
                    sp++;
                }
            }
            // All input consumed, so a need of 0 yields UNDERFLOW.
            return flushResult(src, sp, srcLimit, dst, dp, 0);
        }

        // Fallback through the buffer API when either buffer has no accessible array.
        int mark = src.position();
        final int limit = src.limit();
        while (mark < limit) {
            final int b1 = src.get();
            if (b1 < 0) {
                // 2 byte
                if ((b1 >> 5 == ~0x1) && ((b1 & 0x1e) != 0)) {
                    // limit - mark counts bytes from the lead, which get() has already consumed.
                    if (limit - mark < 2 || dst.remaining() < 1)
                        return underflow(mark, 2, src);
                    int b2 = src.get();
                    if (notContinuation(b2)) {
                        src.position(mark);
                        return CoderResult.malformedForLength(1);
                    }
                    dst.put((char)((b1 << 6) ^ b2 ^ 0x0f80));
                    // mark advances by the bytes just read, so it matches src's position again.
                    mark += 2;
                    continue;
                }
                if (b1 >> 4 == ~0x1) {
                    // 3 byte
                    final int remaining = limit - mark;
                    if (remaining < 3 || dst.remaining() < 1) {
                        if (remaining > 1) {
                            int b2 = src.get();
                            if ((b1 == (byte)0xe0 && (b2 & 0xe0) == 0x80)
                                    || notContinuation(b2)) {
                                src.position(mark);
                                return CoderResult.malformedForLength(1);
                            }
                        }
                        return underflow(mark, 3, src);
                    }
                    int b2 = src.get();
                    int b3 = src.get();
                    if (isMalformedThree(b1, b2, b3)) {
                        src.position(mark);
                        CoderResult result = malformed(src, 3);
                        // malformed advanced src while reading, so it is rewound to leave the bad
                        // sequence unconsumed.
                        src.position(mark);
                        return result;
                    }
                    dst.put((char)((b1 << 12) ^ (b2 << 6) ^ b3 ^ 0xfffe1f80));
                    mark += 3;
                } else {
                    src.position(mark);
                    CoderResult result = malformed(src, 1);
                    src.position(mark);
                    return result;
                }
            } else {
                // 1 byte
                if (dst.remaining() < 1) {
                    return underflow(mark, 1, src);
                } else {
                    dst.put((char)b1);
                    mark += 1;
                }
            }
        }
        return underflow(mark, 0, src);
    }

    public Utf8Decoder(Charset cs, float averageCharsPerByte, float maxCharsPerByte) {
        super(cs, averageCharsPerByte, maxCharsPerByte);
    }
}
