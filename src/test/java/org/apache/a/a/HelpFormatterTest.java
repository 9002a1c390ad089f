/*
 * Checks how HelpFormatter lays out an option table and how OptionGroup admits selections. Each
 * layout test builds an Options set, prints it through the help helper at a given width and
 * compares the exact text, platform line separators included.
 */
package org.apache.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class HelpFormatterTest {
    private static final String NL = System.getProperty("line.separator");

    /**
     * Prints only the option table at the given width, with the formatter's own default left and
     * description padding, and returns it as one string.
     */
    private static String help(Options options, int width) {
        HelpFormatter formatter = new HelpFormatter();
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        formatter.printOptions(writer, width, options, formatter.getLeftPadding(), formatter.getDescPadding());
        writer.flush();
        return out.toString();
    }

    /**
     * Sorted by key ignoring case, names padded to the widest, long-only names lined up after the
     * short-name column, argument names in angle brackets.
     */
    @Test
    public void optionsAreSortedAndPadded() {
        Options options = new Options();
        Option size = new Option(null, "size", true, "page size");
        size.setArgName("n");
        options.addOption(size);
        Option output = new Option("O", "output", true, "output file");
        output.setArgName("file");
        options.addOption(output);
        options.addOption(new Option("a", null, false, "all"));

        assertEquals(" -a                   all" + NL
                + " -O,--output <file>   output file" + NL
                + "    --size <n>        page size" + NL, help(options, 74));
    }

    @Test
    public void longDescriptionWrapsToTheDescriptionColumn() {
        Options options = new Options();
        options.addOption(new Option("x", "exit", false, "leave at once without saving anything"));

        // At width 27 the description starts 13 characters in, leaving 14: 'leave at once' is 13,
        // so each later word goes to a new line indented to that column.
        assertEquals(" -x,--exit   leave at once" + NL
                + "             without saving" + NL
                + "             anything" + NL, help(options, 27));
    }

    @Test
    public void groupKeepsTheFirstSelectionAndRefusesAnother() throws AlreadySelectedException {
        OptionGroup group = new OptionGroup();
        Option quiet = new Option("q", "quiet", false, "print nothing");
        group.setSelected(quiet);
        // Selecting the option that is already selected is accepted again without an exception.
        group.setSelected(quiet);
        try {
            group.setSelected(new Option("v", "verbose", false, "print each step"));
            fail("a second option was accepted");
        } catch (AlreadySelectedException e) {
            assertEquals("The option 'v' was specified but an option from this group has already been selected: 'q'",
                    e.getMessage());
        }
        assertEquals("q", group.getSelected());
    }
}
