package kankan.wheel.widget;

/**
 * Stand-in for the kankan Android-wheel widget (kankan.wheel.widget), which no registry serves,
 * under the names the callers use: this is its change listener (OnWheelChangedListener).
 */
public interface b {

    /** The wheel's current item moved from oldValue to newValue. */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
