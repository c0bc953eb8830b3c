package org.readium.navigator.media;

public final class BuildConfig {
}
