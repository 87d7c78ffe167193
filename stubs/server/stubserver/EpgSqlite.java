// Stand-in for the app's servers (test/start-up only): writes the EPG SQLite file the reseller names.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a SQLite 3 database file holding one table, byte by byte after the published file format
 * (there is no SQLite library on this class path). Values are Strings, Longs or null. The table is
 * a plain rowid table on page 2: one leaf page, or an interior page over several leaf pages.
 */
final class EpgSqlite {

    private static final int PAGE_SIZE = 4096;

    private EpgSqlite() {
    }

    static byte[] build(String table, String createSql, List<Object[]> rows) {
        // table leaf pages, filled in order of rowid
        List<List<byte[]>> leaves = new ArrayList<>();
        List<Long> leafMaxRowid = new ArrayList<>();
        List<byte[]> current = new ArrayList<>();
        int used = 8;
        long rowid = 0;
        for (Object[] row : rows) {
            rowid++;
            byte[] cell = leafCell(rowid, record(row));
            if (cell.length + 2 > PAGE_SIZE - 8 - 35) {
                throw new IllegalArgumentException("row " + rowid + " is too large for one page");
            }
            if (used + cell.length + 2 > PAGE_SIZE && !current.isEmpty()) {
                leaves.add(current);
                leafMaxRowid.add(rowid - 1);
                current = new ArrayList<>();
                used = 8;
            }
            current.add(cell);
            used += cell.length + 2;
        }
        leaves.add(current);
        leafMaxRowid.add(rowid);

        List<byte[]> pages = new ArrayList<>();
        byte[] schema = leafCell(1, record(new Object[]{"table", table, table, 2L, createSql}));
        pages.add(leafPage(java.util.Collections.singletonList(schema), 100));
        if (leaves.size() == 1) {
            pages.add(leafPage(leaves.get(0), 0));
        } else {
            // page 2 is the interior root; leaves follow from page 3
            List<byte[]> cells = new ArrayList<>();
            for (int i = 0; i < leaves.size() - 1; i++) {
                ByteArrayOutputStream c = new ByteArrayOutputStream();
                writeInt(c, 3 + i);
                writeVarint(c, leafMaxRowid.get(i));
                cells.add(c.toByteArray());
            }
            pages.add(interiorPage(cells, 3 + leaves.size() - 1));
            for (List<byte[]> leaf : leaves) {
                pages.add(leafPage(leaf, 0));
            }
        }
        writeHeader(pages.get(0), pages.size());

        ByteArrayOutputStream out = new ByteArrayOutputStream(pages.size() * PAGE_SIZE);
        for (byte[] page : pages) {
            out.write(page, 0, page.length);
        }
        return out.toByteArray();
    }

    /** The 100-byte database header at the start of page 1. */
    private static void writeHeader(byte[] page, int pageCount) {
        byte[] magic = "SQLite format 3\u0000".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(magic, 0, page, 0, 16);
        putShort(page, 16, PAGE_SIZE);
        page[18] = 1;              // write version: legacy
        page[19] = 1;              // read version: legacy
        page[20] = 0;              // reserved bytes per page
        page[21] = 64;             // max embedded payload fraction
        page[22] = 32;             // min embedded payload fraction
        page[23] = 32;             // leaf payload fraction
        putInt(page, 24, 1);       // file change counter
        putInt(page, 28, pageCount);
        putInt(page, 40, 1);       // schema cookie
        putInt(page, 44, 4);       // schema format number
        putInt(page, 56, 1);       // text encoding UTF-8
        putInt(page, 60, 1);       // user_version, the version the app's SQLiteOpenHelper expects
        putInt(page, 92, 1);       // version-valid-for = change counter
        putInt(page, 96, 3045000); // SQLite version that "wrote" the file
    }

    private static byte[] leafPage(List<byte[]> cells, int headerOffset) {
        byte[] page = new byte[PAGE_SIZE];
        int content = PAGE_SIZE;
        int pointer = headerOffset + 8;
        for (byte[] cell : cells) {
            content -= cell.length;
            System.arraycopy(cell, 0, page, content, cell.length);
            putShort(page, pointer, content);
            pointer += 2;
        }
        page[headerOffset] = 0x0D;
        putShort(page, headerOffset + 3, cells.size());
        putShort(page, headerOffset + 5, content);
        return page;
    }

    private static byte[] interiorPage(List<byte[]> cells, int rightChild) {
        byte[] page = new byte[PAGE_SIZE];
        int content = PAGE_SIZE;
        int pointer = 12;
        for (byte[] cell : cells) {
            content -= cell.length;
            if (content < pointer + 2) {
                throw new IllegalArgumentException("too many rows for a two-level table");
            }
            System.arraycopy(cell, 0, page, content, cell.length);
            putShort(page, pointer, content);
            pointer += 2;
        }
        page[0] = 0x05;
        putShort(page, 3, cells.size());
        putShort(page, 5, content);
        putInt(page, 8, rightChild);
        return page;
    }

    private static byte[] leafCell(long rowid, byte[] payload) {
        ByteArrayOutputStream c = new ByteArrayOutputStream();
        writeVarint(c, payload.length);
        writeVarint(c, rowid);
        c.write(payload, 0, payload.length);
        return c.toByteArray();
    }

    /** Record format: header (its size, then one serial type per column), then the values. */
    private static byte[] record(Object[] values) {
        ByteArrayOutputStream types = new ByteArrayOutputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object v : values) {
            if (v == null) {
                writeVarint(types, 0);
            } else if (v instanceof Number) {
                writeVarint(types, 6);
                long n = ((Number) v).longValue();
                for (int shift = 56; shift >= 0; shift -= 8) {
                    body.write((int) (n >>> shift) & 0xFF);
                }
            } else {
                byte[] text = v.toString().getBytes(StandardCharsets.UTF_8);
                writeVarint(types, 13 + 2L * text.length);
                body.write(text, 0, text.length);
            }
        }
        int headerSize = types.size() + 1;
        if (varintLength(headerSize) > 1) {
            headerSize = types.size() + varintLength(types.size() + 2);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeVarint(out, headerSize);
        out.write(types.toByteArray(), 0, types.size());
        out.write(body.toByteArray(), 0, body.size());
        return out.toByteArray();
    }

    private static int varintLength(long v) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        writeVarint(o, v);
        return o.size();
    }

    /** SQLite varint: big-endian groups of 7 bits, high bit set on all but the last byte. */
    private static void writeVarint(ByteArrayOutputStream out, long v) {
        if (v < 0 || v >= (1L << 56)) {
            throw new IllegalArgumentException("varint out of range: " + v);
        }
        byte[] buf = new byte[9];
        int n = 0;
        do {
            buf[n++] = (byte) (v & 0x7F);
            v >>>= 7;
        } while (v != 0);
        for (int i = n - 1; i >= 0; i--) {
            out.write(i == 0 ? buf[i] : (buf[i] | 0x80));
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 8);
        b[off + 1] = (byte) v;
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
