package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the kankan Android-wheel widget (kankan.wheel.widget), which no registry serves:
 * its text adapter, one TextView an item.
 */
public abstract class AbstractWheelTextAdapter {
    private final Context context;
    private int textSize = 24;

    public AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /** Text size in sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Kankan's adapter also sets a bold sans-serif typeface; this stub keeps the default.
     */
    protected void configureTextView(TextView view) {
        view.setTextColor(0xFF585858);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setLines(1);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
    }

    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        CharSequence text = getItemText(index);
        view.setText(text == null ? "" : text);
        configureTextView(view);
        return view;
    }

    /** A blank row of an item's height, shown above the first and below the last item. */
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        view.setText("");
        configureTextView(view);
        return view;
    }

    protected abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();
}
