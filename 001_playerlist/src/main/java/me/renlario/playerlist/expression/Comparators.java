/*
 * Builds Condition predicates from a comparison operator and its operands, for use by the
 * expression parser. Right-hand values arrive as raw tokens. Quoted tokens are unwrapped, and the
 * word viewer switches to comparing the evaluated player against the viewing player. Other values
 * are matched literally, or after per-player placeholder substitution. Numeric comparisons go
 * through the private DoubleComparator lookup. An unknown operator yields null, which the parser
 * passes to Tokenizer.test so it is reported as an illegal token.
 */
package me.renlario.playerlist.expression;

import java.util.function.Function;
import java.util.function.ToDoubleFunction;

import me.renlario.playerlist.PlayerList;
import me.renlario.playerlist.util.StringUtil;

import org.bukkit.entity.Player;

final class Comparators
{
	/**
	 * Compares two boolean conditions: "!=" holds when their truth values differ, "==" and "->"
	 * when they agree, and any other operator returns null.
	 */
	static Condition conditionComparatorOf(Condition left, String operator, Condition right)
	{
		switch (operator)
		{
			case "!=":
				return left.notEqualTo(right);
			case "->":
			case "==":
				return left.equalTo(right);
		}

		return null;
	}

	/**
	 * The left condition's result is rendered as text by the plugin settings and compared with the
	 * unwrapped right literal; for "->" the literal is a regular expression that must match the
	 * whole rendered string.
	 */
	static Condition stringComparatorOf(Condition left, String comparator, String right)
	{
		if (right != null)
		{
			String string = unwrapStringLiteral(right);

			switch (comparator)
			{
				case "==":
					return (viewer, player) -> getString(left, viewer, player).equals(string);
				case "!=":
					return (viewer, player) -> !getString(left, viewer, player).equals(string);
				case "->":
					return (viewer, player) -> getString(left, viewer, player).matches(string);
			}
		}

		return null;
	}

	/**
	 * Looks the settings up on each test rather than once when the condition is built.
	 */
	private static String getString(Condition condition, Player viewer, Player player)
	{
		return PlayerList.getPlugin().getSettings().getStringFromBoolean(condition.test(viewer, player));
	}

	/**
	 * Viewer-relative form: true when the player's value equals the viewer's, and always false
	 * when there is no viewer.
	 */
	static Condition stringComparatorOf(Function<Player, String> function)
	{
		return (viewer, player) -> viewer != null && function.apply(player).equals(function.apply(viewer));
	}

	/**
	 * Placeholders in the value are resolved against the evaluated player, not the viewer, on
	 * every test. "->" with the value viewer (in any case) compares against the viewer instead of
	 * matching a pattern.
	 */
	static Condition stringComparatorOf(Function<Player, String> function, String comparator, String value)
	{
		if (value != null)
		{
			String string = unwrapStringLiteral(value);

			switch (comparator)
			{
				case "==":
					return (viewer, player) -> function.apply(player).equals(StringUtil.setPlaceholders(string, player));
				case "!=":
					return (viewer, player) -> !function.apply(player).equals(StringUtil.setPlaceholders(string, player));
				case "->":
					if (equalsViewer(value))
						return stringComparatorOf(function);
					return (viewer, player) -> function.apply(player).matches(StringUtil.setPlaceholders(string, player));
			}

			// Operators other than ==, != and -> fall through to numeric comparison of the
			// function's text, e.g. text "12" with ">= 10" passes; non-numeric text makes
			// Double.parseDouble throw at test time.
			return doubleComparatorOf(player -> Double.parseDouble(function.apply(player)), comparator, value);
		}

		return null;
	}

	static <T> Condition enumComparatorOf(Function<Player, T> function)
	{
		return (viewer, player) -> viewer != null && function.apply(player) == function.apply(viewer);
	}

	/**
	 * Enum values are compared by identity. For == and != the value is parsed once, when the
	 * condition is built, so a parser such as GameMode::valueOf throws on an unknown name during
	 * parsing. For "->" the enum's toString is matched as a regular expression instead.
	 */
	static <T> Condition enumComparatorOf(Function<Player, T> function, String comparator, String value, Function<String, T> parser)
	{
		if (value == null)
			return null;

		String string = unwrapStringLiteral(value);
		if ("->".equals(comparator))
		{
			if (equalsViewer(value))
				return enumComparatorOf(function);
			return (viewer, player) -> function.apply(player).toString().matches(StringUtil.setPlaceholders(string, player));
		}

		T enumeration = parser.apply(string);
		switch (comparator)
		{
			case "==":
				return (viewer, player) -> function.apply(player) == enumeration;
			case "!=":
				return (viewer, player) -> function.apply(player) != enumeration;
		}

		return null;
	}

	static Condition doubleComparatorOf(ToDoubleFunction<Player> function, String comparator)
	{
		DoubleComparator doubleComparator = DoubleComparator.of(comparator);
		// Compares the player's number with the viewer's; false when there is no viewer.
		return doubleComparator == null ? null : (viewer, player) -> viewer != null && doubleComparator.compare(function.applyAsDouble(player), function.applyAsDouble(viewer));

	}

	/**
	 * A value that parses as a number is fixed once, e.g. "'5'" unwraps to 5.0. Otherwise it is
	 * treated as placeholder text, resolved and parsed for each player on every test.
	 */
	static Condition doubleComparatorOf(ToDoubleFunction<Player> function, String comparator, String value)
	{
		if (value == null)
			return null;
		if (equalsViewer(value))
			return doubleComparatorOf(function, comparator);
		DoubleComparator doubleComparator = DoubleComparator.of(comparator);
		if (doubleComparator == null)
			return null;

		String string = unwrapStringLiteral(value);
		try
		{
			double d = Double.parseDouble(string);
			return (viewer, player) -> doubleComparator.compare(function.applyAsDouble(player), d);
		}
		catch (NumberFormatException e)
		{
			return (viewer, player) -> doubleComparator.compare(function.applyAsDouble(player), Double.parseDouble(StringUtil.setPlaceholders(string, player)));
		}
	}

	/**
	 * Maps operator text to a primitive double test; "->" means numeric equality here, and NaN
	 * makes "!=" true and every other test false.
	 */
	private interface DoubleComparator
	{
		static DoubleComparator of(String operator)
		{
			switch (operator)
			{
				case "==":
				case "->":
					return (a, b) -> a == b;
				case "!=":
					return (a, b) -> a != b;
				case ">":
					return (a, b) -> a > b;
				case ">=":
					return (a, b) -> a >= b;
				case "<":
					return (a, b) -> a < b;
				case "<=":
					return (a, b) -> a <= b;
			}

			return null;
		}

		boolean compare(double a, double b);
	}

	/**
	 * A key counts as a literal when its first character is a double or single quote; null is
	 * never a literal.
	 */
	static boolean isStringLiteral(String key)
	{
		if (key == null)
			return false;
		char c = key.charAt(0);
		return c == '"' || c == '\'';
	}

	static String unwrapStringLiteral(String key)
	{
		// Drops the first and last characters, e.g. "'abc'" becomes abc; the tokenizer only
		// produces quoted tokens with both quotes.
		return isStringLiteral(key) ? key.substring(1, key.length() - 1) : key;
	}

	static boolean equalsViewer(String value)
	{
		// Case-insensitive, so Viewer and VIEWER also select the viewer-relative forms.
		return "viewer".equalsIgnoreCase(value);
	}

	private Comparators()
	{
	}
}
