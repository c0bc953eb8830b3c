/*
 * Stand-in for Flutter's FlutterEngine (no Flutter engine is served by a registry): it runs no
 * Dart code and draws nothing; it holds the DartExecutor whose messenger carries the channels.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
