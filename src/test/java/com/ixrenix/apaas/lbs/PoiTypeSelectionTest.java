package com.ixrenix.apaas.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The address control's POI types: the enterprise's type list is read and the chosen types are checked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PoiTypeSelectionTest {
    @Test
    public void chosenTypesAreCheckedAndTheirKeysCollected() {
        LocationUtil.DiData = "[{\"text\":\"餐饮\",\"items\":[{\"key\":\"050000\",\"text\":\"中餐厅\"},{\"key\":\"050500\",\"text\":\"咖啡厅\"}]}]";
        LocationUtil.selectPoiType = "咖啡厅";
        PoiTypeBean bean = LocationUtil.getPoiTypeSelected(RuntimeEnvironment.getApplication());
        assertTrue(bean.getOptions().get(0).getItems().get(1).getChecked());
        assertEquals(false, bean.getOptions().get(0).getItems().get(0).getChecked());
        assertEquals("050500|", LocationUtil.selectPoiTypeCode);
    }
}
