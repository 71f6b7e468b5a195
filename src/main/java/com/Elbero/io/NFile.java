package com.Elbero.io;

import com.Elbero.util.log;

import java.io.File;
import java.io.IOException;

public class NFile extends File
{
    /**
     * Counter behind generated temp-file names; seeded once from the clock and only ever
     * incremented.
     */
    private static long seed;

    static
    {
        NFile.seed = System.currentTimeMillis();
    }

    public NFile(final File dir, final String name) {
        super(dir, name);
    }

    public NFile(final String name) {
        super(name);
    }

    public NFile(final String parent, final String name) {
        super(parent, name);
    }

    public static File createTempFile(final String prefix, final String ext) throws IOException {
        return createTempFile(prefix, ext, new File(String.valueOf(File.separator) + "tmp"));
    }

    /**
     * Picks a name not currently present in tmpdir by retrying with fresh seeds; the file is created
     * atomically as a new empty file on disk and the File object for it is returned.
     */
    public static File createTempFile(final String prefix, final String ext, final File tmpdir) throws IOException {
        String filename = String.valueOf(prefix) + getNextSeed() + ext;
        File f;
        for (f = new File(String.valueOf(tmpdir.getPath()) + File.separator + filename); !f.createNewFile(); f = new File(String.valueOf(tmpdir.getPath()) + File.separator + filename)) {
            filename = String.valueOf(prefix) + getNextSeed() + ext;
        }
        log.dbg("Created temp file: " + filename);
        return f;
    }

    /**
     * Synchronized so two threads can never receive the same seed value.
     */
    private static synchronized long getNextSeed() {
        return ++NFile.seed;
    }
}
