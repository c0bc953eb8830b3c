/*
 * Bridges the TextToSpeech init callback to a coroutine by completing the held deferred with the
 * outcome.
 */
package org.readium.navigator.media.tts.android;

import android.speech.tts.TextToSpeech;

import kotlinx.coroutines.CompletableDeferred;

public final class a implements TextToSpeech.OnInitListener {
    public final CompletableDeferred<Boolean> a;

    public a(CompletableDeferred<Boolean> completableDeferred) {
        this.a = completableDeferred;
    }

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public final void onInit(int status) {
        // Status 0 is TextToSpeech.SUCCESS, and any other status gives false. Only the first
        // complete call has an effect.
        this.a.complete(Boolean.valueOf(status == 0));
    }
}
