/*
 * Sets up the default properties, then starts a dedicated-space report on the current directory,
 * writing its queue file to a fixed path.
 */
package com.Elbero.jdi.report.disk;

import com.Elbero.jdi.server.DefaultProperties;
import com.Elbero.util.Props;

import java.io.IOException;
import java.util.Properties;

public class Main {
    public Main() {
    }

    public static void main(String[] args) throws IOException {
        Props.setPropertiesGroup(new Properties[] {new DefaultProperties()});
        DiskReportsWrapper jr = new DiskReportsWrapper("c:\\output");
        jr.calculateDedicatedSpace(1333, ".", "");
    }
}
