/*
 * Holds a set of options of which at most one may be selected. setSelected keeps the short name of
 * the first option chosen and accepts that same name again, but throws AlreadySelectedException
 * for any other. The members sit in a HashMap, so getOptions and toString follow the map's
 * iteration order rather than the order of addition.
 */
package org.apache.a.a;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OptionGroup implements Serializable {
    private static final long serialVersionUID = 1;
    private String selected;
    private boolean required;
    private Map optionMap = new HashMap();

    public Collection getOptions() {
        return this.optionMap.values();
    }

    /**
     * Selection is compared by getOpt, the short name, not by the Option object.
     */
    public void setSelected(Option option) throws AlreadySelectedException {
        if (this.selected == null || this.selected.equals(option.getOpt())) {
            this.selected = option.getOpt();
            return;
        }
        throw new AlreadySelectedException(this, option);
    }

    public String getSelected() {
        return this.selected;
    }

    public boolean isRequired() {
        return this.required;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        Iterator it = getOptions().iterator();
        // Output looks like "[-a first, --beta second]": a member is shown by its short name, or
        // by its long name when it has none, followed by its description.
        stringBuffer.append("[");
        while (it.hasNext()) {
            Option option = (Option) it.next();
            if (option.getOpt() != null) {
                stringBuffer.append("-").append(option.getOpt());
            } else {
                stringBuffer.append("--").append(option.getLongOpt());
            }
            stringBuffer.append(" ");
            stringBuffer.append(option.getDescription());
            if (it.hasNext()) {
                stringBuffer.append(", ");
            }
        }
        stringBuffer.append("]");
        return stringBuffer.toString();
    }
}
