package org.apache.a.a;

/**
 * Thrown when a second option of a mutually exclusive OptionGroup is selected.
 */
public class AlreadySelectedException extends Exception {
    private static final long serialVersionUID = 1L;

    public AlreadySelectedException(OptionGroup group, Option option) {
        // The new option is named by its key, so an option with only a long name is named by that
        // name.
        super("The option '" + option.getKey() + "' was specified but an option from this group "
                + "has already been selected: '" + group.getSelected() + "'");
    }
}
