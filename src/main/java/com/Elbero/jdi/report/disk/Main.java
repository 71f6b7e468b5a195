package com.Elbero.jdi.report.disk;

import java.io.IOException;

public class Main {
    public Main() {
    }

    public static void main(String[] args) throws IOException {
        // Reports on the working directory with an empty ignore-file name.
        DiskReportsWrapper jr = new DiskReportsWrapper("c:\\output");
        jr.calculateDedicatedSpace(1333, ".", "");
    }
}
