/*
 * A singly linked list of elements tagged with double priorities, with root and last pointers. put
 * walks from the root and inserts in ascending priority order, while append adds at the tail
 * without checking priority; clone uses append to rebuild the same order. Iteration, streams,
 * paste, indexOf, toString and equals all walk from root along next and read elements only, never
 * priorities.
 */
package me.renlario.playerlist.util;

import java.util.Iterator;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.StringJoiner;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class PriorityList<T> implements Iterable<T> {
    /**
     * Both are null when the list is empty; last points at the node whose next is null, and append
     * and put keep it that way.
     */
    private Node root;
    private Node last;

    private final class Node {
        final double priority;
        final T element;

        Node next;

        Node(double priority, T element) {
            this.priority = priority;
            this.element = element;
        }
    }

    /**
     * Ignores priority, so appending 5 then 1 leaves 5 before 1; a later put then inserts before
     * the first node with a higher priority.
     */
    public void append(double priority, T item) {
        if (root == null) {
            root = last = new Node(priority, item);
        } else {
            last = last.next = new Node(priority, item);
        }
    }

    public void put(double priority, T item) {
        final Node node = new Node(priority, item);
        Node current = root;
        Node prev = null;

        // Because of >=, a new item goes after all items of equal priority: putting x with
        // priority 2 into 1, 2, 2, 3 places it between the second 2 and the 3.
        while (current != null && priority >= current.priority) {
            prev = current;
            current = current.next;
        }

        if (prev == null) {
            root = node;
        } else {
            prev.next = node;
        }

        // current is the node that follows the insertion point; when it is null the new node is at
        // the end and becomes last.
        if ((node.next = current) == null) {
            last = node;
        }
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<>() {
            Node current = root;

            @Override
            public boolean hasNext() {
                return current != null;
            }

            @Override
            public T next() {
                T element = current.element;
                current = current.next;
                return element;
            }
        };
    }

    public void clear() {
        root = last = null;
    }

    /**
     * A copy with the same items in the same order; putting into it leaves this list unchanged.
     */
    @Override
    public PriorityList<T> clone() {
        PriorityList<T> copy = new PriorityList<>();
        for (Node node = root; node != null; node = node.next) {
            copy.append(node.priority, node.element);
        }
        return copy;
    }

    public boolean isEmpty() {
        return root == null;
    }

    /**
     * Fills slots in order until the array is full; extra items are dropped, and slots past the
     * list's length keep their old values.
     */
    public T[] paste(T[] arr) {
        int i = 0;
        for (T item : this) {
            if (i == arr.length) break;
            arr[i++] = item;
        }
        return arr;
    }

    public int indexOf(T item) {
        int i = 0;
        for (T t : this) {
            if (item == t || (item != null && item.equals(t))) return i;
            i++;
        }
        return -1;
    }

    public boolean contains(T item) {
        return indexOf(item) != -1;
    }

    @Override
    public Spliterator<T> spliterator() {
        return Spliterators.spliteratorUnknownSize(iterator(), Spliterator.ORDERED);
    }

    public Stream<T> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    @Override
    public String toString() {
        StringJoiner sj = new StringJoiner(", ", "[", "]");
        for (T item : this) {
            sj.add(String.valueOf(item));
        }
        return sj.toString();
    }

    /**
     * Compares element by element with any Iterable, ignoring priorities, and is true only when
     * both run out at the same step.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Iterable)) return false;
        Iterator<?> itr1 = iterator(), itr2 = ((Iterable) obj).iterator();
        for (;;) {
            boolean hasNext1 = itr1.hasNext();

            if (hasNext1 != itr2.hasNext()) {
                return false;
            }

            if (!hasNext1) {
                return true;
            }
            
            if (!Objects.equals(itr1.next(), itr2.next())) {
                return false;
            }
        }
    }
}
