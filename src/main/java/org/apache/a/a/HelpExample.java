/*
 * Builds five options, prints their help at a width of 50 columns using HelpFormatter's own
 * default paddings, then makes two selections on one OptionGroup and prints what each gives.
 */
package org.apache.a.a;

import java.io.PrintWriter;

/**
 * Prints the help for a few options at a narrow width, then selects one option of a mutually
 * exclusive group and shows the group refusing a second one.
 */
public class HelpExample {
    public static void main(String[] args) {
        Option help = new Option("h", "help", false, "print this help");
        Option file = new Option("f", "file", true, "read the settings from the given file instead of the default one");
        file.setArgName("path");
        // With no short name, getKey falls back to "limit".
        Option limit = new Option(null, "limit", true, "stop after n lines");
        limit.setArgName("n");
        Option quiet = new Option("q", "quiet", false, "print nothing");
        Option verbose = new Option("v", "verbose", false, "print each step");

        Options options = new Options();
        options.addOption(help);
        options.addOption(file);
        options.addOption(limit);
        options.addOption(quiet);
        options.addOption(verbose);

        HelpFormatter formatter = new HelpFormatter();
        PrintWriter out = new PrintWriter(System.out);
        out.println("Options (width 50):");
        formatter.printOptions(out, 50, options, formatter.getLeftPadding(), formatter.getDescPadding());

        OptionGroup group = new OptionGroup();
        try {
            group.setSelected(quiet);
            out.println("selected: -" + group.getSelected());
            // If this second selection throws, the next line is skipped and the catch prints the
            // message, which names both keys.
            group.setSelected(verbose);
            out.println("selected: -" + group.getSelected());
        } catch (AlreadySelectedException e) {
            out.println("refused: " + e.getMessage());
        }
        // A PrintWriter over a stream does not flush on its own, so without this the text may
        // never reach the console.
        out.flush();
    }
}
