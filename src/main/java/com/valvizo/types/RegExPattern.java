/*
 * Holds shared precompiled regular expressions and one string of reserved regex characters as
 * static constants. Compiling them once lets callers reuse them for splitting, replacing and
 * matching.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * The compiled form of common regular expressions.
 */
public class RegExPattern implements Serializable {
    private static final long serialVersionUID = 8619869712157239370L;

    /**
     * This is a plain string, not a pattern. Once the Java escape is resolved it holds nine
     * characters, including a single backslash.
     */
    public static final String REG_EX_RESERVED_CHARS = "?+*.$\\|{}";
    /**
     * The lazy .+? ends each match at the first closing brace. For example, "${a}${b}" yields two
     * matches, and group 1 holds "a" and then "b".
     */
    public static final Pattern PROPERTY_MARKER = Pattern.compile("\\$\\{(.+?)\\}");
    public static final Pattern OPTION_ITERATOR_MARKER = Pattern.compile("\\%\\{(.+?)\\}");
    /**
     * With matches(), the outer .* parts let a single quote, double quote, angle bracket, colon,
     * CR or LF anywhere in a one-line string count as a hit.
     */
    public static final Pattern SUSPICIOUS_INPUT_CHARS = Pattern.compile(".*['\"<>:\\r\\n].*");
    public static final Pattern PATTERN_AMPERSAND = Pattern.compile("&");
    public static final Pattern DOUBLE_QUOTE_CHAR = Pattern.compile("\"");
    public static final Pattern LESS_THAN_CHAR = Pattern.compile("<");
    public static final Pattern GREATER_THAN_CHAR = Pattern.compile(">");
    /**
     * Inside a character class the pipe is literal, not an alternation.
     */
    public static final Pattern VERTICAL_LINE_CHAR = Pattern.compile("[|]");
    public static final Pattern ESCAPED_PIPES = Pattern.compile("\\|\\|");
    public static final Pattern ESCAPED_PLUS_CHAR = Pattern.compile("\\+");
    public static final Pattern ESCAPED_NEW_LINE = Pattern.compile("\\n");
    /**
     * The middle alternative takes in the character after a lone CR. In "a\rb" the match is "\rb",
     * not just "\r".
     */
    public static final Pattern NEW_LINE_CHARS = Pattern.compile("(\\r\\n)|(\\r[^\\n])|(\\n)");
    public static final Pattern PATTERN_COLON = Pattern.compile(":");
    public static final Pattern PATTERN_COMMA = Pattern.compile(",");
    public static final Pattern PATTERN_COMMA_SPACE = Pattern.compile(", ");
    public static final Pattern PATTERN_DASH = Pattern.compile("-");
    public static final Pattern PATTERN_DOT = Pattern.compile("\\.");
    public static final Pattern PATTERN_EQUAL = Pattern.compile("=");
    public static final Pattern PATTERN_LINE = Pattern.compile("\n");
    public static final Pattern PATTERN_RETURN = Pattern.compile("\r");
    public static final Pattern PATTERN_SEMI = Pattern.compile(";");
    public static final Pattern PATTERN_SLASH = Pattern.compile("/");
    /**
     * The Java literal becomes the regex \\, which matches one backslash.
     */
    public static final Pattern PATTERN_SLASHES = Pattern.compile("\\\\");
    public static final Pattern PATTERN_SPACE = Pattern.compile(" ");
}
