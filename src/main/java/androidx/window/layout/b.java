/*
 * Consumer of WindowLayoutInfo whose mode picks the target: mode 0 offers each value to a
 * ProducerScope through its trySend variant, which does not suspend, and any other mode hands it
 * to a FlutterView's display-feature setter.
 */
package androidx.window.layout;

import androidx.core.util.Consumer;

import io.flutter.embedding.android.FlutterView;

import kotlinx.coroutines.channels.ProducerScope;

public final class b implements Consumer {
    public final int c;
    public final Object d;

    public b(Object target, int mode) {
        this.c = mode;
        this.d = target;
    }

    @Override // androidx.core.util.Consumer
    public final void accept(Object obj) {
        switch (this.c) {
            case 0:
                ((ProducerScope) this.d).trySend_JP2dKIU((WindowLayoutInfo) obj);
                return;
            default:
                ((FlutterView) this.d).setWindowInfoListenerDisplayFeatures((WindowLayoutInfo) obj);
                return;
        }
    }
}
