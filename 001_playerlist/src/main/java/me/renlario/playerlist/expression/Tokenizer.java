/*
 * Lexer over a filter string with one token of pushback. take pulls the next regex match and turns
 * NOT/AND/OR words and runs of & or | into single symbols; untake makes the following take repeat
 * a token. find consumes only on a match, get peeks, and take demands a match or fails. The group
 * variants re-run the same pattern on one token to classify it. Characters between matches must be
 * spaces or control characters.
 */
package me.renlario.playerlist.expression;

import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

public class Tokenizer
{
	/**
	 * Group 1 captures comparators, group 2 a word, quoted literal or signed number, and group 3
	 * just a quoted literal. Two-character comparators come before ">" and "<" so ">=" is not
	 * split.
	 */
	public static final Pattern pattern = Pattern.compile(
		"&+" + // logic & and | or operators
		"|\\|+" +
		"|(->|==|!=|>=|<=|>|<)" + // comparators
		"|!" + // logic not operator
		"|[()]" + // parenthesis
		"|((\"[^\"]*\"|'[^']*')" + // string literal
		"|[\\w.]+(?=\\W|$)" + // word
		"|[-+]\\d+(\\.\\d+)?)" // number
	);

	private final String input;
	private final int length;
	private final Matcher matcher;
	private Matcher groupMatcher;

	private int pos;

	private String previousToken, currentToken;
	/**
	 * Pushback is one token deep: set by untake, cleared by the next take.
	 */
	private boolean takePreviousToken;

	public Tokenizer(String input)
	{
		this.input = input;
		length = input.length();
		matcher = pattern.matcher(input);
	}

	public void fail()
	{
		pos--;
		// Reports the pushed-back or current token, or the character at the caret when no token
		// was matched yet, with the caret one position before the scan position.
		fail("Illegal token '%s'", takePreviousToken ? previousToken : currentToken == null ? input.charAt(pos) : currentToken);
	}

	public <T> T test(T object)
	{
		if (object == null)
			fail();
		return object;
	}

	public String take()
	{
		if (takePreviousToken)
		{
			takePreviousToken = false;
			// A pushed-back token is returned without moving the matcher.
			return currentToken;
		}

		if (matcher.find())
		{
			// Checks the gap skipped before this match, then moves the scan position past it.
			validateCharacters(matcher.start());
			pos = matcher.end();
			previousToken = currentToken;
			return currentToken = next();
		}

		// At the end, trailing characters are checked too; null signals end of input.
		validateCharacters(length);
		return null;
	}

	private String next()
	{
		String token = matcher.group();

		// NOT, AND and OR are matched as words and accepted in any case, e.g. "isop and isflying"
		// yields "&".
		if ("!".equals(token) || "NOT".equalsIgnoreCase(token))
			return "!";

		char symbol = token.charAt(0);
		if (symbol == '&' || "AND".equalsIgnoreCase(token))
			return "&";

		if (symbol == '|' || "OR".equalsIgnoreCase(token))
			return "|";

		return token;
	}

	public String untake()
	{
		takePreviousToken = true;
		return previousToken;
	}

	public boolean find(String token)
	{
		return find(token, true);
	}

	public boolean get(String token)
	{
		if (find(token))
		{
			untake();
			return true;
		}

		return false;
	}

	public boolean take(String token)
	{
		if (!find(token, false))
			fail();
		return true;
	}

	private boolean find(String token, boolean untake)
	{
		String nextToken = take();
		// The identity check lets a null expected token match the end of input.
		if (nextToken == token)
			return true;
		if (nextToken == null)
			return false;
		if (nextToken.equals(token))
			return true;
		if (untake)
			untake();
		return false;
	}

	public String findComparator()
	{
		return find(1);
	}

	public String getComparator()
	{
		return get(1);
	}

	public String takeComparator()
	{
		return take(1);
	}

	public String findWord()
	{
		return find(2);
	}

	public String getWord()
	{
		return get(2);
	}

	public String takeWord()
	{
		return take(2);
	}

	public String findStringLiteral()
	{
		return find(3);
	}

	public String getStringLiteral()
	{
		return get(3);
	}

	public String takeStringLiteral()
	{
		return take(3);
	}

	// returns the given pattern group of the next token, or null if it doesn't match
	private String find(int group)
	{
		return find(group, true);
	}

	private String get(int group)
	{
		String token = find(group);
		if (token != null)
			untake();
		return token;
	}

	private String take(int group)
	{
		return test(find(group, false));
	}

	/**
	 * Classifies a single token by matching it alone, e.g. ">=" has group 1 ">=" and no group 2,
	 * so findWord pushes it back and returns null.
	 */
	private String find(int group, boolean untake)
	{
		String token = take();
		if (token == null)
			return null;

		if (groupMatcher == null)
			groupMatcher = pattern.matcher(token);
		else
			groupMatcher.reset(token);

		groupMatcher.find();

		token = groupMatcher.group(group);

		// Pushback only happens on a miss in find mode; take(group) keeps the token consumed and
		// test throws on null.
		if (untake && token == null)
			untake();

		return token;
	}

	@Override
	public String toString()
	{
		StringJoiner sj = new StringJoiner(", ", "[", "]");

		String token;
		// Consumes every token, then rewinds the matcher and scan position.
		while ((token = take()) != null)
			sj.add(token);

		pos = 0;
		matcher.reset();

		return sj.toString();
	}

	private void validateCharacters(int to)
	{
		for (char c; pos < to; pos++)
		{
			c = input.charAt(pos);

			// Spaces and control characters such as tabs are allowed between tokens; anything else
			// stops parsing.
			if (c != ' ' && !Character.isISOControl(c))
				fail("Illegal character '%c'", c);
		}
	}

	private void fail(String message, Object o)
	{
		StringBuilder space = new StringBuilder();
		IntStream.range(0, pos).forEach(w -> space.append(' '));
		// The message shows the input with a caret padded to the scan position.
		throw new IllegalStateException(String.format(message + " in: \n\t%s\n\t%s^ index: %d\n", o, input, space.toString(), pos));
	}
}
