/*
 * Row view model for a table container. The constructor puts the container, and every view model
 * flattened out of it, into the Sheet style and adds them to the row. fetchValue2 adds a row index
 * and a checked count to the fetched business data. The row also holds a row style object and a
 * link to a following row to merge with, for the table widget to read.
 */
package com.ixrenix.apaas.vm.model;

import android.text.TextUtils;

import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.widget.table.model.XWTableRowStyle;

import java.util.List;
import java.util.Map;

public class TableRow extends ArrayContainerRowVM {

    private XWTableRowStyle tableRowStyle = new XWTableRowStyle();
    /**
     * Null until setNextMergeRow is called.
     */
    private TableRow nextMergeRow;

    public TableRow(FormViewModel containerVM) {
        super(containerVM);
        this.containerVM = containerVM;
        containerVM.setViewStyle(ViewStyle.Sheet);
        // 展开行容器内的控件，统一使用表格样式
        List<FormViewModel> viewModels = ViewModelFactory.Util.INSTANCE.flatViewModel(containerVM);
        for (FormViewModel vm : viewModels) {
            vm.setViewStyle(ViewStyle.Sheet);
        }
        // The flattened view models are appended after whatever the superclass constructor already
        // put in formViewModels.
        formViewModels.addAll(viewModels);
    }


    public XWTableRowStyle getTableRowStyle() {
        return tableRowStyle;
    }

    public void setNextMergeRow(TableRow nextRow) {
        nextMergeRow = nextRow;
    }

    public TableRow getNextMergeRow() {
        return nextMergeRow;
    }


    @Override
    public FetchedValue fetchValue2(List<GetterPropertyMixture> getterPropertyMixtures) {
        FetchedValue result = super.fetchValue2(getterPropertyMixtures);

        Map<String, Object> bizData = result.getBizData();
        // 增加序号和多选标识，table组件会用到
        if (getterPropertyMixtures != null && getterPropertyMixtures.size() > 0 && bizData != null) {
            for (GetterPropertyMixture mixture : getterPropertyMixtures) {
                if ("__autoindex".equals(mixture.getKeyName())) {
                    // The requested key has two leading underscores, but the view model is looked
                    // up by the name with one. If no view model by that name implements
                    // SimpleValueProtocol, bizData is not touched for this key.
                    FormViewModel autoindexModel = this.firstVMByName("_autoindex");
                    if (autoindexModel instanceof SimpleValueProtocol) {
                        String autoindexValue = ((SimpleValueProtocol) autoindexModel).fetchValue(mixture);
                        // A null or empty fetched index is stored as an empty string.
                        bizData.put(mixture.getKeyName(), TextUtils.isEmpty(autoindexValue) ? "" : autoindexValue);
                    }
                }

                if ("__checkednumber".equals(mixture.getKeyName())) {
                    FormViewModel autoindexModel = this.firstVMByName("_checkbutton");
                    if (autoindexModel instanceof SimpleValueProtocol) {
                        String autoindexValue = ((SimpleValueProtocol) autoindexModel).fetchValue(mixture);
                        // Unlike the index, a null or empty checked count is stored as the string
                        // "0".
                        bizData.put(mixture.getKeyName(), TextUtils.isEmpty(autoindexValue) ? "0" : autoindexValue);
                    }
                }
            }
        }
        return result;
    }
}
