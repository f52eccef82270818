// Stand-in for the kankan android-wheel OnWheelScrollListener, a library no registry here serves.
package unnamed;

import kankan.wheel.widget.WheelView;

public interface WheelScrollListener {

    void onScrollStarted(WheelView wheel);

    void onScrollFinished(WheelView wheel);
}
