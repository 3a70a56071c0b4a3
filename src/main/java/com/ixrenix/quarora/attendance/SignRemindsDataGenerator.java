/*
 * Reads sign-in reminder rows from the offline table kx_kq_signremind into beans, and reports
 * whether that table has any rows. Both methods first confirm the table exists and treat any
 * failure as no data.
 */
package com.ixrenix.quarora.attendance;

import com.ixrenix.apaas.engine.persistence.OfflineData;
import com.ixrenix.quarora.attendance.bean.SignRemindBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 考勤模块 – 签到模板数据拉取
 */
public class SignRemindsDataGenerator {
    /**
     * Returns null when the table is missing or the query fails, and an empty list when the table
     * has no rows.
     */
    public static List<SignRemindBean> getSignremindsData() {
        List<SignRemindBean> signRemindBeanList = new ArrayList<>();
        if (!checkOfflineTableIsExist()) {//表不存在
            return null;
        }

        List<Map<String, String>> remindList = null;
        String sql_signreminds = "select * from kx_kq_signremind";
        try {
            remindList = OfflineData.INSTANCE.execSelectSQL(sql_signreminds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == remindList) {
            return null;
        } else {
            // Row ids are assigned in order starting at 10, so the first row gets 10 and the third
            // gets 12.
            int i = 10;
            for (final Map<String, String> time : remindList) {
                SignRemindBean signRemindBean = new SignRemindBean();
                signRemindBean.setId(i);
                // The stored "id" column goes into recordId, separate from the sequential id
                // above.
                signRemindBean.setRecordId(time.get("id"));
                signRemindBean.setWorkplanid(time.get("workplanid"));
                signRemindBean.setWorkplanname(time.get("workplanname"));
                signRemindBean.setSigndatetime(time.get("signdatetime"));
                signRemindBean.setSigntime(time.get("signtime"));
                signRemindBean.setSignoffdatetime(time.get("signoffdatetime"));
                signRemindBean.setSignofftime(time.get("signofftime"));
                signRemindBeanList.add(signRemindBean);
                i++;
            }
        }
        return signRemindBeanList;
    }

    /**
     * 判断签到提醒表中是否存在数据
     */
    public static boolean isExistSignData() {
        try {
            if (!checkOfflineTableIsExist()) {//表是否存在
                return false;
            }
            String sql_signreminds = "select * from kx_kq_signremind ";
            List<Map<String, String>> list = OfflineData.INSTANCE.execSelectSQL(sql_signreminds);

            // True only when the query returns at least one row; any exception also yields false.
            if (null == list || list.size() <= 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Reports false when the existence check throws, so callers return early instead of querying.
     */
    private static boolean checkOfflineTableIsExist() {
        try {
            boolean isExist = OfflineData.INSTANCE.isTableExist("kx_kq_signremind");
            return isExist;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
