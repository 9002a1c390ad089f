package org.apache.a.a;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the registered options and, in list a, the plain strings added through b(String), both in
 * the order they were added.
 */
public class b implements Serializable {
    private static final long serialVersionUID = 1L;
    private List a = new LinkedList();
    private List options = new ArrayList();

    b() {
    }

    /**
     * Compares the name, after Util.stripLeadingHyphens, with each option's short name and then
     * its long name. Returns null when nothing matches.
     */
    private Option c(String s) {
        String stripLeadingHyphens = Util.stripLeadingHyphens(s);
        Iterator it = this.options.iterator();
        while (it.hasNext()) {
            Option option = (Option) it.next();
            if (stripLeadingHyphens.equals(option.getOpt())) {
                return option;
            }
            if (stripLeadingHyphens.equals(option.getLongOpt())) {
                return option;
            }
        }
        return null;
    }

    public List a() {
        return this.a;
    }

    void addOption(Option option) {
        this.options.add(option);
    }

    /**
     * The lookup goes through c, so the same option is found by its short or its long name.
     */
    public boolean hasOption(String str) {
        return this.options.contains(c(str));
    }

    void b(String str) {
        this.a.add(str);
    }
}
