// Stand-in for Tencent's com.tencent.lbssearch.object.param.SuggestionParam; not the SDK itself.
package com.tencent.lbssearch.object.param;

public class SuggestionParam {
    private String keyword, region;

    public SuggestionParam keyword(String k) { keyword = k; return this; }
    public SuggestionParam region(String r) { region = r; return this; }
    public String getKeyword() { return keyword; }
}
