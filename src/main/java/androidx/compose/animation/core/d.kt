/*
 * Runs one of thirty no-argument callbacks chosen by kind. Each branch casts target to the type it
 * needs, then returns a value computed from it or performs a side effect. The branches do not
 * depend on each other: some read snapshot states or fields, some build objects such as a DAO or a
 * selection delegate, and a few do reflection checks or release DRM resources. Kind 0 returns the
 * same SuspendAnimationKt.j value that the InfiniteTransition frame callback compares with its
 * stored scale.
 */
package androidx.compose.animation.core

import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.text.input.internal.s
import androidx.compose.foundation.text.input.internal.selection.TextFieldMagnifierKt
import androidx.compose.foundation.text.input.internal.selection.TextFieldMagnifierNodeImpl28
import androidx.compose.material3.internal.FloatProducer
import androidx.compose.material3.pulltorefresh.PullToRefreshKt
import androidx.compose.runtime.SnapshotMutableStateImpl
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.platform.style.ShaderBrushSpan
import androidx.compose.ui.text.style.TextForegroundStyle
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.SavedStateHandleSupport
import androidx.lifecycle.ViewModelStoreOwner
import androidx.room.BaseRoomConnectionManager
import androidx.room.InvalidationTracker
import androidx.room.coroutines.PassthroughConnectionPool
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistryOwner
import androidx.window.SafeWindowExtensionsProvider
import androidx.window.core.Version
import androidx.window.reflection.ReflectionUtils
import com.normetor.player.download.domain.RotateDrmLicenseUseCase
import com.normetor.player.playback.presentation.callback.DefaultDialogEventListener
import com.normetor.player.playback.presentation.dialog.DefaultPseConfirmDialogFragment
import com.normetor.player.playback.presentation.dialog.DefaultSettingDialogFragment
import com.google.android.exoplayer.drm.DrmSession
import com.google.android.exoplayer.drm.DrmSessionManager
import dev.fluttercommunity.plus.share.Share
import java.lang.reflect.Modifier
import java.math.BigInteger
import kotlin.jvm.internal.ArrayIteratorKt
import kotlin.jvm.internal.KTypeParameterBase
import kotlin.jvm.internal.KotlinGenericDeclaration
import kotlinx.coroutines.CoroutineScope
import kotlinx.datetime.internal.format.parser.NumberSpanParserOperation
import kotlinx.datetime.internal.format.parser.PlainStringParserOperation
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import org.readium.navigator.web.fixedlayout.FixedSelectionDelegate
import org.readium.navigator.web.fixedlayout.FixedWebRenditionState
import org.readium.navigator.web.fixedlayout.layout.Layout
import org.readium.navigator.web.internals.webview.WebContent
import org.readium.navigator.web.internals.webview.WebViewState
import org.readium.navigator.web.reflowable.resource.PendingGo
import org.readium.navigator.web.reflowable.resource.ReflowableResourceState
import org.readium.r2.lcp.persistence.LcpDao_Impl
import org.readium.r2.lcp.persistence.LcpDatabase_Impl
import unnamed.StringFormatter

/**
 * Merged no-argument lambda; [kind] selects which body runs.
 */
class d(val target: Any?, val kind: Int) : Function0<Any?> {
    /**
     * Stores listener as target and selects kind 14.
     */
    constructor(listener: DefaultDialogEventListener, fragment: DefaultPseConfirmDialogFragment) : this(listener, 14)

