package org.readium.adapter.exoplayer;

public final class R {
}
