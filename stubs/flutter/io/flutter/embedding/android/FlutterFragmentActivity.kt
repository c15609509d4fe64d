// Stand-in for Flutter's host activity (Flutter's embedding is served by no registry here).
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterFragmentActivity : Activity() {

    lateinit var flutterEngine: FlutterEngine

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Engine made here, running no Dart; Flutter's activity gets it from a FlutterFragment.
        flutterEngine = FlutterEngine()
        configureFlutterEngine(flutterEngine)
    }

    override fun onDestroy() {
        cleanUpFlutterEngine(flutterEngine)
        super.onDestroy()
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    open fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {}
}
