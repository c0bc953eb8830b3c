/*
 * Each call returns one of eight values reached through the held TTS preferences editor, and the
 * kind code set at construction picks the path. Every invoke reads the fields afresh, so nothing
 * is cached.
 */
package org.readium.navigator.media.tts.android;

import kotlin.jvm.functions.Function0;

public final class c implements Function0 {
    public final int c;
    public final AndroidTtsPreferencesEditor d;

    public c(AndroidTtsPreferencesEditor androidTtsPreferencesEditor, int kind) {
        this.c = kind;
        this.d = androidTtsPreferencesEditor;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Object value;
        // Kinds 0, 2 and 4 read under the editor's b.a branch, and kinds 1, 3 and 5 read under
        // b.b. Kind 6 reads b.b.a, and any other kind, including negatives, falls to b.a.b.
        switch (this.c) {
            case 0:
                value = this.d.b.a.a;
                break;
            case 1:
                value = this.d.b.b.c_2;
                break;
            case 2:
                value = this.d.b.a.c;
                break;
            case 3:
                value = this.d.b.b.d;
                break;
            case 4:
                value = this.d.b.a.d;
                break;
            case 5:
                value = this.d.b.b.e;
                break;
            case 6:
                value = this.d.b.b.a;
                break;
            default:
                value = this.d.b.a.b;
                break;
        }
        return value;
    }
}
