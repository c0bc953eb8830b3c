/*
 * Sequence helpers: lazy wrappers that filter, map, flatten, drop and generate, plus terminal
 * operations that drain an iterator once to count, find the last element, join or collect. The
 * wrapper functions only build sequence objects and do not iterate. The terminal ones consume the
 * iterator, so a one-pass sequence cannot be reused after them.
 */
@file:JvmName("SequencesKt")

package kotlin.sequences

import androidx.compose.animation.core.d
import androidx.compose.foundation.text.input.internal.r
import androidx.compose.foundation.text.input.internal.s
import androidx.compose.foundation.text.selection.x
import androidx.compose.ui.text.input.b

import java.util.ArrayList
import java.util.NoSuchElementException

import kotlin.collections.ArraysKt
import kotlin.collections.CollectionsKt
import kotlin.collections.EmptyList
import kotlin.coroutines.intrinsics.IntrinsicsKt
import kotlin.text.StringsKt

fun <T> Sequence<T>.c(): Sequence<T> {
    // Returns the receiver as it is when it is already a ConstrainedOnceSequence, so a sequence is
    // never wrapped twice.
    return if (this is ConstrainedOnceSequence) this else ConstrainedOnceSequence(this)
}

fun <T> Iterator<T>.b(): Sequence<T> {
    // Each iterator() call returns this same iterator, so a second pass would see it already
    // exhausted. The call to c() wraps the result.
    return Sequence { this@b }.c()
}

fun <T> Sequence<T>.d(): Int {
    // Drains the whole sequence, and an empty sequence gives 0.
    val iterator = iterator()
    var count = 0
    while (iterator.hasNext()) {
        iterator.next()
        // the counter wrapped past Int.MAX_VALUE
        if (++count < 0) {
            CollectionsKt.p0()
        }
    }
    return count
}

fun <T> Sequence<T>.g(predicate: (T) -> Boolean): FilteringSequence<T> {
    // g passes true as FilteringSequence's second argument and h passes false. Otherwise the two
    // are identical.
    return FilteringSequence(this, true, predicate)
}

fun <T> f(): Sequence<T> {
    return EmptySequence
}

fun <T, R : Any> Sequence<T>.r(transform: (T) -> R?): FilteringSequence<R?> {
    // Maps lazily, then wraps the mapped sequence with h, using the predicate returned by b(27).
    return TransformingSequence(this, transform).h(b(27))
}

fun <T : Any> l(first: T?, nextFunction: (T) -> T?): Sequence<T> {
    // A null first value gives the empty sequence without calling nextFunction.
    return if (first == null) EmptySequence else GeneratorSequence(d(first, 20), nextFunction)
}

fun <T : Any> m(nextFunction: () -> T?): Sequence<T> {
    // The seed and the step are both derived from nextFunction, and the result is wrapped by c().
    return GeneratorSequence(nextFunction, x(1, nextFunction)).c()
}

fun k(seedFunction: r, nextFunction: (Any) -> Any?): Sequence<Any> {
    return GeneratorSequence(seedFunction, nextFunction)
}

fun <T> Sequence<T>.e(n: Int): Sequence<T> {
    // A negative n throws IllegalArgumentException. An n of 0 returns the receiver unchanged.
    if (n < 0) {
        val message = s.h(n, "Requested element count ", " is less than zero.")
        throw IllegalArgumentException(message.toString())
    } else if (n == 0) {
        return this
    } else {
        if (this is DropTakeSequence) {
            // An existing DropTakeSequence handles n through its own a(n) instead of having
            // another DropSequence layered on top.
            return (this as DropTakeSequence<T>).a(n)
        }
        return DropSequence(this, n)
    }
}

fun <T> Sequence<T>.u(): Sequence<T> {
    // Ignores the receiver and always returns the empty sequence.
    return EmptySequence
}

fun <T> FlatteningSequence<*, *, T>.s(elements: List<T>): FlatteningSequence<*, *, T> {
    // The receiver comes first and the sequence built from elements comes second.
    return SequencesKt__SequencesKt.a(ArraysKt.e(arrayOf<Sequence<T>>(this, CollectionsKt.m(elements))))
}

fun <T> Sequence<T>.p(): T {
    // Walks the whole sequence. A single element is returned directly, and an empty sequence
    // throws NoSuchElementException.
    val it = iterator()
    if (it.hasNext()) {
        var last = it.next()
        while (it.hasNext()) {
            last = it.next()
        }
        return last
    }
    throw NoSuchElementException("Sequence is empty.")
}

fun <T> TransformingSequence<*, T>.t(element: T): FlatteningSequence<*, *, T> {
    // Each call to the inner sequence's iterator() builds a new iterator over a one-element list,
    // so that part can be iterated more than once.
    return SequencesKt__SequencesKt.a(ArraysKt.e(arrayOf<Sequence<T>>(this, Sequence { listOf(element).iterator() })))
}

fun <T> n(builderAction: suspend SequenceScope<T>.() -> Unit): Iterator<T> {
    val iterator = SequenceBuilderIterator<T>()
    // The same iterator is passed as both the second and third arguments to IntrinsicsKt.a, and
    // the result is stored as nextStep before the iterator is returned.
    iterator.nextStep = IntrinsicsKt.a(builderAction, iterator, iterator)
    return iterator
}

fun <T> Sequence<T>.h(predicate: (T) -> Boolean): FilteringSequence<T> {
    return FilteringSequence(this, false, predicate)
}

fun <T, R> Sequence<T>.q(transform: (T) -> R): TransformingSequence<T, R> {
    return TransformingSequence(this, transform)
}

fun <T, R> Sequence<T>.i(transform: (T) -> Sequence<R>): FlatteningSequence<T, Sequence<R>, R> {
    // i and j differ only in the element type that the transform returns, sequence or iterable.
    // Both take each inner iterator through iterator().
    return FlatteningSequence(this, transform, { it.iterator() })
}

fun <T, R> Sequence<T>.j(transform: (T) -> Iterable<R>): FlatteningSequence<T, Iterable<R>, R> {
    return FlatteningSequence(this, transform, { it.iterator() })
}

fun <T> Sequence<T>.o(separator: String): String {
    val buffer = StringBuilder()
    buffer.append("")
    var count = 0
    val iterator = iterator()
    while (iterator.hasNext()) {
        val element = iterator.next()
        count++
        if (count > 1) {
            buffer.append(separator)
        }
        StringsKt.h(buffer, element, null)
    }
    buffer.append("")
    return buffer.toString()
}

fun <T> Sequence<T>.w(): ArrayList<T> {
    // Always returns a new ArrayList, even for an empty sequence.
    val list = ArrayList<T>()
    val iterator = iterator()
    while (iterator.hasNext()) {
        list.add(iterator.next())
    }
    return list
}

fun <T> Sequence<T>.v(): List<T> {
    val it = iterator()
    // Checks hasNext() after the first element to choose a result: EmptyList for no elements,
    // CollectionsKt.N for one, and an ArrayList for two or more.
    return if (!it.hasNext()) {
        EmptyList
    } else {
        val element = it.next()
        if (!it.hasNext()) {
            CollectionsKt.N(element)
        } else {
            val list = ArrayList<T>()
            list.add(element)
            while (it.hasNext()) {
                list.add(it.next())
            }
            list
        }
    }
}
