/*
 * Picks crash logs old enough to delete. A file is accepted when its name, stripped of directory
 * and extension, sorts at or before "crash-" plus the date a given number of days back.
 */
package base;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;

public class CrashFileFilter implements FilenameFilter {

    public final CrashHandler crashHandler;
    public final int daysOffset;

    public CrashFileFilter(CrashHandler crashHandler, int daysToKeep) {
        this.crashHandler = crashHandler;
        this.daysOffset = daysToKeep;
    }

    @Override
    public boolean accept(File dir, String filename) {
        String baseName = CrashHandler.getBaseName(filename);
        Date date = new Date();
        int offset = daysOffset;
        // The offset is made non-positive, so a daysToKeep of 5 or -5 both move the cutoff five
        // days back.
        if (daysOffset >= 0) {
            offset = daysOffset * -1;
        }
        Date newDate = CrashHandler.addDays(date, offset);
        String mday = CrashHandler.formatDate(newDate);
        String fileDate = "crash-" + mday;
        // This is plain string order, so the name alone decides; yyyy-MM-dd strings sort in date
        // order.
        return fileDate.compareTo(baseName) >= 0;
    }
}
