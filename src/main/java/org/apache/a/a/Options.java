package org.apache.a.a;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The options a program accepts, in the order they were added.
 */
public class Options implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Kept in add order; addOption does not check for duplicate names.
     */
    private List options = new ArrayList();

    public void addOption(Option option) {
        this.options.add(option);
    }

    /**
     * A new list on each call, so HelpFormatter may sort it in place.
     */
    List helpOptions() {
        return new ArrayList(this.options);
    }
}
