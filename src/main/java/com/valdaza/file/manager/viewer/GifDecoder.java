/*
 * read buffers the whole stream into data, then parse walks it with the shared cursor pos through
 * u8, u16, colorTable and subBlocks. parse draws each image block onto one running canvas and
 * stores a full-screen bitmap of it along with its delay. The delay, disposal and transparent
 * index from a graphic control extension apply only to the next image and are then reset. lzw
 * turns each image's packed codes into colour indices. frames and delays grow in step, so
 * getFrame(n) and getDelay(n) describe the same frame. Neither list is cleared, so a second read
 * appends to them.
 */
package com.valdaza.file.manager.viewer;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame of a GIF (87a/89a: colour tables, transparency, interlacing, frame delays
 * and disposal) into full-size bitmaps.
 */
public class GifDecoder {

    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;

    public int width;
    public int height;
    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();
    private byte[] data;
    private int pos;

    /**
     * Any IOException or RuntimeException, such as an index running past the end of a truncated
     * file, becomes STATUS_FORMAT_ERROR. Frames decoded before the failure stay in the lists.
     */
    public int read(InputStream in) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            in.close();
            data = bytes.toByteArray();
            parse();
            return STATUS_OK;
        } catch (IOException | RuntimeException e) {
            return STATUS_FORMAT_ERROR;
        }
    }

    public int getFrameCount() {
        return frames.size();
    }

    /** The frame's display time in milliseconds. */
    public int getDelay(int n) {
        // An out-of-range n gives 0 instead of throwing. Values are milliseconds, because parse
        // multiplies the GIF's hundredths by 10.
        return n >= 0 && n < delays.size() ? delays.get(n) : 0;
    }

    public Bitmap getFrame(int n) {
        return n >= 0 && n < frames.size() ? frames.get(n) : null;
    }

    private int u8() {
        // Reads an unsigned byte at the cursor and advances it. The mask stops sign extension, so
        // 0xFF reads as 255, not -1.
        return data[pos++] & 0xff;
    }

    private int u16() {
        // Little-endian. Java evaluates the left operand first, so the low byte is read first:
        // 0x40 then 0x01 gives 0x0140 = 320.
        return u8() | (u8() << 8);
    }

    private int[] colorTable(int size) {
        int[] table = new int[size];
        // Three bytes R, G, B become one opaque ARGB value, read left to right; 0x12 0x34 0x56
        // gives 0xFF123456.
        for (int i = 0; i < size; i++) table[i] = 0xff000000 | (u8() << 16) | (u8() << 8) | u8();
        return table;
    }

    private byte[] subBlocks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Joins data sub-blocks. Each one is a length byte followed by that many bytes, and a zero
        // length byte ends the chain. The cursor is left just past that terminator.
        for (int size; (size = u8()) != 0; pos += size) out.write(data, pos, size);
        return out.toByteArray();
    }

    private void parse() throws IOException {
        // 13 bytes is the 6-byte header ("GIF" plus a version) followed by the 7-byte logical
        // screen descriptor.
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("not a GIF");
        }
        // Skips the three version bytes, so 87a and 89a are handled alike.
        pos = 6;
        int screenWidth = u16();
        int screenHeight = u16();
        int packed = u8();
        // Skips the background colour index and the aspect ratio byte.
        pos += 2;
        // The table size is 2 << n, which gives 2 entries for n=0 and 256 for n=7.
        int[] globalTable = (packed & 0x80) != 0 ? colorTable(2 << (packed & 7)) : null;
        // The canvas lives across frames, so each image is drawn over what the earlier frames
        // left.
        int[] canvas = new int[screenWidth * screenHeight];
        int delay = 0, disposal = 0, transparent = -1;
        while (pos < data.length) {
            // 0x21 starts an extension and 0x2C an image. Any other byte, such as the trailer,
            // ends parsing.
            int block = u8();
            if (block == 0x21) {
                int label = u8();
                byte[] ext = subBlocks();
                // Graphic control layout: ext[0] holds the disposal in bits 2-4 and the
                // transparency flag in bit 0, ext[1..2] the delay in hundredths, and ext[3] the
                // transparent index. Delay bytes 0x0A 0x00 give 10, which becomes 100 ms.
                if (label == 0xF9 && ext.length >= 4) {
                    disposal = (ext[0] >> 2) & 7;
                    transparent = (ext[0] & 1) != 0 ? ext[3] & 0xff : -1;
                    delay = ((ext[1] & 0xff) | ((ext[2] & 0xff) << 8)) * 10;
                }
            } else if (block == 0x2C) {
                int ix = u16(), iy = u16(), iw = u16(), ih = u16();
                int flags = u8();
                int[] table = (flags & 0x80) != 0 ? colorTable(2 << (flags & 7)) : globalTable;
                boolean interlaced = (flags & 0x40) != 0;
                int minCodeSize = u8();
                // count is iw*ih, so pixels holds one index per pixel in stream order.
                byte[] pixels = lzw(subBlocks(), minCodeSize, iw * ih);
                // Disposal 3 means restore to previous, so the canvas is saved before this image
                // draws on it.
                int[] previous = disposal == 3 ? canvas.clone() : null;
                // Interlaced rows are stored in four passes: every 8th row from 0, every 8th from
                // 4, every 4th from 2, then every 2nd from 1. i walks the pixel stream in order
                // while the row follows the passes; with ih=5 the rows come as 0, 4, 2, 1, 3.
                int[][] passes = interlaced ? new int[][]{{0, 8}, {4, 8}, {2, 4}, {1, 2}} : new int[][]{{0, 1}};
                int i = 0;
                for (int[] pass : passes) {
                    for (int row = pass[0]; row < ih; row += pass[1]) {
                        for (int col = 0; col < iw; col++, i++) {
                            int index = pixels[i] & 0xff;
                            int x = ix + col, y = iy + row;
                            // Transparent pixels keep what is already on the canvas. Indices
                            // beyond the table and pixels outside the logical screen are skipped.
                            if (index != transparent && table != null && index < table.length
                                    && x < screenWidth && y < screenHeight) {
                                canvas[y * screenWidth + x] = table[index];
                            }
                        }
                    }
                }
                // The bitmap always has the logical screen's size, not the image rectangle's.
                frames.add(Bitmap.createBitmap(canvas, screenWidth, screenHeight, Bitmap.Config.ARGB_8888));
                delays.add(delay);
                // After the snapshot, disposal 2 clears the image rectangle to 0 (fully
                // transparent) and disposal 3 puts back the saved canvas. Disposals 0 and 1 leave
                // the canvas as drawn.
                if (disposal == 2) {
                    for (int y = iy; y < Math.min(iy + ih, screenHeight); y++) {
                        for (int x = ix; x < Math.min(ix + iw, screenWidth); x++) canvas[y * screenWidth + x] = 0;
                    }
                } else if (previous != null) {
                    canvas = previous;
                }
                // An image without its own graphic control therefore gets delay 0 and no
                // transparency.
                delay = 0;
                disposal = 0;
                transparent = -1;
            } else {
                break;
            }
        }
        // A valid header with no image block still counts as a format error.
        if (frames.isEmpty()) {
            throw new IOException("no image in GIF");
        }
        // These are set only when parsing succeeds.
        width = screenWidth;
        height = screenHeight;
    }

    /** LZW-decodes one image's colour indices. */
    static byte[] lzw(byte[] in, int minCodeSize, int count) {
        // Sized to count. If the codes run out early the rest stays 0, and codes beyond count are
        // never read.
        byte[] out = new byte[count];
        // clear is the clear code, clear+1 the end code, and clear+2 the first free table slot.
        // With minCodeSize 2 that gives clear 4, end 5, next 6, and codes start 3 bits wide.
        int clear = 1 << minCodeSize;
        // Codes go up to 12 bits, so the table has 4096 entries, each one a prefix code plus a
        // last byte. stack holds one string in reverse, plus room for the extra byte of the
        // not-yet-defined case.
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear; i++) suffix[i] = (byte) i;
        int codeSize = minCodeSize + 1, next = clear + 2, old = -1, first = 0;
        int datum = 0, bits = 0, inPos = 0, outPos = 0;
        while (outPos < count) {
            // Codes are packed least significant bit first: each new byte fills datum above the
            // bits already held, and codes are taken from the low end.
            while (bits < codeSize && inPos < in.length) {
                datum |= (in[inPos++] & 0xff) << bits;
                bits += 8;
            }
            // The data ended in the middle of a code, so decoding stops.
            if (bits < codeSize) break;
            int code = datum & ((1 << codeSize) - 1);
            datum >>>= codeSize;
            bits -= codeSize;
            // A clear code resets the code width and the table, and old=-1 makes the next code be
            // emitted directly.
            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == clear + 1) break;
            // The first code after a clear is a root code and is output as it is.
            if (old == -1) {
                out[outPos++] = suffix[code];
                old = first = code;
                continue;
            }
            int current = code, sp = 0;
            // A code not yet in the table stands for old's string plus old's first byte, so that
            // byte is pushed and old is decoded.
            if (code >= next) {
                stack[sp++] = (byte) first;
                code = old;
            }
            // Follows the prefix chain down to a root code, pushing each suffix, so the string
            // comes out reversed.
            while (code >= clear) {
                stack[sp++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[sp++] = (byte) first;
            // Adds old plus first as a new entry. When next reaches 2^codeSize the width grows by
            // one bit, up to 12; for example 3 bits become 4 at next=8.
            if (next < 4096) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                if (next == (1 << codeSize) && codeSize < 12) codeSize++;
            }
            while (sp > 0 && outPos < count) out[outPos++] = stack[--sp];
            // Popping the stack writes the string in the right order, cut off at count.
            old = current;
        }
        return out;
    }
}
