package sonar.systems.frameworks.BaseClass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the ad frameworks: the host activity hands each one itself and its lifecycle.
 */
public abstract class Framework {
    /**
     * Called first, before onCreate. AppActivity forwards each lifecycle method after its own
     * super call.
     */
    public abstract void SetActivity(Activity thisActivity);

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
