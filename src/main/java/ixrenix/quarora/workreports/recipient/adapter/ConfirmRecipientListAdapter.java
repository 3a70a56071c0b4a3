/*
 * Binds recipient nodes to recycled list rows. Each row shows a letter section header, an avatar,
 * a name and station cut to six characters, and a shortened organization path. The row's checkbox
 * is hidden when the read-only flag passed to the constructor is true. Callers fill rows with
 * setContactlist and may seed selections with setSelectedlist. Each checkbox click flips the
 * node's select status and adds or removes that node in the selected list, which getSelectedlist
 * returns as the live list.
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
import com.ixrenix.apaas.utils.DisplayUtil;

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
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

public class ConfirmRecipientListAdapter extends BaseAdapter {

    /**
     * Rows in display order. getView compares each row with the row before it, so entries should
     * be grouped by initial letter for headers to appear once per group.
     */
    private List<Node<RecipientBean>> contactlist = null;
    /**
     * Holds the same node objects that appear in contactlist, so remove() in the click handler
     * finds a node by equality with the bound row's node.
     */
    private List<Node<RecipientBean>> selectedlist;
    private Context mContext;
    /**
     * Read once when the adapter is built. If it is null, every row shows the default avatar.
     */
    private PhotoDownloader photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
    /**
     * One instance reused for all rows. Its fileName and createtime are overwritten on each bind
     * just before the loader call.
     */
    private ImageUri imageUri = new ImageUri();
    private volatile Map<String, Boolean> aliyunQueue = new HashMap<>();
    private String token;
    private String tenantCode;
    /**
     * When true, the checkbox is hidden and the avatar gets a 15dp left margin instead of 1dp.
     */
    private boolean isOnleyRead;

    public ConfirmRecipientListAdapter(Context context, boolean isOnleyRead) {
        this.mContext = context;
        this.isOnleyRead = isOnleyRead;
        contactlist = new ArrayList<Node<RecipientBean>>();
        selectedlist = new ArrayList<Node<RecipientBean>>();
    }

    /**
     * Copies the given entries into the adapter's own list. Nothing here calls
     * notifyDataSetChanged, so the view shows the new rows only after that is called.
     */
    public void setContactlist(List<Node<RecipientBean>> list) {
        contactlist.clear();
        contactlist.addAll(list);
    }

    /**
     * A null argument leaves the current selection untouched. Otherwise the contents are replaced
     * with a copy of the list, though the node objects inside are shared.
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
        // The id is just the position, so ids change whenever setContactlist reorders the rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // View lookups happen once per inflated row. Recycled rows get their holder back from the
        // tag.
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
            // Example: initials "Bob", "brian", "Zed" map to "B", "B", "Z", so the header shows on
            // rows 0 and 2 and is hidden on row 1. Position 0 compares against "", which getAlpha
            // never returns, so the first row always has a header.
            String previewStr = (position - 1) >= 0 ? getAlpha(contactlist.get(position - 1).getData().getFirstApha()) : "";
            if (previewStr.equals(currentStr)) {
                convertView.findViewById(R.id.contact_alpha).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.contact_alpha).setVisibility(View.VISIBLE);
                holder.contactAlpha.setText(currentStr);
            }

            // The avatar field is expected to hold JSON array text. Only its first element is
            // used.
            if (photoDownloader == null || TextUtils.isEmpty(((RecipientBean) recipientBean.getData()).getAvator())) {
                holder.contactAvator.setImageResource(R.drawable.bar_avatar_w);
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(((RecipientBean) recipientBean.getData()).getAvator());
                    int len = jsonArray.length();
                    if (len > 0) {
                        JSONObject imgObj = jsonArray.getJSONObject(0);
                        // optString yields an empty string when "source" or "datetime" is missing.
                        imageUri.fileName = imgObj.optString("source");
                        imageUri.createtime = imgObj.optString("datetime");
                        downloadAvatar(mContext, imageUri, holder.contactAvator);
                    } else {
                        holder.contactAvator.setImageResource(R.drawable.bar_avatar_w);
                    }

                } catch (JSONException e) {
                    // Text that is not a JSON array falls back to the default drawable instead of
                    // leaving a recycled row's old image.
                    e.printStackTrace();
                    holder.contactAvator.setImageResource(R.drawable.bar_avatar_w);
                }
            }

            String name = ((RecipientBean) recipientBean.getData()).getName();
            String station = ((RecipientBean) recipientBean.getData()).getStation();

            // Example: "Jonathan" (8 characters) becomes "Jonath...". Six characters or fewer are
            // left as they are.
            if (name != null && name.length() > 6) {
                name = name.substring(0, 6) + "...";
            }
            if (station != null && station.length() > 6) {
                station = station.substring(0, 6) + "...";
            }
            // Both branches set the margin and the checkbox visibility explicitly, because a
            // recycled row may carry either layout.
            if (isOnleyRead) {
                holder.isselected.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contactAvator.getLayoutParams();
                params.leftMargin = DisplayUtil.dp2px(15.0F);
                holder.contactAvator.setLayoutParams(params);
            } else {
                holder.isselected.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contactAvator.getLayoutParams();
                params.leftMargin = DisplayUtil.dp2px(1.0F);
                holder.contactAvator.setLayoutParams(params);
            }
            holder.contactName.setText(name);
            holder.contactOrgan.setText(changeFullname(((RecipientBean) recipientBean.getData()).getFullName(), '/'));
            holder.station.setText(station);
            // The checked state comes from the bean's selectStatus, not from membership in
            // selectedlist. The click handler therefore updates both together.
            holder.isselected.setChecked(((RecipientBean) recipientBean.getData()).isSelectStatus());
            // A new listener is set on every bind so that a recycled checkbox acts on the node now
            // bound at this position rather than an earlier one.
            holder.isselected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles based on the bean flag. A node is removed when it was selected and
                    // appended when it was not.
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
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the row's child views so that getView avoids repeated findViewById calls on recycled
     * rows.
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
        // Hands the loader the same default avatar drawable that getView uses when there is no
        // image.
        ImageLoader.INSTANCE.setImageIntoView(imgUri, avatar, null, context.getDrawable(R.drawable.bar_avatar_w));
    }

    /**
     * Maps a string to the uppercase of its first non-blank character when that is an ASCII letter
     * A–Z, otherwise "#". Examples: " zoe" gives "Z", "3M" gives "#", null or blank gives "#".
     */
    public String getAlpha(String str) {
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        // The pattern is compiled on every call and is only ever matched against a single
        // character.
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }

    public int countStr(String str, char ch) {
        // Counts every occurrence of ch. An empty string gives 0.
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
        // j counts characters scanned, including the matching separator, so on break it is the
        // index just past it. For "A/B/C/D" with n=3, the first '/' at index 1 gives j=2.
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
        // Keeps only the last three segments. For "Org/Plant/Dept/Team/Role", n=4 and the second
        // '/' sits at index 9, so substring(10) gives "Dept/Team/Role". Paths with fewer than
        // three separators are kept whole: "A/B/C" becomes "A>B>C".
        if (n >= 3) {
            str = str.substring(targetPosition(str, ch, n));
        }
        // Replaces the literal "/" whatever ch was passed. Since '/' has no special meaning in a
        // regex, this is a plain text swap.
        str = str.replaceAll("/", ">");
        return str;
    }


    /**
     * Returns the adapter's own list rather than a copy, so changes made by the caller affect
     * later clicks.
     */
    public List<Node<RecipientBean>> getSelectedlist() {
        return selectedlist;
    }

}
