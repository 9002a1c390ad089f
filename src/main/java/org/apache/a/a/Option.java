package org.apache.a.a;

import java.io.Serializable;

/**
 * One command-line option: a short name, a long name or both, whether it takes an argument, the
 * argument's display name and a description for the help text.
 */
public class Option implements Serializable {
    private static final long serialVersionUID = 1L;
    private String opt;
    private String longOpt;
    private boolean hasArg;
    private String argName;
    private String description;

    /**
     * opt or longOpt may be null for an option known only by the other name.
     */
    public Option(String opt, String longOpt, boolean hasArg, String description) {
        this.opt = opt;
        this.longOpt = longOpt;
        this.hasArg = hasArg;
        this.description = description;
    }

    public String getOpt() {
        return this.opt;
    }

    public String getLongOpt() {
        return this.longOpt;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * The short name, or the long name when there is no short one.
     */
    public String getKey() {
        // With neither name set this returns null.
        return this.opt == null ? this.longOpt : this.opt;
    }

    public boolean hasLongOpt() {
        return this.longOpt != null;
    }

    public boolean hasArg() {
        return this.hasArg;
    }

    public boolean hasArgName() {
        // An empty name counts as none, like null.
        return this.argName != null && this.argName.length() > 0;
    }

    public String getArgName() {
        return this.argName;
    }

    /**
     * Any string is stored; an empty one makes hasArgName false.
     */
    public void setArgName(String argName) {
        this.argName = argName;
    }
}
