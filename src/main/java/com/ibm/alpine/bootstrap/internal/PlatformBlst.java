package com.ibm.alpine.bootstrap.internal;

/**
 * A <b>PlatformBlst</b> represents a persisted list of bundles.
 */
public class PlatformBlst extends PersistedMap {

    final BootstrapArtifact artifact; // Underlying resource

    /**
     * Constructs a <b>PlatformBlst</b> object.
     * 
     * @param artifact file
     */
    public PlatformBlst(BootstrapArtifact artifact) {
        super(artifact.open());
        this.artifact = artifact;
    }

    /**
     * Constructs a <b>PlatformBlst</b> object from an array of bundles.
     * 
     * @param bundles bundle names to add
     */
    public PlatformBlst(String[] bundles) {
        artifact = null;
        if (bundles != null)
            for (String bundle : bundles)
                props.put(bundle, "0;" + bundle);

    }

    /**
     * Remove the list version attribute
     */
    @Override
    protected void getAttributes() {
        props.remove("Alpine-ListVersion");
    }

    /**
     * String representation, for diagnostic purposes.
     * 
     * @return String description
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + props;
    }

}
