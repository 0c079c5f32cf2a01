package kankan.wheel.widget;

/**
 * Stand-in for the kankan Android-wheel widget (kankan.wheel.widget), which no registry serves:
 * its change listener.
 */
public interface OnWheelChangedListener {

    /** The wheel's current item moved from oldValue to newValue. */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
