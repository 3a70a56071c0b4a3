/*
 * Wraps a form view in a full-width popup that sizes to its content and closes when the user lifts
 * a finger above the form area. The constructor inflates the layout and sets up the window and the
 * touch listener, and callers fill the popup through getFormDynamicView.
 */
package com.ixrenix.quarora.track.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;
import com.ixrenix.quarora.widget_master.R;

@Deprecated
public class TrackPopWindow extends PopupWindow {

    /**
     * Root of the inflated layout; the touch listener looks up the form area inside it on every
     * event.
     */
    private View mMenuView = null;

    private FormDynamicView formDynamicView;

    public TrackPopWindow(Context context){
        super(context);
        mMenuView = LayoutInflater.from(context).inflate(R.layout.layout_track_popwindow,null);
        setContentView(mMenuView);

        formDynamicView = mMenuView.findViewById(R.id.form_track_map_dynamicview);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setOutsideTouchable(false);
        this.setAnimationStyle(android.R.style.Animation_Dialog);
        this.update();

        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (mMenuView.findViewById(R.id.form_track_map_layout)==null){
                    return true;
                }
                // A touch counts as outside the form when its y, in root coordinates, is above the
                // form area's top edge; for example, with the top at 300, an ACTION_UP at y 120
                // dismisses the popup, while one at y 450 does not.
                int height = mMenuView.findViewById(R.id.form_track_map_layout).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                // Returning true consumes every event, including when the form area is missing, so
                // the root view's own touch handling never runs.
                return true;
            }
        });
    }

    public FormDynamicView getFormDynamicView(){
        return formDynamicView;
    }

}
