/*
 * Mutable holder that pairs a map pin's icon string with a FormViewModel and an attendance flag,
 * with no logic beyond its getters and setters.
 */
package com.ixrenix.quarora.track.bean;

import com.ixrenix.apaas.base.component.FormViewModel;

/**
 * Description：地图图钉模板Bean
 * <p>
 * PointTemplate
 */
public class PointTemplate {
    private String pointIcon;

    private FormViewModel formViewModel;
    private boolean isAttendance;

    public PointTemplate() {
    }

    /**
     * The two-argument constructor leaves isAttendance at its default of false, so an attendance
     * pin needs a separate setAttendance(true) call.
     */
    public PointTemplate(String pointIcon, FormViewModel formViewModel) {
        this.pointIcon = pointIcon;
        this.formViewModel = formViewModel;
    }

    public String getPointIcon() {
        return pointIcon;
    }

    public void setPointIcon(String pointIcon) {
        this.pointIcon = pointIcon;
    }

    public FormViewModel getFormViewModel() {
        return formViewModel;
    }

    public void setFormViewModel(FormViewModel formViewModel) {
        this.formViewModel = formViewModel;
    }


    public void setAttendance(boolean attendance) {
        isAttendance = attendance;
    }

    public boolean isAttendance() {
        return isAttendance;
    }
}
