/*
 * Holds a section and row position in a form, where Integer.MAX_VALUE in a field means unknown.
 * Every constructor falls back to that marker on missing or unparsable input, isUnKnowIndexPath
 * tests for it, and convertToMap writes it out as 0.
 */
package com.ixrenix.apaas.engine.form.model;

import com.ixrenix.apaas.utils.SafeParser;

import java.util.HashMap;
import java.util.Map;

public class FormIndexPath {

    public Integer row;
    public Integer section;


    public FormIndexPath(Integer section, Integer row) {
        this.section = section;
        this.row = row;
    }

    public FormIndexPath() {
        this.section = Integer.MAX_VALUE;
        this.row = Integer.MAX_VALUE;
    }
    /**
     * One try covers both parses, so ("3", "x") leaves both fields at MAX_VALUE, not section 3.
     */
    public FormIndexPath(String section, String row) {
        try {
            this.section = Integer.parseInt(section);
            this.row = Integer.parseInt(row);
        } catch (Exception e) {
            this.section = Integer.MAX_VALUE;
            this.row = Integer.MAX_VALUE;
        }

    }


    /**
     * Each key is read on its own. String values are parsed with MAX_VALUE as the fallback, other
     * values must be Integers, and a missing key leaves only that field unknown.
     */
    public FormIndexPath(Map paramsDict) {
        if (paramsDict == null) {
            this.section = Integer.MAX_VALUE;
            this.row = Integer.MAX_VALUE;
            return;
        }
        if (paramsDict.containsKey("section")) {
            if (paramsDict.get("section") instanceof String) {
                this.section = SafeParser.safeToInt(((String) paramsDict.get("section")),Integer.MAX_VALUE);
            } else {
                this.section = ((Integer) paramsDict.get("section")).intValue();
            }

        } else {
            this.section = Integer.MAX_VALUE;
        }
        if (paramsDict.containsKey("row")) {
            if (paramsDict.get("row") instanceof String) {
                this.row = SafeParser.safeToInt(((String) paramsDict.get("row")),Integer.MAX_VALUE);
            } else {
                this.row = ((Integer) paramsDict.get("row")).intValue();
            }

        } else {
            this.row = Integer.MAX_VALUE;
        }
    }

    /**
     * The path counts as unknown only when both fields are unknown, so (MAX_VALUE, 0) counts as
     * known.
     */
    public boolean isUnKnowIndexPath() {
        return ((this.section == Integer.MAX_VALUE) && (this.row == Integer.MAX_VALUE));
    }

    /**
     * Unknown becomes 0, so a fully unknown path produces the same map as (0, 0).
     */
    public Map convertToMap() {
        Map map = new HashMap();

        if (section != Integer.MAX_VALUE) {
            map.put("section", section);
        } else {
            map.put("section", 0);
        }
        if (row != Integer.MAX_VALUE) {
            map.put("row", row);
        } else {
            map.put("row", 0);
        }
        return map;
    }

}
