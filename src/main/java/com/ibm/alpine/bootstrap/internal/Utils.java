/*
 * Small helpers shared by the bootstrap and launch code: where the bootstrap classes live, file and
 * stream handling, the time stamp of console lines, and the class named in a service file.
 */
package com.ibm.alpine.bootstrap.internal;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public final class Utils {

    /**
     * @return the jar file, or classes directory, holding the bootstrap classes
     */
    public static File getBootstrapJar() {
        try {
            return new File(Utils.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Unable to locate the bootstrap classes", e);
        }
    }

    /**
     * Deletes everything below the directory; the directory itself stays.
     */
    public static void recursiveClean(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory())
                    recursiveClean(f);
                f.delete();
            }
        }
    }

    /**
     * Copies all bytes from the input to the output and closes both.
     */
    public static void copyIO(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * @return the properties read from the stream, which is closed
     */
    public static Properties getProperties(InputStream in) throws IOException {
        Properties p = new Properties();
        try {
            p.load(in);
        } finally {
            close(in);
        }
        return p;
    }

    /**
     * @param time milliseconds since the epoch, or 0 for now
     * @return the bracketed date and time, followed by a space
     */
    public static String formatTime(long time) {
        Date date = new Date(time == 0L ? System.currentTimeMillis() : time);
        return "[" + new SimpleDateFormat("MM/dd/yy HH:mm:ss:SSS z").format(date) + "] ";
    }

    public static void safelyClearSystemProperty(String key) {
        try {
            System.clearProperty(key);
        } catch (SecurityException e) {
            // Not allowed to clear it: leave it set
        }
    }

    /**
     * @return the class named by a META-INF/services file: its first line with text once
     *         comments and blanks are dropped, or null if there is none
     */
    public static String getServiceClass(BufferedReader reader) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            int comment = line.indexOf('#');
            if (comment >= 0)
                line = line.substring(0, comment);
            line = line.trim();
            if (line.length() > 0)
                return line;
        }
        return null;
    }

    private static void close(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
        }
    }
}
