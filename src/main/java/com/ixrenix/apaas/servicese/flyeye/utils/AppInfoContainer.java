/*
 * Holds two lists of string-keyed maps, a general app list and a fake-app list, and pulls package
 * names out of the fake list.
 */
package com.ixrenix.apaas.servicese.flyeye.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppInfoContainer {

    private List<HashMap<String, String>> appLists ;
    private List<HashMap<String, String>> fakeList ;

    AppInfoContainer(List<HashMap<String, String>> appLists,List<HashMap<String, String>> fakeList){
        this.appLists = appLists;
        this.fakeList = fakeList;
    }

    public List<HashMap<String, String>> getAppLists() {
        return appLists;
    }

    public List<HashMap<String, String>> getFakeList() {
        return fakeList;
    }

    /**
     * Collects each fake entry's "packageName" value in list order; a null fakeList gives an empty
     * list, and an entry without that key adds null.
     */
    public List<String> getFakePackageList(){
        List<String> fakePackList = new ArrayList<>();
        if(fakeList != null){
            for (int i = 0; i < fakeList.size(); i++) {
                String packageName = fakeList.get(i).get("packageName");
                fakePackList.add(packageName);
            }
        }
       return fakePackList;
    }

}
