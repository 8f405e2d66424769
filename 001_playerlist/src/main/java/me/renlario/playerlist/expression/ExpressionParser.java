/*
 * Recursive-descent parser that turns a filter text into a Condition. Precedence from loosest to
 * tightest: "|" in parseOr, "&" in parseAnd, prefix "!" and chained comparators in
 * parseExpression, then parenthesised groups, bare keywords or "key op value" in parsePrimary.
 * Keys are matched case-insensitively and dispatched by name to numeric, text, game mode,
 * permission/visibility/distance or placeholder comparisons. Syntax errors surface as
 * IllegalStateException thrown by the Tokenizer.
 */
package me.renlario.playerlist.expression;

import java.util.function.Function;
import java.util.function.ToDoubleFunction;

import me.renlario.playerlist.util.StringUtil;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public final class ExpressionParser
{
	public static final Condition CONDITION_TRUE = (v, p) -> true;
	public static final Condition CONDITION_FALSE = (v, p) -> false;

	public static Condition parse(String input)
	{
		// Blank input gives CONDITION_TRUE, so an empty filter matches every pair.
		return StringUtil.isBlank(input) ? CONDITION_TRUE : parseOr(new Tokenizer(input), null);
	}

	private static Condition parseOr(Tokenizer tokenizer, String endToken)
	{
		Condition result = parseAnd(tokenizer);
		while (tokenizer.find("|"))
			result = result.or(parseAnd(tokenizer));
		// With a null end token the whole input must be used up, because take returns null at the
		// end; inside parentheses the next token must be ")", otherwise parsing fails.
		tokenizer.take(endToken);
		return result;
	}

	private static Condition parseAnd(Tokenizer tokenizer)
	{
		Condition result = parseExpression(tokenizer);
		// test rejects a null operand before any "&" is considered, so an unparsable first term
		// throws here.
		while (tokenizer.test(result) != null && tokenizer.find("&"))
			result = result.and(parseExpression(tokenizer));
		return result;
	}

	private static Condition parseExpression(Tokenizer tokenizer)
	{
		boolean negate = false;
		// Each "!" toggles, so "!!isop" means the same as "isop".
		while (tokenizer.find("!"))
			negate = !negate;

		Condition condition = parsePrimary(tokenizer);
		if (condition == null)
			return null;
		condition = negateIf(negate, condition);

		String comparator;
		// Comparators chain left to right on the result so far, e.g. "isop == isflying" compares
		// the two truth values.
		while ((comparator = tokenizer.findComparator()) != null)
		{
			String word = tokenizer.getWord();
			Condition expression;
			// A quoted right side is consumed and compared as text. Otherwise it is parsed as an
			// expression; if that yields null (e.g. "isop == abc", where abc is not a keyword),
			// the consumed word is compared with the rendered truth value instead.
			if (Comparators.isStringLiteral(word))
				tokenizer.takeWord();
			if (Comparators.isStringLiteral(word) || (expression = parseExpression(tokenizer)) == null)
				condition = Comparators.stringComparatorOf(condition, comparator, word);
			else
				condition = Comparators.conditionComparatorOf(condition, comparator, expression);
			// Rejects null, e.g. from ">" between two conditions, which conditionComparatorOf does
			// not support.
			tokenizer.test(condition);
		}

		return condition;
	}

	private static Condition parsePrimary(Tokenizer tokenizer)
	{
		if (tokenizer.find("("))
			return parseOr(tokenizer, ")");

		// takeWord throws unless the next token is a word, literal or number. The lower-cased key
		// drives lookups, while the original word is kept for placeholder text.
		String word = tokenizer.takeWord();
		String key = word.toLowerCase();

		Condition condition = parseKey(key);
		if (condition != null)
			return condition;

		String comparator = tokenizer.findComparator();
		// Keywords need no operator. Any other key must be followed by a comparator, or the
		// primary is null. The value has alternate colour codes translated before it is compared.
		return comparator == null ? null : parseComparator(word, key, comparator, StringUtil.translateAlternateColorCodes(tokenizer.takeWord()));
	}

	/**
	 * Tries numeric keys, then text keys, then gamemode, then the "->"-only keys. Anything else
	 * treats the left word itself as placeholder text, so an unknown key like rank becomes the
	 * text rank, resolved per player and compared with the value.
	 */
	private static Condition parseComparator(String word, String key, String comparator, String value)
	{
		ToDoubleFunction<Player> toDoubleFunction;
		if ((toDoubleFunction = toDoubleFunction(key)) != null)
			return Comparators.doubleComparatorOf(toDoubleFunction, comparator, value);

		Function<Player, String> toStringFunction;
		if ((toStringFunction = toStringFunction(key)) != null)
			return Comparators.stringComparatorOf(toStringFunction, comparator, value);

		if ("gamemode".equals(key))
			return Comparators.enumComparatorOf(HumanEntity::getGameMode, comparator, value, GameMode::valueOf);

		Condition condition;
		if ("->".equals(comparator) && (condition = parseComparator(key, value)) != null)
			return condition;

		String left = Comparators.unwrapStringLiteral(word);
		return Comparators.stringComparatorOf(player -> StringUtil.setPlaceholders(left, player), comparator, value);
	}

	/**
	 * Keys that only work with "->": perm/permission tests a permission node, cansee tests
	 * visibility of the viewer or a named online player, and isnearby tests distance to the
	 * viewer.
	 */
	private static Condition parseComparator(String key, String value)
	{
		String string = Comparators.unwrapStringLiteral(value);

		switch (key)
		{
			case "perm":
			case "permission":
				return (v, p) -> p.hasPermission(string);
			case "cansee":
				if (Comparators.equalsViewer(value))
					return (v, p) -> v != null && p.canSee(v);

				return (v, p) ->
				{
					Player player = Bukkit.getPlayer(StringUtil.setPlaceholders(string, p));
					if (player != null && p.canSee(player))
						return true;

					return false;
				};
			case "isnearby":
				// The distance is parsed once. Comparing squared lengths avoids a square root,
				// e.g. value 10 passes while distanceSquared is at most 100. Players in different
				// worlds never match.
				double distance = StringUtil.parseDouble(string);

				return (v, p) -> v != null && p.getWorld() == v.getWorld() && p.getLocation().distanceSquared(v.getLocation()) <= distance * distance;
		}

		return null;
	}

	private static Condition parseKey(String key)
	{
		switch (key.toLowerCase())
		{
			case "true":
			case "yes":
				return CONDITION_TRUE;
			case "false":
			case "no":
				return CONDITION_FALSE;
			case "isviewer":
				return (v, p) -> v == p;
			case "iskilledbyviewer":
				return (v, p) -> v != null && p.getKiller() == v;
			case "isop":
				return (v, p) -> p.isOp();
			case "isflying":
				return (v, p) -> p.isFlying();
			case "isvisible":
				// With no viewer, every player counts as visible.
				return (v, p) -> v == null || v.canSee(p);
			case "hasplayedbefore":
				return (v, p) -> p.hasPlayedBefore();
			case "isdead":
				return (v, p) -> p.isDead();
			case "issneaking":
				return (v, p) -> p.isSneaking();
			case "issleeping":
				return (v, p) -> p.isSleeping();
			case "issprinting":
				return (v, p) -> p.isSprinting();
			case "isgliding":
				return (v, p) -> p.isGliding();
			case "isswimming":
				return (v, p) -> p.isSwimming();
		}

		return null;

	}

	/**
	 * Keys whose values compare as text.
	 */
	private static Function<Player, String> toStringFunction(String key)
	{
		switch (key)
		{
			case "name":
				return HumanEntity::getName;
			case "world":
				return player -> player.getWorld().getName();
			case "displayname":
				return Player::getDisplayName;
		}

		return null;

	}

	/**
	 * Keys whose values compare as numbers; int, float and long getters are widened to double.
	 */
	private static ToDoubleFunction<Player> toDoubleFunction(String key)
	{
		switch (key)
		{
			case "exp":
				return Player::getExp;
			case "level":
				return Player::getLevel;
			case "health":
				return Damageable::getHealth;
			case "exptolevel":
				return HumanEntity::getExpToLevel;
			case "foodlevel":
				return Player::getFoodLevel;
			case "saturation":
				return Player::getSaturation;
			case "flyspeed":
				return Player::getFlySpeed;
			case "firstplayed":
				return OfflinePlayer::getFirstPlayed;
			case "fireticks":
				return Entity::getFireTicks;
			case "falldistance":
				return Entity::getFallDistance;
			case "lastdamage":
				return LivingEntity::getLastDamage;
		}

		return null;

	}

	private static Condition negateIf(boolean negate, Condition condition)
	{
		return negate ? condition.negate() : condition;
	}

	private ExpressionParser()
	{
	}
}
