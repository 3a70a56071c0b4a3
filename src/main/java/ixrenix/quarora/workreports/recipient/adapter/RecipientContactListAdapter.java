/*
 * Backs a list for picking recipients. It binds each node to a row with a letter section header,
 * an avatar, name, station and a shortened organization path. Every checkbox click flips the
 * node's select status, adds or removes the node in the selected list, and then passes that whole
 * list to the registered ISelectedUpdateListener. setContactlist fills the rows, setSelectedlist
 * seeds the selection, and getContactlist and getSelectedlist return the adapter's live lists.
 */
package ixrenix.quarora.workreports.recipient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.photolib.QuaroraPhotoModuleManager;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.interfaces.ISelectedUpdateListener;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

/**
 * 选择收件人列表适配器
 */
public class RecipientContactListAdapter extends BaseAdapter {

    /**
     * Display order matters. A row's header is hidden only when the row before it maps to the same
     * letter.
     */
    private List<Node<RecipientBean>> contactlist = null;
    /**
     * Shares node objects with contactlist. Clicks add and remove those exact nodes.
     */
    private List<Node<RecipientBean>> selectedlist;
    private Context mContext;
    /**
     * Taken once at construction. A null value makes every row use the default avatar.
     */
    private PhotoDownloader photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
    /**
     * A single reused instance whose fields are rewritten on each bind before loading.
     */
    private ImageUri imageUri = new ImageUri();
    private volatile Map<String, Boolean> aliyunQueue = new HashMap<>();
    private String token;
    private String tenantCode;
    /**
     * Called after every checkbox toggle with the full selected list. It must be set before any
     * row is clicked, since the handler calls it without a null check.
     */
    private ISelectedUpdateListener selectedUpdateListener;

    public RecipientContactListAdapter(Context context) {
        this.mContext = context;
        contactlist = new ArrayList<Node<RecipientBean>>();
        selectedlist = new ArrayList<Node<RecipientBean>>();
    }

    public void setSelectedUpdateListener(ISelectedUpdateListener listener) {
        this.selectedUpdateListener = listener;
    }

    /**
     * Replaces the rows with a copy of the given list. The caller must still trigger
     * notifyDataSetChanged for the view to refresh.
     */
    public void setContactlist(List<Node<RecipientBean>> list) {
        contactlist.clear();
        contactlist.addAll(list);
    }

    /**
     * Returns the internal list itself, so edits by the caller change what getView binds.
     */
    public List<Node<RecipientBean>> getContactlist() {
        return contactlist;
    }

