/*
 * Rebuilds a text with its {...} placeholders replaced one by one: callers loop on find, read
 * start and end, pass each replacement, and toString adds the remaining text. Hi {name}! with Bob
 * gives Hi Bob!.
 */
package me.renlario.playerlist.util;

public class PlaceholderReplacer {

    private final String text;

    private final StringBuilder stringBuilder = new StringBuilder();

    private int start, end, index, pos;

    public PlaceholderReplacer(String text) {
        this.text = text;
    }

    public boolean find() {
        // The closing brace is searched from start + 2, so {} is never a placeholder.
        if ((start = text.indexOf('{', index)) > -1 && (end = text.indexOf('}', start + 2)) > -1) return true;
        return false;
    }

    public int start() {
        return start;
    }

    public int end() {
        return end;
    }

    public void appendReplacement(String replacement) {
        stringBuilder.append(text, pos, start).append(replacement);
        index = end + 1;
        pos = index;
    }

    public void appendNonNullReplacement(String replacement) {
        if (replacement == null) {
            // A null replacement only moves the search on; pos stays put, so the placeholder
            // remains in the output.
            index = end + 1;
            return;
        }
        appendReplacement(replacement);
    }

    @Override
    public String toString() {
        return pos == 0 ? text :
                stringBuilder.append(text, pos, text.length()).toString();
    }

}
