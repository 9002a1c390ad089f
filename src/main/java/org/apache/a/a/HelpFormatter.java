/*
 * Builds the help text for a set of options. renderOptions makes a left column for each option
 * (prefixes, names, argument placeholder), pads every column to the widest one, appends the
 * description, and passes each row to renderWrappedText. renderWrappedText cuts the row at the
 * positions findWrapPos picks and indents the continuation lines so they start at the description
 * column. The public fields hold layout defaults that the getters return, and the comparator sets
 * the row order. printOptions renders the whole block and writes it followed by a line separator.
 */
package org.apache.a.a;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class HelpFormatter {
    public int defaultWidth = 74;
    public int defaultLeftPad = 1;
    public int defaultDescPad = 3;
    public String defaultSyntaxPrefix = "usage: ";
    public String newLine = System.getProperty("line.separator");
    public String shortOptPrefix = "-";
    public String longOptPrefix = "--";
    public String argName = "arg";
    /**
     * Rows are ordered by this comparator; replacing the field changes the order renderOptions
     * uses.
     */
    protected Comparator optionComparator = new OptionComparator();

    private static class OptionComparator implements Comparator {
        private OptionComparator() {
        }

        @Override
        public int compare(Object object, Object object2) {
            // Keys are compared ignoring case, so keys "b" and "A" sort as A then b.
            return ((Option) object).getKey().compareToIgnoreCase(((Option) object2).getKey());
        }
    }

    public int getWidth() {
        return this.defaultWidth;
    }

    /**
     * Returns the index where the next line should start, or -1 when the rest of the text needs no
     * cut; callers here always pass startPos 0, so width is measured from the start of the string.
     */
    protected int findWrapPos(String str, int width, int startPos) {
        // A newline (char 10) and then a tab (char 9) within the width win over space breaks; pos
        // + 1 keeps that character on the current line.
        int pos = str.indexOf(10, startPos);
        if (pos == -1 || pos > width) {
            pos = str.indexOf(9, startPos);
            if (pos == -1 || pos > width) {
                // A limit at or past the end means the remaining text fits on one line.
                pos = width + startPos;
                if (pos >= str.length()) {
                    return -1;
                }
                int backPos;
                // Scans back from the limit for a space, newline or carriage return, with the
                // limit itself included. For "aaa bbb" and width 5 it checks index 5, then 4, and
                // stops at the space at 3, which is returned.
                for (backPos = pos; backPos >= startPos; backPos--) {
                    char charAt = str.charAt(backPos);
                    if (charAt == ' ' || charAt == '\n' || charAt == '\r') {
                        break;
                    }
                }
                // A break found exactly at startPos is not used, because it would produce an empty
                // line.
                if (backPos > startPos) {
                    return backPos;
                }
                // no break point before the limit, so look for the next one after it
                while (pos < str.length()) {
                    char charAt2 = str.charAt(pos);
                    if (charAt2 == ' ' || charAt2 == '\n' || charAt2 == '\r') {
                        break;
                    }
                    pos++;
                }
                // A word longer than the width is kept whole and cut at the first break after it;
                // if none follows, -1 prints the rest unbroken.
                return pos == str.length() ? -1 : pos;
            }
        }
        return pos + 1;
    }

    /**
     * Returns length spaces, so 0 gives an empty string; a negative length makes the StringBuffer
     * constructor throw.
     */
    protected String createPadding(int length) {
        StringBuffer stringBuffer = new StringBuffer(length);
        for (int index = 0; index < length; index++) {
            stringBuffer.append(' ');
        }
        return stringBuffer.toString();
    }

    /**
     * Strips trailing whitespace only, so "  ab  " becomes "  ab"; null and empty input come back
     * unchanged.
     */
    protected String rtrim(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        int length = str.length();
        while (length > 0 && Character.isWhitespace(str.charAt(length - 1))) {
            length--;
        }
        return str.substring(0, length);
    }

    /**
     * The first line is cut from the raw text. Each remainder is trimmed, prefixed with
     * nextLineTabStop spaces and wrapped again from index 0 until findWrapPos reports that it
     * fits.
     */
    protected StringBuffer renderWrappedText(StringBuffer stringBuffer, int width, int nextLineTabStop, String str) {
        int pos = findWrapPos(str, width, 0);
        if (pos == -1) {
            stringBuffer.append(rtrim(str));
            return stringBuffer;
        }
        stringBuffer.append(rtrim(str.substring(0, pos)));
        stringBuffer.append(this.newLine);
        // A tab stop at or past the width would leave no room for text, so the indent drops to one
        // space.
        if (nextLineTabStop >= width) {
            nextLineTabStop = 1;
        }
        String createPadding = createPadding(nextLineTabStop);
        while (true) {
            str = new StringBuffer().append(createPadding).append(str.substring(pos).trim()).toString();
            pos = findWrapPos(str, width, 0);
            if (pos == -1) {
                stringBuffer.append(str);
                return stringBuffer;
            }
            // When the only break is the last padding space, cutting there would print just the
            // indent and leave the same text to loop on forever. Forcing the cut to width splits
            // the word instead.
            if (str.length() > width && pos == nextLineTabStop - 1) {
                pos = width;
            }
            stringBuffer.append(rtrim(str.substring(0, pos)));
            stringBuffer.append(this.newLine);
        }
    }

    /**
     * Runs two passes: the first builds every left column and finds the widest, and the second
     * pads each column to that width and wraps the finished row.
     */
    protected StringBuffer renderOptions(StringBuffer stringBuffer, int width, Options options, int leftPad, int descPad) {
        String createPadding = createPadding(leftPad);
        String createPadding2 = createPadding(descPad);
        int max = 0;
        List arrayList = new ArrayList();
        List optionList = options.helpOptions();
        Collections.sort(optionList, getOptionComparator());
        for (Option option : (List<Option>) optionList) {
            StringBuffer stringBuffer3 = new StringBuffer(8);
            // Three spaces stand in for "-x," so long-only names line up with long names that
            // follow a one-letter short name, e.g. " -h,--help" and "    --verbose".
            if (option.getOpt() == null) {
                stringBuffer3.append(createPadding);
                stringBuffer3.append(new StringBuffer().append("   ").append(this.longOptPrefix).toString());
                stringBuffer3.append(option.getLongOpt());
            } else {
                stringBuffer3.append(createPadding).append(this.shortOptPrefix).append(option.getOpt());
                if (option.hasLongOpt()) {
                    stringBuffer3.append(',').append(this.longOptPrefix).append(option.getLongOpt());
                }
            }
            // Named arguments show as " <name>"; an unnamed argument adds just one space.
            if (option.hasArg()) {
                if (option.hasArgName()) {
                    stringBuffer3.append(" <").append(option.getArgName()).append(">");
                } else {
                    stringBuffer3.append(' ');
                }
            }
            arrayList.add(stringBuffer3);
            if (stringBuffer3.length() > max) {
                max = stringBuffer3.length();
            }
        }
        // Walks the same sorted list again, so index matches each row to the column built for it
        // in the first pass.
        Iterator it = optionList.iterator();
        int index = 0;
        while (it.hasNext()) {
            Option option2 = (Option) it.next();
            int nextIndex = index + 1;
            StringBuffer stringBuffer4 = new StringBuffer(arrayList.get(index).toString());
            if (stringBuffer4.length() < max) {
                stringBuffer4.append(createPadding(max - stringBuffer4.length()));
            }
            stringBuffer4.append(createPadding2);
            // Example: a widest column of 12 and descPad 3 indent the wrapped description lines by
            // 15 spaces, under the first description character.
            int nextLineTabStop = max + descPad;
            if (option2.getDescription() != null) {
                stringBuffer4.append(option2.getDescription());
            }
            renderWrappedText(stringBuffer, width, nextLineTabStop, stringBuffer4.toString());
            // Separators go only between rows; printOptions' println ends the last one.
            if (it.hasNext()) {
                stringBuffer.append(this.newLine);
            }
            index = nextIndex;
        }
        return stringBuffer;
    }

    public void printOptions(PrintWriter printWriter, int width, Options options, int leftPad, int descPad) {
        StringBuffer stringBuffer = new StringBuffer();
        renderOptions(stringBuffer, width, options, leftPad, descPad);
        printWriter.println(stringBuffer.toString());
    }

    public int getLeftPadding() {
        return this.defaultLeftPad;
    }

    public int getDescPadding() {
        return this.defaultDescPad;
    }

    public Comparator getOptionComparator() {
        return this.optionComparator;
    }
}
