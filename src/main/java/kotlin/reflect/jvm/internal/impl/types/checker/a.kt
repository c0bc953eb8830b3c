/*
 * Static helpers that each perform one small step and return the intermediate value for the
 * caller's next step. Most of them append a value to a caller-owned StringBuilder, pass the text
 * and a second string to conf.b, then return a new builder for the caller's next piece of text.
 * Other helpers combine integers through digest routines, wrap ASN.1 values in vectors, and read
 * or write list sizes in a Parcel. The s method releases a MediaMetadataRetriever or shuts down an
 * executor. The methods share no state, and none of them depends on another having been called
 * first.
 */
package kotlin.reflect.jvm.internal.impl.types.checker

import android.media.MediaMetadataRetriever
import android.os.Parcel
import android.os.Parcelable

import androidx.viewpager.widget.PagerAdapter

import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit

import kotlin.KotlinNothingValueException
import kotlin.collections.builders.ListBuilder
import kotlin.jvm.internal.ReflectionFactory
import kotlin.reflect.jvm.internal.impl.types.model.TypeConstructorMarker

import kotlinx.coroutines.flow.FlowKt
import kotlinx.serialization.json.JsonElement

import org.readium.r2.shared.accessibility.AccessibilityDisplayString
import org.readium.r2.shared.accessibility.AccessibilityMetadataDisplayGuideKt
import org.spongycastle.asn1.ASN1Encodable
import org.spongycastle.asn1.ASN1EncodableVector
import org.spongycastle.asn1.ASN1ObjectIdentifier
import org.spongycastle.asn1.ASN1Sequence
import org.spongycastle.crypto.CipherParameters
import org.spongycastle.crypto.digests.MD4Digest
import org.spongycastle.crypto.digests.RIPEMD160Digest
import org.spongycastle.crypto.digests.RIPEMD320Digest
import org.spongycastle.jcajce.provider.config.ConfigurableProvider

object a {
    @JvmStatic
    fun u(builder: StringBuilder, oid: ASN1ObjectIdentifier, conf: ConfigurableProvider, log: String) {
        builder.append(oid)
        conf.b(builder.toString(), log)
    }

    @JvmStatic
    fun m(builder: StringBuilder, oid: ASN1ObjectIdentifier, conf: ConfigurableProvider, log: String, nrArg: String): StringBuilder {
        builder.append(oid)
        conf.b(builder.toString(), log)
        // Returns a new builder that holds nrArg, so the next piece of text starts from nrArg and
        // not from the text just sent.
        return StringBuilder(nrArg)
    }

    @JvmStatic
    fun z(builder: StringBuilder, oid: ASN1ObjectIdentifier, conf: ConfigurableProvider, log: String, suffix: String): StringBuilder {
        builder.append(oid)
        conf.b(builder.toString(), log)
        // Returns a new builder that holds suffix, which gives the same content as m's
        // StringBuilder(nrArg).
        return StringBuilder().append(suffix)
    }

    @JvmStatic
    fun C(builder: StringBuilder, arg: String, log: String, conf: ConfigurableProvider, suffix: String): StringBuilder {
        builder.append(arg)
        conf.b(log, builder.toString())
        return StringBuilder().append(suffix)
    }

    @JvmStatic
    fun y(builder: StringBuilder, arg: String, log: String, conf: ConfigurableProvider, nrArg: String): StringBuilder {
        builder.append(arg)
        conf.b(log, builder.toString())
        return StringBuilder(nrArg)
    }

    @JvmStatic
    fun k(builder: StringBuilder, arg: String, algorithm: String, conf: ConfigurableProvider, log: String): StringBuilder {
        builder.append(arg)
        builder.append(algorithm)
        conf.b(log, builder.toString())
        // Unlike C and y, this returns an empty builder and does not seed it from any argument.
        return StringBuilder()
    }

    @JvmStatic
    fun t(builder: StringBuilder, arg: String, algorithm: String, conf: ConfigurableProvider, log: String) {
        builder.append(arg)
        builder.append(algorithm)
        conf.b(log, builder.toString())
    }

    @JvmStatic
    fun l(builder: StringBuilder, arg: String, conf: ConfigurableProvider, log: String, nrArg: String): StringBuilder {
        builder.append(arg)
        conf.b(builder.toString(), log)
        return StringBuilder(nrArg)
    }

    @JvmStatic
    fun i(prefix: String, algorithm: String, conf: ConfigurableProvider, log: String, nrArg: String): StringBuilder {
        // Joins prefix and algorithm with plain concatenation and never touches a caller's
        // builder.
        conf.b(log, prefix + algorithm)
        return StringBuilder(nrArg)
    }

    @JvmStatic
    fun w(b: Int, c: Int, d: Int, str: Int): Int {
        // All of the Int sums here wrap on overflow. For example, b = Int.MAX_VALUE and c = 1 give
        // Int.MIN_VALUE before the sum is passed to RIPEMD160Digest.h.
        return str + RIPEMD160Digest.h(b + c, d)
    }

    @JvmStatic
    fun x(b: Int, c: Int, d: Int, str: Int, nrArg: Int): Int {
        return nrArg + RIPEMD160Digest.h(b + c + d, str)
    }

    @JvmStatic
    fun A(b: Int, c: Int, d: Int, str: Int): Int {
        return str + RIPEMD320Digest.h(b + c, d)
    }

