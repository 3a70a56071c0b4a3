/*
 * Wraps an AttenceRecordListView with a search box. refresh keeps the full grouped list, resets
 * the search text and shows everything. A search filters the records by name and keeps only the
 * groups that still have a match.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.view.FormSearchView;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.form.model.entity.AttenceEntity;

import java.util.ArrayList;
import java.util.List;

public class AttenceRecordView extends LinearLayout{

    /**
     * The full, unfiltered groups from the last refresh; every search filters from this, so
     * clearing the query restores it.
     */
    private List<List<AttenceEntity.SignRecord>> data;
    private AttenceRecordListView recordListView;
    private FormSearchView formSearchView;

    public AttenceRecordView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.widget_content_list, this, true);
        recordListView = findViewById(R.id.record_list_view);
        formSearchView = findViewById(R.id.attence_record_search);
        formSearchView.setHint(MultiLanguageKt.translate(getResources().getString(R.string.attence_input_name)));
        formSearchView.setOnSearchListener(new FormSearchView.OnSearchListener() {
            @Override
            public void onSearch(String query) {
                // The query must not be null; an empty or whitespace-only query shows the full
                // list again.
                if(query.trim().equals("")){
                    recordListView.refresh(new FormViewData(data));
                    return;
                }

                String key = query.trim();
                List<List<AttenceEntity.SignRecord>> searchData = new ArrayList<>();

                // When data is null or empty, nothing is refreshed and the list keeps what it
                // showed.
                if(data != null && data.size() > 0) {
                    for(List<AttenceEntity.SignRecord> items : data) {
                        List<AttenceEntity.SignRecord> perData = new ArrayList<>();
                        for(AttenceEntity.SignRecord item : items) {
                            // Case-sensitive substring match on the trimmed key, skipping null
                            // records and names; for example, key "an" keeps any name containing
                            // "an".
                            if(item != null && item.getName() != null && item.getName().contains(key)) {
                                perData.add(item);
                            }
                        }
                        // Groups with no match are dropped entirely rather than shown empty.
                        if(!perData.isEmpty())
                            searchData.add(perData);
                    }

                    recordListView.refresh(new FormViewData<List<List<AttenceEntity.SignRecord>>>(searchData));
                }
            }
        });
    }

    public void refresh(FormViewData<List<List<AttenceEntity.SignRecord>>> data) {
        // The search box is reset before the new data is stored and shown unfiltered.
        formSearchView.refresh(new FormViewData<String>(new String("")));
        this.data = data.getValue();
        recordListView.refresh(data);
    }

    /**
     * Takes no argument and only hides the box; nothing here shows it again.
     */
    public void setSearchVisibility() {
        formSearchView.setVisibility(GONE);
    }
}