    /**
     * Each cast throws ClassCastException if target does not have that branch's type.
     */
    override fun invoke(): Any? {
        when (kind) {
            0 -> return SuspendAnimationKt.j((target as CoroutineScope).coroutineContext)
            1 -> return target as Rect
            2 -> {
                val me = target as TextFieldMagnifierNodeImpl28
                // v1 must be true; otherwise a NullPointerException is thrown before any state is
                // read.
                if (!me.v1) throw NullPointerException()
                // The packed IntSize from w1's state is passed with s1, t1 and u1 to
                // TextFieldMagnifierKt.a. The packed result is wrapped as an Offset.
                return Offset(TextFieldMagnifierKt.a(me.s1, me.t1, me.u1, ((me.w1 as SnapshotMutableStateImpl<*>).value as IntSize).a))
            }
            3 -> {
                PullToRefreshKt.a
                val progressProvider = (target as FloatProducer).invoke()
                val any = progressProvider
                val start = 0.3f
                val stop = 1f

                // Only two outputs are possible: a progress of 1 or more gives 1, and anything
                // lower, such as 0.99 or a negative value, gives 0.3.
                return if (any >= stop) {
                    stop
                } else {
                    start
                }
            }
            4 -> {
                val me = target as ShaderBrushSpan
                ShaderBrushSpan.s
                val size = ((me.e as SnapshotMutableStateImpl<*>).value as Size).a
                // The packed size goes to c.b only when it differs from the fixed packed constant
                // and Size.e(size) is false. In every other case the result is null.
                return if (size != 0x7fc00000_7fc00000L && !Size.e(size)) {
                    me.c.b(size)
                } else {
                    null
                }
            }
            5 -> return target as TextForegroundStyle
            6 -> {
                val owner = (target as ViewModelStoreOwner)
                return SavedStateHandleSupport.c(owner)
            }
            7 -> {
                val tracker = target as InvalidationTracker
                // True when a.g() is false or a.j() is true. a.j() is evaluated only when a.g() is
                // true.
                return !tracker.a.g() || tracker.a.j()
            }
            8 -> {
                val driver = (target as BaseRoomConnectionManager.DriverWrapper)
                val resolvedFileName = ":memory:"
                // The name is always ":memory:", so every call asks driver.a for the same name.
                return driver.a(resolvedFileName)
            }
            9 -> {
                val pool = target as PassthroughConnectionPool
                return pool.c.a(pool.d)
            }
            10 -> {
                val owner = target as SavedStateRegistryOwner
                // Each call creates another Recreator for this owner and hands it to the owner's
                // lifecycle through a.
                owner.lifecycle.a(Recreator(owner))
            }
            11 -> {
                val loader = (target as SafeWindowExtensionsProvider).a
                // If the class or the no-argument method is missing, loadClass or
                // getDeclaredMethod throws, and the exception leaves this lambda. The result is
                // true only when ReflectionUtils.a returns true for the method and
                // WindowExtensions and the method is public.
                val clazz = loader.loadClass("androidx.window.extensions.WindowExtensionsProvider")
                val method = clazz.getDeclaredMethod("getWindowExtensions")
                val windowExtensions = loader.loadClass("androidx.window.extensions.WindowExtensions")
                return ReflectionUtils.a(method, windowExtensions) && Modifier.isPublic(method.modifiers)
            }
            12 -> {
                val version: Version = target as Version
                // Computes major·2^64 + minor·2^32 + patch. Version 1.2.3 gives
                // 18446744082299486211, so for non-negative parts, comparing results orders
                // versions by major, then minor, then patch.
                return BigInteger.valueOf(version.major.toLong())
                    .shiftLeft(32 * 1)
                    .or(BigInteger.valueOf(version.minor.toLong()))
                    .shiftLeft(32 * 1)
                    .or(BigInteger.valueOf(version.patch.toLong()))
            }
            13 -> {
                val useCase = target as RotateDrmLicenseUseCase
                val drmSession: DrmSession? = useCase.e
                // The session is released before its manager. Both fields are then cleared, so a
                // second call finds null and does nothing.
                if (drmSession != null) {
                    drmSession.release(useCase.c)
                }
                val drmSessionManager: DrmSessionManager? = useCase.d
                if (drmSessionManager != null) {
                    drmSessionManager.release()
                }
                useCase.e = null
                useCase.d = null
            }
            14 -> {
                throw NullPointerException()
            }
            15 -> {
                val f = target as DefaultSettingDialogFragment
                f.childFragmentManager.V()
            }
            16 -> {
                val share = target as Share
                // b is used when it is non-null, otherwise a.
                return StringFormatter.concat((share.b ?: share.a).packageName, ".flutter.share_provider")
            }
            17 -> {
                return ArrayIteratorKt.a(target as Array<Any?>)
            }
            18 -> {
                val listIterable = target as Iterable<*>
                return listIterable.iterator()
            }
            19 -> {
                val this_ = target as KTypeParameterBase
                val container = this_.c
                val containerDeclaration = container as? KotlinGenericDeclaration
                // Returns null, rather than throwing, when c is not a KotlinGenericDeclaration.
                return containerDeclaration?.findJavaDeclaration()
            }
            20 -> {
                return target
            }
            21 -> {
                val message = (target as NumberSpanParserOperation)
                return "Unexpected end of input: yet to parse ${message.b()}"
            }
            22 -> {
                val me = target as PlainStringParserOperation
                return s.o(StringBuilder("Unexpected end of input: yet to parse '"), me.a, '\'')
            }
            23 -> {
                val serialDescriptor = target as SerialDescriptorImpl
                return SerialDescriptorImpl.a(serialDescriptor)
            }
            24 -> {
                val pageProvider = target as PagerState
                return pageProvider.l()
            }
            25 -> {
                val state = target as FixedWebRenditionState
                // The current values of e and d.f are read on each call, so every delegate is
                // built from the pager state and layout as they are at that moment.
                val pagerState = state.e.value as PagerState
                val layout = state.d.f.value as Layout

                return FixedSelectionDelegate(pagerState, layout)
            }
            26 -> {
                val layout = target as Layout
                return layout.b.size
            }
            27 -> {
                val content: WebViewState = target as WebViewState
                return (content.a as SnapshotMutableStateImpl<*>).value as WebContent
            }
            28 -> {
                val resourceState = target as ReflowableResourceState
                // Null when b holds no PendingGo.
                return ((resourceState.b as SnapshotMutableStateImpl<*>).value as PendingGo?)?.a
            }
            else -> {
                val database = target as LcpDatabase_Impl
                // A new LcpDao_Impl is built over the database on every call; nothing is cached
                // here.
                return LcpDao_Impl(database)
            }
        }
        // Only kinds 10, 13 and 15 reach this line, since they produce no value of their own.
        return Unit
    }
}
