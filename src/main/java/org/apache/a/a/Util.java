package org.apache.a.a;

class Util {
    private Util() {
    }

    /**
     * "--x" and "-x" give "x"; other text comes back unchanged, null as null.
     */
    static String stripLeadingHyphens(String str) {
        if (str == null) {
            return null;
        }
        // Checked before the single hyphen, or "--x" would come back as "-x".
        if (str.startsWith("--")) {
            return str.substring(2);
        }
        if (str.startsWith("-")) {
            return str.substring(1);
        }
        return str;
    }
}
