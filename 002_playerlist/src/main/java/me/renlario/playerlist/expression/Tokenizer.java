/*
 * Splits an expression string into tokens with one regex matcher, one token at a time, while
 * checking that only spaces or control characters lie between tokens. Callers peek, consume or
 * require tokens through the find/get/take families: find consumes on a match and pushes back
 * otherwise, get only peeks, and take consumes and throws on a mismatch. A one-token pushback
 * (untake) lets the next take() return the current token again. Word, string and comparator
 * lookups re-match the single token against the same pattern to read one capture group.
 */
package me.renlario.playerlist.expression;

import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

public class Tokenizer {
    /**
     * Order matters: comparators come before '!' so "!=" is one token, and "->" is tried before
     * signed numbers, so "-5" only reaches group 4's branch.
     */
    public static final Pattern pattern = Pattern.compile("&+|\\|+|(->|==|!=|>=|<=|>|<)|!|[()]|((\"[^\"]*\"|'[^']*')|[\\w.]+(?=\\W|$)|[-+]\\d+(\\.\\d+)?)");
    // group1: comparator
    // group2: word, string literal or signed number
    // group3: string literal
    // group4: decimal part of a signed number

    private final String input;
    private final int length;
    private final Matcher matcher;
    private Matcher groupMatcher;
    private String previousToken, currentToken;
    private int pos;
    /**
     * When set, the next take() returns currentToken again instead of advancing the matcher.
     */
    private boolean takePreviousToken;

    public Tokenizer(String input) {
        this.input = input;
        length = input.length();
        matcher = pattern.matcher(input);
    }

    public void fail() {
        pos--;
        // The caret is moved back onto the last consumed character, so it sits inside the
        // offending token.
        fail("Illegal token '%s'", takePreviousToken ? previousToken : currentToken == null ? input.charAt(pos) : currentToken);
    }

    public <T> T test(T thing) {
        if (thing == null) {
            fail();
        }
        return thing;
    }

    public String take() {
        if (takePreviousToken) {
            takePreviousToken = false;
            return currentToken;
        }
        if (matcher.find()) {
            // Any skipped text before this match must be blank, otherwise this throws.
            validateCharacters(matcher.start());
            pos = matcher.end();
            previousToken = currentToken;
            currentToken = next();
            return currentToken;
        }
        // At the end of input, trailing text is checked too; then null marks the end.
        validateCharacters(length);
        return null;
    }

    private String next() {
        String next = matcher.group();
        // Keywords are case-insensitive; runs such as "&&" or "||" collapse to a single "&" or
        // "|", so "AND" never reaches the word group.
        if ("NOT".equalsIgnoreCase(next)) {
            return "!";
        }
        char symbol = next.charAt(0);
        if (symbol == '&' || "AND".equalsIgnoreCase(next)) {
            return "&";
        }
        if (symbol == '|' || "OR".equalsIgnoreCase(next)) {
            return "|";
        }
        return next;
    }

    public String untake() {
        takePreviousToken = true;
        return previousToken;
    }

    public boolean find(String token) {
        return find(token, true);
    }

    public boolean get(String token) {
        if (find(token)) {
            untake();
            return true;
        }
        return false;
    }

    public boolean take(String token) {// true, or fails on any other token
        if (!find(token, false)) {
            fail();
        }
        return true;
    }

    private boolean find(String token, boolean untake) {
        String next = take();
        // Identity is checked first as a fast path for the interned constants that next() returns.
        if (next == token) {
            return true;
        }
        if (next == null) {
            return false;
        }
        if (next.equals(token)) {
            return true;
        }
        if (untake) {
            // On a mismatch the token is pushed back only when peeking; a null end of input is
            // never pushed back.
            untake();
        }
        return false;
    }

    public String findComparator() {
        return find(1);
    }

    public String getComparator() {
        return get(1);
    }

    public String takeComparator() {
        return take(1);
    }

    public String findWord() {
        return find(2);
    }

    public String getWord() {
        return get(2);
    }

    public String takeWord() {
        return take(2);
    }

    private String find(int group) {
        return find(group, true);
    }

    private String get(int group) {
        String next = find(group);
        if (next != null) {
            untake();
        }
        return next;
    }

    private String take(int group) {
        return test(find(group, false));
    }

    private String find(int group, boolean untake) {
        String next = take();
        if (next == null) {
            return null;
        }
        if (groupMatcher == null) {
            groupMatcher = pattern.matcher(next);
        } else {
            groupMatcher.reset(next);
        }
        // The token came from this pattern, so find() succeeds; a missing group gives null, e.g.
        // group 2 of ">=" is null, and group 3 of a literal keeps its quotes.
        groupMatcher.find();
        String found = groupMatcher.group(group);
        if (untake && found == null) {
            untake();
        }
        return found;
    }

    public String findStringLiteral() {
        return find(3);
    }

    public String getStringLiteral() {
        return get(3);
    }

    public String takeStringLiteral() {
        return take(3);
    }

    @Override
    public String toString() {
        StringJoiner sj = new StringJoiner(", ", "[", "]");
        String token;
        while ((token = take()) != null) {
            sj.add(token);
        }
        // Draining consumes every token, so pos and the matcher are rewound to let tokenizing
        // start again from index 0.
        pos = 0;
        matcher.reset();
        return sj.toString();
    }

    private void validateCharacters(int to) {
        // For "a ? b", pos runs from 1; at index 2, '?' throws "Illegal character '?'".
        for (; pos < to; pos++) {
            char c = input.charAt(pos);
            if (c != ' ' && !Character.isISOControl(c)) {
                fail("Illegal character '%c'", c);
            }
        }
    }

    private void fail(String message, Object thing) {
        StringBuilder space = new StringBuilder();
        // Pads with pos spaces so the '^' on the second line sits under input.charAt(pos).
        IntStream.range(0, pos).forEach(w -> space.append(' '));
        throw new IllegalStateException(String.format(message + " in: \n\t%s\n\t%s^ index: %d\n", thing, input, space.toString(), pos));
    }
}
