package org.apache.a.a;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A parsed command line: the options found and, in args, the plain arguments added through
 * addArg, both in the order they were added.
 */
public class CommandLine implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * getArgList hands out this list itself, not a copy, so changes made through it show here.
     */
    private List args = new LinkedList();
    private List options = new ArrayList();

    CommandLine() {
    }

    /**
     * Compares the name, after Util.stripLeadingHyphens, with each option's short name and then
     * its long name. Returns null when nothing matches.
     */
    private Option resolveOption(String opt) {
        String stripLeadingHyphens = Util.stripLeadingHyphens(opt);
        Iterator it = this.options.iterator();
        while (it.hasNext()) {
            Option option = (Option) it.next();
            // Both names are tried for each option before the next one, so the earliest added
            // option that matches either name wins.
            if (stripLeadingHyphens.equals(option.getOpt())) {
                return option;
            }
            if (stripLeadingHyphens.equals(option.getLongOpt())) {
                return option;
            }
        }
        return null;
    }

    public List getArgList() {
        // This is the live list; later addArg calls show up in it.
        return this.args;
    }

    void addOption(Option option) {
        this.options.add(option);
    }

    /**
     * The lookup goes through resolveOption, so the same option is found by its short or its long
     * name.
     */
    public boolean hasOption(String str) {
        // An unknown name resolves to null, which matches no stored option unless a null was
        // added.
        return this.options.contains(resolveOption(str));
    }

    void addArg(String str) {
        this.args.add(str);
    }
}