    @JvmStatic
    fun B(b: Int, c: Int, d: Int, str: Int, nrArg: Int): Int {
        return nrArg + RIPEMD320Digest.h(b + c + d, str)
    }

    @JvmStatic
    fun a(b: Int, c: Int, d: Int, str: Int): Int {
        // Unlike its neighbours, this adds no fourth or fifth value to the result of MD4Digest.k.
        return MD4Digest.k(b + c + d, str)
    }

    @JvmStatic
    fun b(b: Int, c: Int, d: Int, str: Int, nrArg: Int): Int {
        val sum = b + c + d
        // rotate the sum left by str bits, then add
        return ((sum shl str) or (sum ushr (32 - str))) + nrArg
    }

    @JvmStatic
    fun h(params: CipherParameters, str: String): String {
        // Uses the runtime class name of params and not its declared type.
        return str + params.javaClass.name
    }

    @JvmStatic
    fun p(encodable: ASN1Encodable): ASN1EncodableVector {
        val vector = ASN1EncodableVector()
        // The vector holds one element, and q keeps the order first, then second.
        vector.add(encodable)
        return vector
    }

    @JvmStatic
    fun q(first: ASN1Encodable, second: ASN1Encodable): ASN1EncodableVector {
        val vector = ASN1EncodableVector()
        vector.add(first)
        vector.add(second)
        return vector
    }

    @JvmStatic
    fun g(seq: ASN1Sequence, builder: StringBuilder): String {
        builder.append(seq.q())
        return builder.toString()
    }

    @JvmStatic
    fun r(accessibilityValue: Int, taValue: Int, toAdd: ListBuilder<AccessibilityDisplayString>) {
        val textValue = AccessibilityDisplayString(accessibilityValue, taValue)
        // The display string is built from the two Ints in the order given, then passed along with
        // the list.
        AccessibilityMetadataDisplayGuideKt.a(toAdd, textValue)
    }

    // Closes the retriever; an executor is shut down and awaited, keeping the interrupt flag.
    @JvmStatic
    @Throws(Exception::class)
    fun s(retriever: MediaMetadataRetriever?) {
        // The checks run in this order: AutoCloseable first, then ExecutorService, then null. Only
        // a non-null value that matches neither type reaches release().
        if (retriever is AutoCloseable) {
            retriever.close()
        } else if (retriever is ExecutorService) {
            val service = retriever
            // The shared common pool and executors that have already terminated are left
            // untouched.
            if (service !== ForkJoinPool.commonPool() && !service.isTerminated()) {
                service.shutdown()
                var interrupted = false
                var terminated = false
                while (!terminated) {
                    try {
                        // Waits in one-day slices and loops until the executor reports that it has
                        // terminated.
                        terminated = service.awaitTermination(1, TimeUnit.DAYS)
                    } catch (ignore: InterruptedException) {
                        // The first interrupt escalates to shutdownNow(). Later interrupts are
                        // ignored while the loop keeps waiting.
                        if (!interrupted) {
                            service.shutdownNow()
                            interrupted = true
                        }
                    }
                }
                if (interrupted) {
                    // Sets again the interrupt that the catch swallowed, so code running after
                    // this call can still see it.
                    Thread.currentThread().interrupt()
                }
            }
        } else if (retriever == null) {
            throw IllegalArgumentException()
        } else {
            retriever.release()
        }
    }

    @JvmStatic
    fun d(pagerAdapter: PagerAdapter, i: Int, count: Int): Int {
        // For example, an adapter count of 10 with i = 3 and count = 2 gives 5.
        return pagerAdapter.count - i - count
    }

    @JvmStatic
    fun f(reflection: ReflectionFactory, cls: Class<*>, builder: StringBuilder): String {
        // The builder is changed in place and its full text is returned.
        builder.append(reflection.b(cls))
        return builder.toString()
    }

    @JvmStatic
    fun v(reflection: ReflectionFactory, cls: Class<*>, builder: StringBuilder, buffer: String, elem: JsonElement) {
        builder.append(reflection.b(cls).w())
        builder.append(buffer)
        // The second name comes from the runtime class of elem, and buffer sits between the two
        // names.
        builder.append(reflection.b(elem.javaClass).w())
    }

    @JvmStatic
    fun e(exception: Exception, builder: StringBuilder): String {
        builder.append(exception.toString())
        return builder.toString()
    }

    @JvmStatic
    fun c(creator: Parcelable.Creator<*>, parcel: Parcel, dest: ArrayList<Any>, i: Int, count: Int): Int {
        dest.add(creator.createFromParcel(parcel))
        // Appends exactly one object created from the parcel. The return is count + i, so count =
        // 4 and i = 1 give 5.
        return count + i
    }

    @JvmStatic
    fun n(list: List<*>, parcel: Parcel): Iterator<*> {
        // The size goes into the parcel before any element, and an empty list writes 0 and yields
        // an iterator with no elements.
        parcel.writeInt(list.size)
        return list.iterator()
    }

    @JvmStatic
    fun j(prefix: String, marker: TypeConstructorMarker, str: String): StringBuilder {
        return StringBuilder(prefix)
            .append(marker)
            .append(str)
    }

    @JvmStatic
    fun o(): KotlinNothingValueException {
        FlowKt.noImpl()
        // The exception is built only after FlowKt.noImpl() returns, and it is returned rather
        // than thrown.
        return KotlinNothingValueException()
    }
}
