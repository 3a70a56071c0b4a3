/*
 * Holds the data for one statistics row of a table: a title, its rules both as a list and as a map
 * keyed by field, a row size, and two string maps of values. The list and the map are set
 * independently and never kept in step here, so a caller that fills only the list gets null from
 * every rule lookup. Maps are stored as given, with no defaults, so each getter can return null
 * until its setter has run.
 */
package com.ixrenix.apaas.widget.table.model;

import java.util.List;
import java.util.Map;

public class Statisticsrow {
    private String title;
    private List<Rules> rules;

    public int getRowSize() {
        return rowSize;
    }

    public void setRowSize(int rowSize) {
        this.rowSize = rowSize;
    }

    /**
     * Plain int that stays 0 until set.
     */
    private int rowSize;
    private Map<String, Rules> keyRulesMap;

    /**
     * 存储计算好的值
     */
    private Map<String, String> keyStaticsValueMap;

    /**
     * Index-to-value strings, kept beside the computed value map and, like it, null until a map is
     * set.
     */
    private Map<String,String> indexValueMap;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setRules(List<Rules> rules) {
        this.rules = rules;
    }

    public List<Rules> getRules() {
        return rules;
    }

    public Map<String, Rules> getKeyRulesMap() {
        return keyRulesMap;
    }

    public void setKeyRulesMap(Map<String, Rules> keyRulesMap) {
        this.keyRulesMap = keyRulesMap;
    }

    /**
     * 获取指定字段的规则
     */
    public Rules getKeyRules(String key){
        // Returns null both when no rule map has been set and when the key is absent, so callers
        // cannot tell these two cases apart.
        if(keyRulesMap != null){
            return keyRulesMap.get(key);
        }
        return null;
    }


    public Map<String,String> getKeyStaticsValueMap() {
        return keyStaticsValueMap;
    }

    public void setKeyStaticsValueMap(Map<String, String> keyStaticsValueMap) {
        this.keyStaticsValueMap = keyStaticsValueMap;
    }

    private String formatDouble(double value,int digits){
       try{
           if(digits<0) digits=0;
           //还原成字符串
           return String.format("%."+digits+"f", value);
       }catch (Exception e){
           e.printStackTrace();
       }
        return "";
    }

    public Map<String,String> getIndexValueMap() {
        return indexValueMap;
    }

    public void setIndexValueMap(Map<String,String> indexValueMap) {
        this.indexValueMap = indexValueMap;
    }
}
