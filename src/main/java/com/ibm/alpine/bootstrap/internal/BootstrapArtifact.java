package com.ibm.alpine.bootstrap.internal;

import com.ibm.alpine.bootstrap.BootstrapConfig;
import com.ibm.alpine.bootstrap.LaunchException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * A <b>BootstrapArtifact</b> represents a file that can be used as part of the
 * bootstrap processing. This implementation is hardcoded to only consider
 * actual files.
 * <p>
 */
public class BootstrapArtifact {
    protected File wrappedFile;
    protected BootstrapConfig bootProps;

    /**
     * Create an artifact associated with the specified boostrap configuration
     * - NOTE: the config should already be initialized.
     * <p>
     * 
     * @param bootProps The bootstrap configuration.
     */
    public BootstrapArtifact(BootstrapConfig bootProps) {
        if (bootProps == null) {
            throw new IllegalArgumentException("BootstrapConfig must be non-null.");
        }
        this.bootProps = bootProps;
        reset();
    }

    /**
     * Reset the artifact so it can be reused. Will release any reference to
     * the previously resolved wrapped object.
     * <p>
     */
    public void reset() {
        wrappedFile = null;
    }

    /**
     * Returns true if the specified artifact can be resolved. This is a lenient
     * resolution which will return true as long as we can determine if the
     * underlying artifact exists. It does not guarantee that accessing the
     * artifact via one of the open methods will succeed.
     * <p>
     * 
     * @param artifactName The unique name for the artifact we will try to
     *            resolve.
     * @return True if the artifact can be resolved.
     */
    public boolean resolve(String artifactName) {
        // reset this object's state;
        reset();

        // make sure we have valid inputs -- name should be non-null
        // configuration should already be initialized
        if (artifactName == null || !bootProps.isConfigured()) {
            return false;
        }

        // is the name that was passed in the OS named resource we want
        // to access?
        File myFile = new File(artifactName);
        if (!myFile.exists()) {

            // the name is not an OS resource but it could still be resolved
            // against one of the directories on the system search path
            List<File> pathList = bootProps.getSystemSearchPath();
            for (File dirPath : pathList) {
                if (dirPath.exists() && dirPath.isDirectory()) {
                    // concatenate the name with the directory
                    myFile = new File(dirPath, artifactName);
                    if (myFile.exists() && myFile.canRead()) {
                        wrappedFile = myFile;
                        break;
                    }
                }
            }
        } else {
            // it really was a file, so we have it!
            wrappedFile = myFile;
        }

        // true if we found the file false if there was no match.
        return (wrappedFile != null);
    }

    /**
     * Open the artifact as an input stream. The caller is responsible for
     * closing the stream.
     * <p>
     * This method will return null if the underlying artifact has not been
     * successfully resolved.
     * <p>
     * 
     * @return the stream from which we can read the underlying artifact, null
     *         if the artifact was not resolved properly.
     */
    public InputStream open() {
        // make sure we've at least tried to resolve this..
        if (wrappedFile == null) {
            return null;
        }

        InputStream is = null;
        try {
            is = new FileInputStream(wrappedFile);
        } catch (IOException ioe) {
            throw new LaunchException("Unable to create input stream for file: " + wrappedFile.getName(), ioe);
        }

        return is;
    }

    /**
     * True if the artifact is a file and false if it is not or if it has not
     * yet been resolved.
     * <p>
     * 
     * @return true if this artifact is a file; false if not.
     */
    public boolean isFile() {
        // make sure we've at least tried to resolve this..
        if (wrappedFile == null) {
            return false;
        }

        return wrappedFile.isFile();
    }

    /**
     * True if the artifact exists and false if it does not or if it has not yet
     * been resolved.
     * <p>
     * 
     * @return true if this artifact exists; false if not.
     */
    public boolean exists() {
        // make sure we've at least tried to resolve this..
        if (wrappedFile == null) {
            return false;
        }

        return wrappedFile.exists();
    }

    /**
     * If the artifact exists, return the time at which it was last modified.
     * Return 0 if it does not exist or if it has not yet been resolved.
     * <p>
     * 
     * @return time at which artifact was last modified; 0 if it does not exist.
     */
    public long lastModified() {
        if (wrappedFile == null || !wrappedFile.exists()) {
            return 0L;
        }

        return wrappedFile.lastModified();
    }

    /**
     * If the artifact exists, return its size. Return 0 if it does not exist or
     * if it has not yet been resolved.
     * <p>
     * 
     * @return size of the artifact; 0 if it does not exist.
     */
    public long size() {
        if (wrappedFile == null || !wrappedFile.exists()) {
            return 0L;
        }

        return wrappedFile.length();
    }

    @Override
    public String toString() {
        if (wrappedFile == null) {
            return super.toString() + "(not resolved)";
        }

        return wrappedFile.getAbsolutePath();
    }

    /**
     * Get this object as a URL. Return null if it could not be resolved.
     * <p>
     * 
     * @return URL for the artifact if resolved; null if not.
     */
    public URL toURL() {
        try {
            if (wrappedFile == null) {
                return null;
            }
            return (wrappedFile.toURI()).toURL();
        } catch (MalformedURLException e) {
            throw new LaunchException("Unable to create URL for" + wrappedFile.getName(), e);
        }
    }

    /**
     * Get this object as a File. Return null if it could not be resolved.
     * <p>
     * 
     * @return file for the artifact if resolved; null if not.
     */
    public File toFile() {
        return wrappedFile;
    }
}
