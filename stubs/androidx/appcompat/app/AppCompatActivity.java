package androidx.appcompat.app;

/**
 * Stand-in for androidx's AppCompatActivity, the type Cordova's CordovaInterface hands out: the
 * real one is an AAR that needs Android resource processing this build lacks.
 */
public class AppCompatActivity extends android.app.Activity {
}
