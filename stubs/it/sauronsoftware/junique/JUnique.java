/*
 * Stand-in for the JUnique library (it.sauronsoftware.junique), which the registry does not serve:
 * only what MainApp calls. The lock is an exclusive file lock in the temporary folder, held until
 * the program ends, so a second program asking for the same id is refused.
 */
package it.sauronsoftware.junique;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;

public class JUnique {

    private static final Map<String, FileLock> LOCKS = new HashMap<>();

    public static synchronized void acquireLock(String id) throws AlreadyLockedException {
        if (LOCKS.containsKey(id)) {
            throw new AlreadyLockedException(id);
        }
        File file = new File(System.getProperty("java.io.tmpdir"), "junique-" + id.replaceAll("[^\\w.-]", "_") + ".lock");
        try {
            FileLock lock = new RandomAccessFile(file, "rw").getChannel().tryLock();
            if (lock == null) {
                throw new AlreadyLockedException(id);
            }
            LOCKS.put(id, lock);
        } catch (IOException e) {
            throw new AlreadyLockedException(id);
        }
    }
}
