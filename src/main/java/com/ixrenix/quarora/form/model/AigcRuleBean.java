/*
 * Carries AIGC scoring rules as public fields with no constructor logic, so whoever creates an
 * instance fills the fields directly.
 */
package com.ixrenix.quarora.form.model;

import java.util.List;

public class AigcRuleBean {

    /**
     * 是否配置了AIGC分
     */
    public int hasConfigAigc;
    /**
     *可以识别的模型类型
     */
    public List<String> extraModelList;
    /**
     *标准AIGC分
     */
    public String standardScore;
}
