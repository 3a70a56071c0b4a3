/*
 * Inflates a title and text row that shows a report's recipients, translating the title and
 * showing recipientString unchanged.
 */
package ixrenix.quarora.workreports.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.utils.MultiLanguageKt;

import ixrenix.quarora.workreports.R;

public class WorkReportDetailRecipientView extends LinearLayout {

    private TextView tittle;
    private TextView recipientlist;
    public WorkReportDetailRecipientView(Context context,String tittle,String recipientString) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_workreport_detail_recipientlist,this,true);
        this.tittle = findViewById(R.id.recipient_tittle);
        this.recipientlist = findViewById(R.id.recipient_list);
        // Only the title goes through translation; the recipient string is displayed as passed in.
        this.tittle.setText(MultiLanguageKt.translate(tittle));
        this.recipientlist.setText(recipientString);
    }
}
