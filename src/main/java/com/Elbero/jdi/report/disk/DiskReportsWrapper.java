/*
 * Starts report threads that all feed one shared ObjectsQueue, and keeps at most one
 * GenerateQueueFiles thread writing that queue to queueFile. Each calculate method starts its
 * producer first and then calls saveAsSQLQuerry(), so the writer sees a registered thread when it
 * begins.
 */
package com.Elbero.jdi.report.disk;

import java.io.IOException;

public class DiskReportsWrapper {
    public ObjectsQueue q;
    public DedicatedSpaceReport dsr = null;
    public SharedSpaceReport ssg = null;
    public SolarisDiskFreeReport sdfg = null;
    public GenerateQueueFiles gqf = null;
    public SolarisUpTimeReport sutr = null;

    public String queueFile;

    public DiskReportsWrapper(String fileName) throws IOException {
        q = new ObjectsQueue();
        queueFile = fileName;
    }

    /**
     * The constructor may throw before start(), for example on a missing directory, and then no
     * writer is started.
     */
    public void calculateDedicatedSpace(long punid, String dedicatedSpace, String bannedFile) throws IOException {
        if (q == null) {
            q = new ObjectsQueue();
        }
        dsr = new DedicatedSpaceReport(punid, dedicatedSpace, bannedFile, q);
        dsr.start();
        saveAsSQLQuerry();
    }

    public void calculateFreeSpace(long UnixHostUNID) {
        if (q == null) {
            q = new ObjectsQueue();
        }
        sdfg = new SolarisDiskFreeReport(UnixHostUNID, q);
        sdfg.start();
        saveAsSQLQuerry();
    }

    public void calculateSharedSpace(long punid, String sharedSpace, String bannedFile) {
        if (q == null) {
            q = new ObjectsQueue();
        }
        ssg = new SharedSpaceReport(punid, sharedSpace, bannedFile, q);
        ssg.start();
        saveAsSQLQuerry();
    }

    public void calculateSwapSpace(long uhunid) {
        if (q == null) {
            q = new ObjectsQueue();
        }
        SwapSpaceReport ssr = new com.Elbero.jdi.report.disk.SwapSpaceReport(uhunid, q);
        ssr.start();
        saveAsSQLQuerry();
    }

    public void calculateUpTime(long UnixHostUNID) {
        if (q == null) {
            q = new ObjectsQueue();
        }
        SolarisUpTimeReport sutr = new SolarisUpTimeReport(UnixHostUNID, q);
        sutr.start();
        saveAsSQLQuerry();
    }

    /**
     * A live writer is reused, so reports started while it runs go into the same file. A finished
     * writer is replaced by a new one, which reopens queueFile and starts it from empty.
     */
    public void saveAsSQLQuerry() {
        if (q == null) {
            q = new ObjectsQueue();
        }
        if (gqf == null) {
            gqf = new com.Elbero.jdi.report.disk.GenerateQueueFiles(q, queueFile);
            gqf.start();
        } else if (gqf.isAlive() == true) {
            return;
        } else {
            gqf = new com.Elbero.jdi.report.disk.GenerateQueueFiles(q, queueFile);
            gqf.start();
        }
    }

    /**
     * Only sets stop flags on the reports held in fields and on the writer. Each thread checks its
     * flag at its own loop points.
     */
    public void shutdown() {
        if (ssg != null) {
            ssg.forceRunning(false);
        }
        if (dsr != null) {
            dsr.forceRunning(false);
        }
        if (gqf != null) {
            gqf.forceRunning(false);
        }
        if (sdfg != null) {
            sdfg.forceRunning(false);
        }
    }
}
