// Stand-in for the kankan android-wheel OnWheelScrollListener, a library no registry here serves.
package kankan.wheel.widget;

public interface OnWheelScrollListener {

    void onScrollStarted(WheelView wheel);

    void onScrollFinished(WheelView wheel);
}
