package com.ibm.storage.common.cli;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.text.MessageFormat;
import java.text.StringCharacterIterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Static helpers for the command line: bundle lookup, joining and repeating strings, line
 * wrapping, quote-aware tokenizing and printing formatted messages.
 */
public class Util {

    /**
     * Looks up a String in the given resource bundle.
     * 
     * @param rb the resource bundle to search
     * @param key the resource key to be used to lookup
     * @return the value, or null if the key is missing
     */
     public static String getString( ResourceBundle rb, String key ) {
        try {
          // Only a missing key is turned into null. A bundle that is not a PropertyResourceBundle
          // fails the cast with ClassCastException, which is not caught.
          return ((PropertyResourceBundle)rb).getString(key);
        } catch (MissingResourceException e) {
          return null;
        }
      }

    /**
     * Returns null both when the bundle cannot be found for this name and locale and when the key
     * is missing, because getBundle and getString both throw MissingResourceException.
     */
    public static String getString(String bundleName, Locale locale, String key) {
        String value = null;
        try {
            PropertyResourceBundle strings =
                (PropertyResourceBundle)ResourceBundle.getBundle(bundleName, locale);
            value = strings.getString(key);
        } catch (MissingResourceException e) {
        }

        return value;
    }

    /**
     * Joins with one space and no trailing space, e.g. {"a","b","c"} gives "a b c". An empty array
     * gives "".
     */
    public static String arrayToString(String[] lineArray) {

        if (lineArray.length == 0) {
            return "";
        }

        StringBuffer sb = new StringBuffer(lineArray[0]);

        for (int i=1; i<lineArray.length; i++) {
            sb.append(" ");
            sb.append(lineArray[i]);
        }

        return sb.toString();
    }

    /**
     * Repeats buf num times, e.g. ("-", 3) gives "---". A num of zero or less gives "".
     */
    public static String createBuffer(String buf, int num) {

        StringBuffer sb = new StringBuffer();
        for (int i=0; i<num; i++) {
            sb.append(buf);
        }

        return sb.toString();
    }

    public static void format(URL url, Locale locale, PrintStream stream, String line, Object[] params) {
        // The pattern comes from the properties file at url, and params fill {0}, {1} and so on in
        // it. A key that cannot be read prints nothing more than getString's error.
        String pattern = getString(url, locale, line);
        if (pattern != null) {
            stream.println(MessageFormat.format(pattern, params));
        }
    }

    public static void format(URL url, Locale locale, PrintStream stream, String line) {
        Object[] arguments = new Object[0];
        format(url, locale, stream, line, arguments);
    }

    public static void format(URL url, Locale locale, PrintStream stream, String line, String argument1) {
        Object[] arguments = new Object[1];
        arguments[0] = argument1;
        format(url, locale, stream, line, arguments);
    }

    public static void format(URL url, Locale locale, PrintStream stream, String line, String argument1, String argument2) {
        Object[] arguments = new Object[2];
        arguments[0] = argument1;
        arguments[1] = argument2;
        format(url, locale, stream, line, arguments);
    }

    public static void format(URL url, Locale locale, PrintStream stream, String line, String argument1, String argument2, String argument3) {
        Object[] arguments = new Object[3];
        arguments[0] = argument1;
        arguments[1] = argument2;
        arguments[2] = argument3;
        format(url, locale, stream, line, arguments);
    }



    /**
     * Steps by length, so a string longer than length gets a break at or before every multiple of
     * length, e.g. length 10 on 25 chars breaks near columns 10 and 20. A shorter string is
     * returned unchanged.
     */
    public  static String formatLine( String l, int length) {

        String line =l;
        int lLength = line.length();

        for (int index=length; index < lLength; index+=length) {
            line = insertReturn(line, index);
        }

        return line;
    }


    /**
     * Walks back from pos to the nearest space and replaces that space with a newline, e.g. ("ab
     * cd", 3) gives "ab\ncd". pos must be below data.length(). If no space lies at or before pos,
     * charAt(-1) throws StringIndexOutOfBoundsException.
     */
    public static String insertReturn(String data, int pos) {

        String l = data;

        while (l.charAt(pos) != ' ') {
            pos--;
        }
        l = (l.substring(0,pos)) + "\n" + (l.substring(pos+1));
        return l;
    }


    /**
     * Splits on whitespace outside double quotes. The quotes are dropped and only group text, e.g.
     * a "b c"d gives ["a", "b cd"]. An empty pair "" adds no token. An unmatched quote throws only
     * after the whole line has been read.
     */
    public static String[] stringToArray(URL url, Locale locale, String line, ResourceBundle errorBundle) throws CLIException {

        StringCharacterIterator iter = new StringCharacterIterator(line);
        String cmd = "";                // String to hold intermediate info
        Vector v = new Vector(0, 1);  // Vector to return when done
        boolean inQuotes = false;
        char ch;

        // Loop through the string 1 char at a time
        for(ch = iter.first(); ch != StringCharacterIterator.DONE; ch = iter.next()) {
            // if a char is a " toggle inQuotes boolean
            if ( ch == '\"') {
                if (!inQuotes) {
                    inQuotes = true;
                }
                else {
                    inQuotes = false;
                }
            }
            else {
                // if the char is whitespace handle it.

                if (Character.isWhitespace(ch)) {
                    // Whitespace is ok if it's in quotes
                    if (inQuotes) {
                        cmd = cmd + ch;
                    }
                    // If it is not in quotes we do:
                    else {
                        // If we've built a word we add it and reset our building
                        if (cmd != "") {
                            // With capacity increment 1, the vector's capacity always equals its
                            // size, so adding at capacity() appends at the end.
                            v.add(v.capacity(), cmd);
                            cmd = "";
                        }
                    }
                }
                // Otherwise, add it to the string buffer and continue
                else {
                    cmd = cmd + ch;
                }
            }
        }
        // Add the last item if there is one
        if (cmd.compareTo("") != 0) {
          v.add(v.capacity(), cmd);
        }
        if (inQuotes) {
          throw new CLIException("UNMATCHED_QUOTE", errorBundle, null, true, null);
        }

        // The array is sized by capacity, which equals size here.
        return((String[])v.toArray(new String[v.capacity()]));
    }


    public static String stripEscapeCharacters(String origValue) {

        String value = origValue;

        // Remove leading double quote
        if (value.startsWith("\"")) {
            value = value.substring(1);
        }
        // Remove trailing double quote
        if (value.endsWith("\"")) {
            value = value.substring(0, value.length() - 1);
        }

        return value;
    }

    /**
     * Reads one line of standard input a byte at a time, so that nothing past the line is taken
     * from the stream. The line ends at "\n", and a "\r" before it is dropped.
     *
     * @return the line, or null at the end of input
     */
    public static String readLine() {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            int c;
            while ((c = System.in.read()) != -1 && c != '\n') {
                line.write(c);
            }
            if (c == -1 && line.size() == 0) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        String text = line.toString();
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    /**
     * Rereads the file on every call. A missing key or an I/O failure prints a stack trace and
     * returns null.
     */
    private static String getString(URL url, Locale locale, String key) {
        String value = null;
        try (InputStream in = url.openStream()) {
            PropertyResourceBundle strings =
                new PropertyResourceBundle( in);
            value = strings.getString(key);
        } catch (MissingResourceException e) {
            e.printStackTrace(System.err);
        } catch (IOException e) {
            e.printStackTrace(System.err);
        }
        return value;
   }

}
