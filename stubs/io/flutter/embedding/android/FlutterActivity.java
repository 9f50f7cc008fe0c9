// Stand-in for Flutter's io.flutter.embedding.android.FlutterActivity: onCreate makes the engine
// (with a DartMessenger to the Dart side) and calls configureFlutterEngine, whose default
// registers the app's io.flutter.plugins.GeneratedPluginRegistrant, as Flutter's tooling makes it.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartMessenger;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this, new DartMessenger());
        configureFlutterEngine(flutterEngine);
        flutterEngine.attachToActivity(this);
    }

    @Override
    protected void onDestroy() {
        flutterEngine.detachFromActivity();
        super.onDestroy();
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class)
                    .invoke(null, flutterEngine);
        } catch (ClassNotFoundException e) {
            // an app without plugins has no registrant
        } catch (ReflectiveOperationException e) {
            // A registrant that is found but fails or can't be invoked throws here, unlike
            // Flutter, which only logs the error and goes on.
            throw new IllegalStateException("GeneratedPluginRegistrant failed", e);
        }
    }
}
