package org.readium.adapter.exoplayer.audio;

public final class R {
}
