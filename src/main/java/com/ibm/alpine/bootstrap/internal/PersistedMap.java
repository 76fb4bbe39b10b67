package com.ibm.alpine.bootstrap.internal;

import com.ibm.alpine.bootstrap.LaunchException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.channels.Channels;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A <b>PersistedMap</b> is similar to a Properties but implemented as an
 * unencrypted, unformatted flat file with 'key=value' pairs, one per line, each
 * directly translatable to a Java map entry. <br>
 * 
 * The values are stored as Strings; they will be externalized by using the
 * string representation of the object returned by toString() and re-internized
 * as a String.<br>
 */
public abstract class PersistedMap {
    /*
     * Key for the timestamp when the list was last persisted
     */
    public static final String LST_MODIFIED = "Alpine-ListWriteTime";

    protected final Map<String, String> props = new HashMap<String, String>();

    private long fileWriteTime = 0;

    /**
     * Creates a new, empty <b>PersistedMap</b> object.
     */
    public PersistedMap() {
        /*
         * Nothing. Caller must populate
         */
    }

    /**
     * Creates a new <b>PersistedMap</b> object based on a File.
     * 
     * @throws LaunchException if there is a problem reading the file
     */
    public PersistedMap(File file) {
        /*
         * Check nulls
         */
        if (file == null || !file.exists() || !file.canRead()) {
            return;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            load(fis);
        } catch (Exception e) {
            throw new LaunchException("Unable to read file: " + file.getPath(), e);
        } finally {
            close(fis);
        }
    }

    /**
     * Creates a new <b>PersistedMap</b> object from an InputStream.
     * 
     * @throws LaunchException if there is a problem reading the stream
     */
    public PersistedMap(InputStream is) {
        /*
         * Check nulls
         */
        if (is == null) {
            return;
        }

        try {
            load(is);
        } catch (IOException ioe) {
            throw new LaunchException("Unable to read from input stream ", ioe);
        } finally {
            close(is);
        }
    }

    public final long getWriteTime() {
        return fileWriteTime;
    }

    /**
     * Subclasses must implement this method to retrieve their custom
     * attributes.
     */
    protected abstract void getAttributes();

    /**
     * Loads, or replaces, the PersistedMap from the InputStream.
     * 
     * @throws IOException
     */
    protected final void load(InputStream is) throws IOException {
        props.clear();

        if (is == null) {
            return;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "ISO8859_1"));

        String line;
        while ((line = reader.readLine()) != null) {

            // trim whitespace
            line = line.trim();

            // skip empty lines and comments
            if (line.length() != 0 && line.charAt(0) != '#') {
                int pos = line.indexOf('=');
                if (pos > 0) {
                    String key = line.substring(0, pos);
                    String value = line.substring(pos + 1);
                    props.put(key, value);

                } else {
                    if (line.length() > 0) {
                        props.put(line, "");
                    }
                }
            }
        }

        String writeTimeStr = props.remove(LST_MODIFIED);

        if (writeTimeStr != null)
            try {
                fileWriteTime = Long.parseLong(writeTimeStr);
            } catch (NumberFormatException nfe) {
                /*
                 * Shouldn't happen
                 */
            }

        getAttributes();

    }

    /**
     * Save the properties to a file.
     * 
     * @throws IOException
     */
    protected final void store(File file) throws IOException {
        FileOutputStream fos = null;
        PrintWriter writer = null;

        /*
         * Ensure the parent(s) actually exist.
         */
        boolean parentExists = true;
        File parent = file.getParentFile();
        if (parent != null && !parent.exists())
            parentExists = parent.mkdirs();

        if (!parentExists)
            throw new IOException("Unable to create parent(s) of file " + file.getAbsolutePath());

        fos = new FileOutputStream(file);
        writer = new PrintWriter(new BufferedWriter(Channels.newWriter(fos.getChannel(), "ISO8859_1")));

        try {
            store(writer);
        } finally {
            close(fos);
        }
    }

    /**
     * Save the properties to an a PrintWriter.
     * 
     * @throws IOException
     */
    protected final void store(PrintWriter writer) throws IOException {
        try {
            fileWriteTime = System.currentTimeMillis();
            /*
             * Write out the current time
             */
            writer.print(LST_MODIFIED);
            writer.print('=');
            writer.println(fileWriteTime);
            writer.flush();

            for (Map.Entry<String, String> entry : entrySet()) {
                Object value = entry.getValue();
                writer.write(entry.getKey());
                writer.write('=');
                writer.println(value == null ? "" : value);
            }

            writer.flush();
            writer.close();
            // check the error status of the write operations
            if (writer.checkError())
                throw new IOException("Errors occurred persisting the map");

        } finally {
            close(writer);
        }
    }

    public final String get(String key) {
        return props.get(key);
    }

    public final String put(String key, String value) {
        return props.put(key, value);
    }

    public final String remove(String key) {
        return props.remove(key);
    }

    public final Set<String> keySet() {
        return props.keySet();
    }

    public final Set<Map.Entry<String, String>> entrySet() {
        return props.entrySet();
    }

    public final int size() {
        return props.size();
    }

    public final void addAll(PersistedMap map) {
        props.putAll(map.props);
        getAttributes();
    }

    /**
     * Safely close a closable
     * 
     * @param stream thing to close
     */
    private void close(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException ioe) {}
    }

    @Override
    public final int hashCode() {
        assert (false) : "hashCode not designed";
        return (42); // any arbitrary constant will do
    }

    /**
     * Equality based upon write time, size and entries of the compared
     * objects.
     * 
     * @param obj Object to compare
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return (true);
        }
        if (obj == null) {
            return (false);
        }
        if (!(obj instanceof PersistedMap)) {
            return false;
        }
        PersistedMap that = (PersistedMap) obj;
        /*
         * Compare the write time, the size and the entries
         */
        return (this.fileWriteTime == that.fileWriteTime && this.size() == that.size() && areEntriesEqual(that));
    }

    /**
     * Equality just based on entries being identical.
     * 
     * @param that Object to compare
     */
    protected boolean areEntriesEqual(PersistedMap that) {
        return props.equals(that.props);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + props;
    }

}
