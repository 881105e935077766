package launcher;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test is a new process: before its Application is created, the process-wide lifecycle
 * singleton, which the sandbox keeps from earlier tests, is set back to a new process's state
 * (no activity counted, no observer, not yet started).
 */
public final class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
        ReflectionHelpers.setField(owner, "mRegistry", new LifecycleRegistry(owner));
    }
}
