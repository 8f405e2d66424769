/*
 * Predicate over a (viewer, player) pair, whose default methods wrap it lazily in new lambdas so
 * nothing is evaluated until test is called. and and or short-circuit like && and ||, so the right
 * side may never run.
 */
package me.renlario.playerlist.expression;

import java.util.Objects;

import org.bukkit.entity.Player;

public interface Condition
{
	boolean test(Player viewer, Player player);

	default Condition negate()
	{
		return (t, u) -> !test(t, u);
	}

	default Condition and(Condition other)
	{
		Objects.requireNonNull(other);
		return (t, u) -> test(t, u) && other.test(t, u);
	}

	default Condition or(Condition other)
	{
		Objects.requireNonNull(other);
		return (t, u) -> test(t, u) || other.test(t, u);
	}

	// equalTo: ==
	default Condition equalTo(Condition other)
	{
		Objects.requireNonNull(other);
		// Holds when both conditions produce the same truth value.
		return (t, u) -> test(t, u) == other.test(t, u);
	}

	// xor: !=
	default Condition notEqualTo(Condition other)
	{
		Objects.requireNonNull(other);
		return (t, u) -> test(t, u) ^ other.test(t, u);
	}
}
