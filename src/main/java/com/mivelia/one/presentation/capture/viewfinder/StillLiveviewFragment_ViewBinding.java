/*
 * Does the view lookup for StillLiveviewFragment: the constructor finds each required view in the
 * inflated layout by id, casts it to its field type and stores it in the fragment. Unbinding sets
 * those same fields back to null, which is why the fragment's event handlers test them for null.
 * The object keeps its target only until the first unbind.
 */
package com.mivelia.one.presentation.capture.viewfinder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivelia.one.R;
import com.mivelia.one.presentation.capture.viewfinderoverlay.AdvancedDisplayView;
import com.mivelia.one.presentation.capture.viewfinderoverlay.EvBiasDisplayView;
import com.mivelia.one.presentation.utils.GestureView;

public class StillLiveviewFragment_ViewBinding implements Unbinder
{
    private StillLiveviewFragment target;

    public StillLiveviewFragment_ViewBinding(StillLiveviewFragment target,
                                             View                  source)
    {
        this.target = target;

        // findRequiredView throws at once if the id is missing from the layout, naming the field
        // in the message.
        target.mAdvancedDisplayTip = Utils.findRequiredView(source, R.id.still_liveview_advanced_display_tip, "field 'mAdvancedDisplayTip'");
        target.mAdvancedDisplayView = Utils.findRequiredViewAsType(source, R.id.still_liveview_advanced_display, "field 'mAdvancedDisplayView'", AdvancedDisplayView.class);
        target.mEvBiasDisplayView = Utils.findRequiredViewAsType(source, R.id.still_liveview_ev_bias_display, "field 'mEvBiasDisplayView'", EvBiasDisplayView.class);
        target.mViewfinderGesture = Utils.findRequiredViewAsType(source, R.id.still_liveview_gesture, "field 'mViewfinderGesture'", GestureView.class);
        target.mRemainingTimeView = Utils.findRequiredViewAsType(source, R.id.still_liveview_remaining_time_label, "field 'mRemainingTimeView'", TextView.class);
        target.mTimelapseStripes = Utils.findRequiredView(source, R.id.still_liveview_timelapse_stripes, "field 'mTimelapseStripes'");
    }

    @Override
    public void unbind()
    {
        StillLiveviewFragment target = this.target;
        // A second unbind throws instead of silently clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the target first makes later calls fail the check above.
        this.target = null;

        target.mAdvancedDisplayTip = null;
        target.mAdvancedDisplayView = null;
        target.mEvBiasDisplayView = null;
        target.mViewfinderGesture = null;
        target.mRemainingTimeView = null;
        target.mTimelapseStripes = null;
    }
}
