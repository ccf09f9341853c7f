package android.arch.lifecycle;

/**
 * Stand-in for the class of android.arch.lifecycle:common-java8 1.1.1, which no served registry
 * holds: an observer whose callbacks all default to doing nothing. The lifecycle runtime
 * dispatches to it through {@link FullLifecycleObserver}.
 */
public interface DefaultLifecycleObserver extends FullLifecycleObserver {

    @Override
    default void onCreate(LifecycleOwner owner) {
    }

    @Override
    default void onStart(LifecycleOwner owner) {
    }

    @Override
    default void onResume(LifecycleOwner owner) {
    }

    @Override
    default void onPause(LifecycleOwner owner) {
    }

    @Override
    default void onStop(LifecycleOwner owner) {
    }

    @Override
    default void onDestroy(LifecycleOwner owner) {
    }
}
