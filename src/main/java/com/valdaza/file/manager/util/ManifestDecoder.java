package com.valdaza.file.manager.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns a compiled (binary XML) AndroidManifest.xml back into readable XML text.
 */
public class ManifestDecoder {

    private static final int CHUNK_XML = 0x0003, STRING_POOL = 0x0001, START_NAMESPACE = 0x0100,
            START_ELEMENT = 0x0102, END_ELEMENT = 0x0103, CDATA = 0x0104;

    public static String decode(String path) throws IOException {
        return decode(Files.readAllBytes(Paths.get(path)));
    }

    public static String decode(byte[] bytes) throws IOException {
        ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 8 || buf.getShort(0) != CHUNK_XML) {
            throw new IOException("Not a binary XML file");
        }
        try {
            return new ManifestDecoder().parse(buf);
        } catch (RuntimeException e) {
            throw new IOException("Damaged binary XML file", e);
        }
    }

    private String[] strings = new String[0];
    private final Map<String, String> namespaces = new LinkedHashMap<>();
    private final StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
    private int depth;

    private String parse(ByteBuffer buf) {
        int pos = buf.getShort(2) & 0xffff;
        while (pos + 8 <= buf.limit()) {
            int type = buf.getShort(pos) & 0xffff;
            int size = buf.getInt(pos + 4);
            if (size <= 0) break;
            if (type == STRING_POOL) {
                readStrings(buf, pos);
            } else if (type == START_NAMESPACE) {
                namespaces.put(string(buf.getInt(pos + 20)), string(buf.getInt(pos + 16)));
            } else if (type == START_ELEMENT) {
                startElement(buf, pos);
            } else if (type == END_ELEMENT) {
                depth--;
                indent().append("</").append(string(buf.getInt(pos + 20))).append(">\n");
            } else if (type == CDATA) {
                indent().append(string(buf.getInt(pos + 16))).append('\n');
            }
            pos += size;
        }
        return out.toString();
    }

    private void startElement(ByteBuffer buf, int pos) {
        indent().append('<').append(string(buf.getInt(pos + 20)));
        if (depth == 0) {
            for (Map.Entry<String, String> ns : namespaces.entrySet()) {
                out.append(" xmlns:").append(ns.getValue()).append("=\"").append(ns.getKey()).append('"');
            }
        }
        int attrStart = pos + 16 + (buf.getShort(pos + 24) & 0xffff);
        int attrSize = buf.getShort(pos + 26) & 0xffff;
        int count = buf.getShort(pos + 28) & 0xffff;
        for (int i = 0; i < count; i++) {
            int a = attrStart + i * attrSize;
            String ns = string(buf.getInt(a));
            String prefix = ns == null ? null : namespaces.get(ns);
            out.append(' ');
            if (prefix != null) out.append(prefix).append(':');
            out.append(string(buf.getInt(a + 4))).append("=\"")
                    .append(escape(value(buf.getInt(a + 8), buf.get(a + 15) & 0xff, buf.getInt(a + 16))))
                    .append('"');
        }
        out.append(">\n");
        depth++;
    }

    private String value(int raw, int type, int data) {
        if (raw != -1) return string(raw);
        switch (type) {
            case 0x01: return String.format("@0x%08x", data);
            case 0x02: return String.format("?0x%08x", data);
            case 0x03: return string(data);
            case 0x04: return String.valueOf(Float.intBitsToFloat(data));
            case 0x10: return String.valueOf(data);
            case 0x12: return data != 0 ? "true" : "false";
            case 0x1c: case 0x1d: case 0x1e: case 0x1f: return String.format("#%08x", data);
            default: return String.format("0x%08x", data);
        }
    }

    private void readStrings(ByteBuffer buf, int pos) {
        int count = buf.getInt(pos + 8);
        boolean utf8 = (buf.getInt(pos + 16) & (1 << 8)) != 0;
        int stringsStart = pos + buf.getInt(pos + 20);
        strings = new String[count];
        for (int i = 0; i < count; i++) {
            int p = stringsStart + buf.getInt(pos + 28 + i * 4);
            if (utf8) {
                p += (buf.get(p) & 0x80) != 0 ? 2 : 1;
                int len = buf.get(p) & 0xff;
                if ((len & 0x80) != 0) {
                    len = ((len & 0x7f) << 8) | (buf.get(p + 1) & 0xff);
                    p++;
                }
                strings[i] = new String(buf.array(), p + 1, len, StandardCharsets.UTF_8);
            } else {
                int len = buf.getShort(p) & 0xffff;
                if ((len & 0x8000) != 0) {
                    len = ((len & 0x7fff) << 16) | (buf.getShort(p + 2) & 0xffff);
                    p += 2;
                }
                strings[i] = new String(buf.array(), p + 2, len * 2, StandardCharsets.UTF_16LE);
            }
        }
    }

    private String string(int index) {
        return index >= 0 && index < strings.length ? strings[index] : null;
    }

    private StringBuilder indent() {
        for (int i = 0; i < depth; i++) out.append("    ");
        return out;
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