    /**
     * Null is ignored and the previous selection is kept. Otherwise the selection becomes a copy
     * holding the same node objects.
     */
    public void setSelectedlist(List<Node<RecipientBean>> list) {
        if (null != list) {
            selectedlist.clear();
            selectedlist.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return contactlist.size();
    }

    @Override
    public Node<RecipientBean> getItem(int position) {
        return contactlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and so are not stable when the contact list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.recipient_contact_item, parent, false);

            holder = new ViewHolder();
            holder.contactsLayout = (LinearLayout) convertView.findViewById(R.id.contacts_layout);
            holder.isselected = (CheckBox) convertView.findViewById(R.id.selected);
            holder.contactName = (TextView) convertView.findViewById(R.id.contact_name);
            holder.contactOrgan = (TextView) convertView.findViewById(R.id.contact_organ);
            holder.contactAlpha = (TextView) convertView.findViewById(R.id.contact_alpha);
            holder.contactAvator = (ImageView) convertView.findViewById(R.id.contacts_avator);
            holder.station = (TextView) convertView.findViewById(R.id.contact_station);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Node recipientBean = contactlist.get(position);
        if (null != contactlist) {
            Node<RecipientBean> userMore = contactlist.get(position);
            String currentStr = getAlpha(userMore.getData().getFirstApha());
            String previewStr = (position - 1) >= 0 ? getAlpha(contactlist.get(position - 1).getData().getFirstApha()) : "";
            // Example: initials "Ann", "amy", "Ben" give "A", "A", "B", so headers appear on rows
            // 0 and 2. Row 0 compares with "", which never equals a getAlpha result, so it always
            // gets a header.
            if (previewStr.equals(currentStr)) {
                convertView.findViewById(R.id.contact_alpha).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.contact_alpha).setVisibility(View.VISIBLE);
                holder.contactAlpha.setText(currentStr);
            }

            // Only the first element of the avatar JSON array is used. An empty array, bad JSON,
            // empty text or no downloader all show the default drawable.
            if (photoDownloader == null || TextUtils.isEmpty(((RecipientBean) recipientBean.getData()).getAvator())) {
                holder.contactAvator.setImageResource(R.drawable.bar_avatar_w);
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(((RecipientBean) recipientBean.getData()).getAvator());
                    int len = jsonArray.length();
                    if (len > 0) {
                        JSONObject imgObj = jsonArray.getJSONObject(0);
                        imageUri.fileName = imgObj.optString("source");
                        imageUri.createtime = imgObj.optString("datetime");
                        downloadAvatar(mContext, imageUri, holder.contactAvator);
                    } else {
                        holder.contactAvator.setImageResource(R.drawable.bar_avatar_w);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    holder.contactAvator.setImageResource(R.drawable.bar_avatar_w);
                }
            }

            String name = ((RecipientBean) recipientBean.getData()).getName();
            String station = ((RecipientBean) recipientBean.getData()).getStation();

            // Cut to six characters plus "...", e.g. "Margaret" becomes "Margar...".
            if (name != null && name.length() > 6) {
                name = name.substring(0, 6) + "...";
            }
            if (station != null && station.length() > 6) {
                station = station.substring(0, 6) + "...";
            }
            holder.contactName.setText(name);
            holder.contactOrgan.setText(changeFullname(((RecipientBean) recipientBean.getData()).getFullName(), '/'));
            holder.station.setText(station);
            // The checkbox mirrors the bean's selectStatus flag, which the click handler keeps in
            // step with selectedlist.
            holder.isselected.setChecked(((RecipientBean) recipientBean.getData()).isSelectStatus());
            // The listener is re-attached on each bind so a recycled row acts on the node now at
            // this position.
            holder.isselected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((RecipientBean) recipientBean.getData()).isSelectStatus()) {
                        ((RecipientBean) recipientBean.getData()).setSelectStatus(false);
                        if (null != selectedlist) {
                            selectedlist.remove(recipientBean);
                        }
                    } else {
                        ((RecipientBean) recipientBean.getData()).setSelectStatus(true);
                        if (null == selectedlist) {
                            selectedlist = new ArrayList<Node<RecipientBean>>();
                            selectedlist.add(recipientBean);
                        } else {
                            selectedlist.add(recipientBean);
                        }
                    }
                    // Runs after the add or remove, so the listener always receives the updated
                    // list.
                    selectedUpdateListener.notifyContactSelect(selectedlist);
                }
            });
        }
        return convertView;
    }

    /**
     * Holds the child views found when a row is first inflated, reused when the row is recycled.
     */
    private class ViewHolder {
        TextView contactAlpha;
        ImageView contactAvator;
        TextView contactName;
        TextView contactOrgan;
        TextView station;
        LinearLayout contactsLayout;
        CheckBox isselected;

    }

    public void setUserInfo(String accessToken, String corp) {
        token = accessToken;
        tenantCode = corp;
    }

    private void downloadAvatar(Context context, ImageUri imgUri, ImageView avatar) {
        // Uses the default avatar drawable as the loader's extra drawable argument alongside the
        // image URI.
        ImageLoader.INSTANCE.setImageIntoView(imgUri, avatar, null, context.getDrawable(R.drawable.bar_avatar_w));
    }

    /**
     * Returns the uppercase first non-blank character if it is an ASCII letter, otherwise "#". For
     * example "  kai" gives "K", "9z" gives "#", and null gives "#".
     */
    public String getAlpha(String str) {
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }

    public int countStr(String str, char ch) {
        // Counts each match of ch, returning 0 for an empty string.
        int n = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == ch) {
                n++;
            }
        }
        return n;
    }

    /**
     * 字符串 string 中字符ch第 n-2 次出现之后的位置，未出现时返回字符串长度
     */
    public int targetPosition(String string, char ch, int n) {
        String a = string;
        int m = 0;
        int j = 0;
        // Stops at the (n-2)th separator. Because j counts that separator too, it ends one past
        // its index. For "A/B/C/D" with n=3, the '/' at index 1 gives 2.
        for (int i = 0; i < a.length(); i++) {
            j++;
            if (a.charAt(i) == ch) {
                m++;
                if (m == n - 2) {
                    break;
                }
            }
        }
        return j;
    }


    /*
    将 "公司/生产事业部/事业部主任/事业部主任" ==> "生产事业部>事业部主任>事业部主任"
     */
    public String changeFullname(String str, char ch) {
        int n = 0;  //  ch 在 str 中出现个数
        n = countStr(str, ch);
        // With three or more separators, the path is cut to its last three segments: "A/B/C/D/E"
        // has n=4, the second '/' is at index 3, and substring(4) gives "C/D/E".
        if (n >= 3) {
            str = str.substring(targetPosition(str, ch, n));
        }
        // Swaps every literal "/" for ">", independent of the ch argument.
        str = str.replaceAll("/", ">");
        return str;
    }


    public List<Node<RecipientBean>> getSelectedlist() {
        return selectedlist;
    }

}
