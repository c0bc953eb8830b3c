/*
 * Each call reads one of four values through the held preferences editor, and the kind code fixed
 * at construction picks which one.
 */
package org.readium.adapter.exoplayer.audio;

import kotlin.jvm.functions.Function0;

public final class a implements Function0 {
    public final int c;
    public final ExoPlayerPreferencesEditor d;

    public a(ExoPlayerPreferencesEditor exoPlayerPreferencesEditor, int kind) {
        this.c = kind;
        this.d = exoPlayerPreferencesEditor;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Object value;
        // Kinds 0 to 2 each pick one path under the editor's b field, and any other kind,
        // including negatives, takes the default path. Nothing is cached, so every invoke reads
        // the fields afresh.
        switch (this.c) {
            case 0:
                value = this.d.b.a.a;
                break;
            case 1:
                value = this.d.b.b.a;
                break;
            case 2:
                value = this.d.b.a.b;
                break;
            default:
                value = this.d.b.b.b;
                break;
        }
        return value;
    }
}
