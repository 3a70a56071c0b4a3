/*
 * Binds work-circle moment rows in a RecyclerView, pulling each row's WorkMomentsListBean and the
 * row count from a WorkMomentsListCallBack and sending user actions back through that same
 * callback as a position, plus a JSON string for comment actions. Each row holds two layouts, and
 * the constructor's identifier picks one for every row: the full moment with like, collect,
 * comment, delete and a nested comment list, or a compact view of one comment together with its
 * moment. Permission strings given to the constructor are checked against the signed-in account's
 * function codes by checkFunctionCode, which returns true when access is missing. Images go
 * through loadPhoto, which tags each ImageView with its URL so that late downloads for recycled
 * views are dropped. The callback must be set before rows can appear; until then the adapter
 * reports zero items.
 */
package com.ixrenix.quarora.form.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.storageservice.ImageURI;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.apaas.widget.service.ImageMerchant;
import com.ixrenix.apaas.widget.view.image.RoundedCornersTransform;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.form.model.entity.WorkMomentsCommentBean;
import com.ixrenix.quarora.form.model.entity.WorkMomentsListBean;
import com.ixrenix.quarora.form.view.WorkMomentsImageGridView;
import com.ixrenix.quarora.util.WorkMomentsTimeUtil;
import com.ixrenix.quarora.widget.WorkMomentsCommentDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkMomentsListAdapter extends RecyclerView.Adapter<WorkMomentsListAdapter.WorkMomentsListHolder> {

    private LayoutInflater layoutInflater;
    private WorkMomentsListCallBack callBack;
    private Context context;
    /**
     * Cached pixel width for the like-users text; -1 means not yet computed, and getLikeWidth
     * stores a value only once the icon has a laid-out width.
     */
    private int mLikeWidth = -1;
    /**
     * Compared with "8" in onBindViewHolder to pick the call-me section for every row; any other
     * value, including the empty default, selects the normal section.
     */
    private String identifier = "";
    /**
     * The three codes are passed to checkFunctionCode, where an empty code counts as no
     * permission.
     */
    private String deletFunctionCode = "";
    private String commentFunctionCode = "";
    private String deleterecordcode = "";

    /**
     * The inflater is created once and reused for every row. The context is cast to Activity when
     * a comment delete dialog opens, so it must be an Activity for those paths.
     */
    public WorkMomentsListAdapter(Context context, String identifier, String deletFunctionCode, String commentFunctionCode, String deleterecordcode) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.identifier = identifier;//是否是@我的进来的 8 表示是
        this.deletFunctionCode = deletFunctionCode;//列表删除权限，没有不能删除
        this.commentFunctionCode = commentFunctionCode;//评论功能区限控制
        this.deleterecordcode = deleterecordcode;//删除日志记录权限控制
    }

    /**
     * Nothing here notifies the RecyclerView, so a list that was already laid out with zero items
     * stays empty until the adapter is notified.
     */
    public void setCallBack(WorkMomentsListCallBack callBack) {
        this.callBack = callBack;
    }

    public WorkMomentsListCallBack getCallBack() {
        return this.callBack;
    }

    @NonNull
    @Override
    public WorkMomentsListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row inflates the same layout, which contains both the normal and the call-me
        // sections; viewType is not used.
        return new WorkMomentsListHolder(layoutInflater.inflate(R.layout.widget_work_moments_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final WorkMomentsListHolder holder, final int position) {
        // Without a callback or a bean there is nothing to bind, so the recycled row is not
        // rebound.
        if (callBack == null) {
            return;
        }

        WorkMomentsListBean dataBean = callBack.getDataBean(position);
        if (dataBean == null) {
            return;
        }

        // Both sections are toggled on every bind because holders are recycled; identifier "8"
        // shows only the call-me section.
        holder.normalLayout.setVisibility(identifier.equals("8") ? View.GONE : View.VISIBLE);
        holder.callmeLayout.setVisibility(identifier.equals("8") ? View.VISIBLE : View.GONE);

        // Branching on the visibility just set keeps the two binding paths exclusive.
        if (holder.normalLayout.getVisibility() == View.VISIBLE) {

            holder.txtUserName.setText(dataBean.getUserName());
            holder.txtContent.setText(dataBean.getWordContent());
            holder.txtPublicDate.setText(dataBean.publishDateFormatString());

            holder.txtTag.setText(dataBean.getDimensionName());
            setTextBg(holder.txtTag, dataBean.getDimensionName());

            // The grid adapter reads dataBean when the grid asks for it, and the index check skips
            // any index past the end of the photo list.
            holder.imgGridView.setVisibility(dataBean.getPhotos().size() > 0 ? View.VISIBLE : View.GONE);
            holder.imgGridView.setAdapter(new WorkMomentsImageGridView.WorkMomentsImageGridViewAdapter() {
                @Override
                public int getTotalCount() {
                    return dataBean.getPhotos().size();
                }

                @Override
                public void fetchImage(int index, ImageView imageView) {
                    if (index < dataBean.getPhotos().size()) {
                        loadPhoto(dataBean.getPhotos().get(index).getImageUri(), imageView, 0);
                    }
                }
            });
            // The listener passes the adapter position captured at bind time together with the
            // tapped photo index.
            holder.imgGridView.setImageClickListener(new WorkMomentsImageGridView.OnImageClickListener() {
                @Override
                public void onImageClick(int index, View imageView) {
                    callBack.onClickedImage(position, index);
                }
            });

            // A null or empty address hides the whole address container.
            holder.addressContainer.setVisibility(TextUtils.isEmpty(dataBean.getRealAddress()) ? View.GONE : View.VISIBLE);
            holder.txtAddress.setText(dataBean.getRealAddress());

            // The bean decides delete visibility first; the record-delete code can then only hide
            // the button, and only when that code is non-empty and the account lacks it. Example:
            // canDelete true and a code missing from the account's codes gives a hidden button;
            // canDelete true and an empty code leaves it visible.
            holder.btnDelete.setVisibility(dataBean.canDelete() ? View.VISIBLE : View.GONE);
            if (checkFunctionCode(deleterecordcode) && !TextUtils.isEmpty(deleterecordcode)) {
                holder.btnDelete.setVisibility(View.GONE);
            }
            holder.likeUsersContainer.setVisibility(dataBean.getLikeUsers().size() > 0 ? View.VISIBLE : View.GONE);
            // Expanded rows show every liker; otherwise the bean shortens the list to fit the
            // width from getLikeWidth, measured with the TextView's own Paint so the cut follows
            // the rendered font.
            String likeUsersString = dataBean.getIsExpand() ? dataBean.getLikeUsersDisplayString() : dataBean.getLikeUsersUnexpandString(holder.txtLikeUsers.getPaint(), getLikeWidth(holder));
            holder.txtLikeUsers.setText(likeUsersString);
            // 评论、点赞、收藏
            holder.btnCommentCounts.setText(WorkMomentsTimeUtil.parseCounts(dataBean.getWorkMomentsCommentBeanList().size()));
            // Each flag is true only for the exact string "1"; null, empty or any other value
            // reads as false.
            boolean isLike = (!TextUtils.isEmpty(dataBean.getIsLike()) && dataBean.getIsLike().equals("1")) ? true : false;
            boolean isCollect = (!TextUtils.isEmpty(dataBean.getIsCollect()) && dataBean.getIsCollect().equals("1")) ? true : false;
            boolean isOwnComment = (!TextUtils.isEmpty(dataBean.getIsowncomment()) && dataBean.getIsowncomment().equals("1")) ? true : false;
            // Both the selected state and the bitmap are set, since a plain Bitmap does not change
            // with the view's selected state.
            holder.btnLike.setSelected(isLike);
            holder.btnLike.setImageBitmap(isLike ? holder.likeIconSelected : holder.likeIcon);

            holder.btnCollect.setSelected(isCollect);
            holder.btnCollect.setImageBitmap(isCollect ? holder.collectIconSelected : holder.collectIcon);

            holder.btnComment.setSelected(isOwnComment);
            holder.btnComment.setImageBitmap(isOwnComment ? holder.commentIconSelected : holder.commentIcon);

            holder.btnDelete.setOnClickListener(new OnSafeClickListener() {

                @Override
                public void onSafeClick(View v) {
                    callBack.onClickedDeleteButton(position);
                }
            });
            // isLike and isCollect hold the values from bind time, so the callback receives the
            // state the row showed when it was bound.
            holder.btnLike.setOnClickListener(new OnSafeClickListener() {

                @Override
                public void onSafeClick(View v) {
                    callBack.onClickedLikeButton(position, isLike);
                }
            });
            holder.btnComment.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // A fresh dialog is built on each tap and is handed this row's comment
                    // RecyclerView.
                    WorkMomentsCommentDialog workMomentsCommentDialog = new WorkMomentsCommentDialog(context, holder.commentView);
                    workMomentsCommentDialog.setCommentInputClick(new WorkMomentsCommentDialog.CommentInputListenerClick() {
                        @Override
                        public void sendComment(String commentInput, List<String> mantionList) {
                            // The JSON carries the moment's contentid and dimensionid plus the
                            // typed text and the mentioned ids joined by commas.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("contentid", dataBean.getContentId());
                                jsonObject.put("dimensionid", dataBean.getDimensionId());
                                jsonObject.put("commentcontent", commentInput);
                                // Joins mentions without a trailing comma: ["a","b","c"] becomes
                                // "a,b,c", a single entry stays as it is, and an empty list gives
                                // an empty string.
                                String atmblist = "";
                                if (mantionList.size() > 0) {
                                    for (int i = 0; i < mantionList.size(); i++) {
                                        if (i == mantionList.size() - 1) {
                                            atmblist += mantionList.get(i);
                                        } else {
                                            atmblist += mantionList.get(i) + ",";

                                        }
                                    }
                                }
                                jsonObject.put("atmblist", atmblist);
                                if (callBack != null) {
                                    // The second argument is always true on this path.
                                    callBack.onClickedCommentButton(position, true, jsonObject.toString());
                                }
                            } catch (JSONException e) {
                                // A JSONException from put is rethrown unchecked, so it propagates
                                // out of the dialog callback.
                                throw new RuntimeException(e);
                            }

                        }
                    });
                    workMomentsCommentDialog.show();
                }
            });
            holder.btnCollect.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    callBack.onClickedCollectButton(position, isCollect);
                }
            });
            holder.txtLikeUsers.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    callBack.onClickedLikeUsers(position);
                }
            });

            // A null header icon uses the bundled avatar drawable; otherwise the avatar is
            // downloaded with 4 dp rounded corners.
            if (dataBean.getAuthorInfo().getHeaderIcon() == null) {
                holder.imgAvatar.setImageDrawable(context.getDrawable(R.drawable.workmoments_avatar));
            } else {
                loadPhoto(dataBean.getAuthorInfo().getHeaderIcon().getImageUri(), holder.imgAvatar, 4);
            }

            // 评论
            if ((dataBean.getWorkMomentsCommentBeanList().size() > 0) && !checkFunctionCode(commentFunctionCode)) {
                // Reached only when the moment has comments and
                // checkFunctionCode(commentFunctionCode) is false, that is, the code is non-empty
                // and the account holds it. A new LinearLayoutManager and adapter are attached on
                // every bind.
                holder.commentView.setVisibility(View.VISIBLE);
                holder.commentView.setLayoutManager(new LinearLayoutManager(context));
                WorkMomentsCommentAdapter commentAdapter = new WorkMomentsCommentAdapter(
                        R.layout.widget_work_moments_comment_item, dataBean.getWorkMomentsCommentBeanList()
                );
                // Two delete paths: a tap deletes only the user's own comment, while a long press
                // also allows other people's comments when the account holds deletFunctionCode.
                commentAdapter.setOnDeleteCommentClick(new WorkMomentsCommentAdapter.OnDeleteCommentClick() {
                    @Override
                    public void onClickDeleteListener(WorkMomentsCommentBean comment) {
                        if (callBack != null) {
                            // 只能删除自己的评论
                            if (!comment.getCommentmbid().equals(UserInfo.Companion.getAccountInfo().getMbCode())) {
                                return;
                            }
                            // Deletion waits for the positive button of the confirm dialog; the
                            // JSON sent carries commentid, contentid and dimensionid, and the
                            // listener returns null as its result.
                            TipDialog.Companion.showAsk((Activity) context, "是否删除该条评论？", buttonType -> {
                                if (buttonType == TipDialog.ButtonType.POSITIVE) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("commentid", comment.getId());
                                        jsonObject.put("contentid", dataBean.getContentId());
                                        jsonObject.put("dimensionid", dataBean.getDimensionId());
                                        callBack.onClickedDeleteCommentButton(position, jsonObject.toString());
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                                return null;
                            });

                        }
                    }

                    @Override
                    public void onLongClickDeleteListener(WorkMomentsCommentBean comment) {
                        // 判断是否含有删除评论的权限
                        // 1.判断是否是自己的评论和是否含有删除权限
                        if (!comment.getCommentmbid().equals(UserInfo.Companion.getAccountInfo().getMbCode()) && checkFunctionCode(deletFunctionCode)) {
                            return;
                        }

                        // Same confirm-then-send flow as the tap path, producing the same
                        // three-key JSON.
                        TipDialog.Companion.showAsk((Activity) context, "是否删除该条评论？", buttonType -> {
                            //弹框点击回调
                            if (buttonType == TipDialog.ButtonType.POSITIVE) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("commentid", comment.getId());
                                    jsonObject.put("contentid", dataBean.getContentId());
                                    jsonObject.put("dimensionid", dataBean.getDimensionId());
                                    callBack.onClickedDeleteCommentButton(position, jsonObject.toString());
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                            return null;
                        });
                    }
                });
                holder.commentView.setAdapter(commentAdapter);
            } else {
                // Hidden when there are no comments or no comment permission, so a recycled row
                // does not keep its earlier list visible.
                holder.commentView.setVisibility(View.GONE);
            }
            // The same permission check hides the comment button and its count; with an empty
            // commentFunctionCode both are hidden.
            if (checkFunctionCode(commentFunctionCode)) {
                holder.btnComment.setVisibility(View.GONE);
                holder.btnCommentCounts.setVisibility(View.GONE);
            } else {
                holder.btnComment.setVisibility(View.VISIBLE);
                holder.btnCommentCounts.setVisibility(View.VISIBLE);
            }
        } else if (holder.callmeLayout.getVisibility() == View.VISIBLE) {
            // The call-me section shows only the first comment in the list; with an empty list
            // nothing in this section is rebound.
            if (dataBean.getWorkMomentsCommentBeanList().size() > 0) {
                WorkMomentsCommentBean comment = dataBean.getWorkMomentsCommentBeanList().get(0);
                // 该评论的信息
                if (dataBean.getAuthorInfo().getHeaderIcon() == null) {
                    // The avatar here is the moment author's header icon, loaded with 8 dp
                    // corners, not an icon taken from the comment.
                    holder.imgAvatarCallMe.setImageDrawable(context.getDrawable(R.drawable.workmoments_avatar));
                } else {
                    loadPhoto(dataBean.getAuthorInfo().getHeaderIcon().getImageUri(), holder.imgAvatarCallMe, 8);
                }
                // Built as name(position/org) from three comment fields; a null field appears as
                // the text "null" because of string concatenation.
                holder.txtUserNameCallMe.setText(comment.getCommentmbname() + "(" + comment.getCommentmbposition() + "/" + comment.getCommentorgname() + ")");
                holder.commentTimeCallMe.setText(WorkMomentsTimeUtil.commentTime(context, comment.getCreatetime()));
                holder.txtContentCallMe.setText(comment.getCommentcontent());
                // 该评论的工作圈内容
                holder.txtPublicDateCallMe.setText(dataBean.publishDateFormatString());
                holder.txtTagCallMe.setText(dataBean.getDimensionName());
                setTextBg(holder.txtTagCallMe, dataBean.getDimensionName());
                holder.txtMomentsContentCallMe.setText(dataBean.getWordContent());
                // Same lazy photo grid as in the normal section, bound to the call-me grid view.
                holder.imgGridViewCallMe.setVisibility(dataBean.getPhotos().size() > 0 ? View.VISIBLE : View.GONE);
                holder.imgGridViewCallMe.setAdapter(new WorkMomentsImageGridView.WorkMomentsImageGridViewAdapter() {
                    @Override
                    public int getTotalCount() {
                        return dataBean.getPhotos().size();
                    }

                    @Override
                    public void fetchImage(int index, ImageView imageView) {
                        if (index < dataBean.getPhotos().size()) {
                            loadPhoto(dataBean.getPhotos().get(index).getImageUri(), imageView, 0);
                        }
                    }
                });
                holder.imgGridViewCallMe.setImageClickListener(new WorkMomentsImageGridView.OnImageClickListener() {
                    @Override
                    public void onImageClick(int index, View imageView) {
                        // 开启预览
                        callBack.onClickedImage(position, index);
                    }
                });
                // Tapping the moment block passes the moment's content id to
                // onClickedOpenCommentDetail.
                holder.momentContentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callBack.onClickedOpenCommentDetail(dataBean.getContentId());
                    }
                });
            }
        }
    }

    /**
     * Caches every view of both sections plus per-holder icon bitmaps, so binding only sets text,
     * visibility, images and listeners. As an inner class it uses the adapter's context.
     */
    class WorkMomentsListHolder extends RecyclerView.ViewHolder {

        ImageView imgAvatar;
        TextView txtUserName;
        TextView txtPublicDate;
        TextView txtTag;
        TextView txtContent;
        WorkMomentsImageGridView imgGridView;

        LinearLayout addressContainer;
        TextView txtAddress;

        TextView btnDelete;
        ImageButton btnLike;
        Bitmap likeIcon;
        Bitmap likeIconSelected;
        ImageButton btnCollect;
        Bitmap collectIcon;
        Bitmap collectIconSelected;

        LinearLayout likeUsersContainer;
        TextView txtLikeUsers;
        ImageView imgLikeUsers;

        RecyclerView commentView;

        ImageButton btnComment;
        Bitmap commentIcon;
        Bitmap commentIconSelected;
        TextView btnCommentCounts;

        LinearLayout normalLayout;
        LinearLayout callmeLayout;
        ImageView imgAvatarCallMe;
        TextView txtUserNameCallMe;
        TextView txtContentCallMe;
        TextView txtPublicDateCallMe;
        TextView txtTagCallMe;
        TextView txtMomentsContentCallMe;
        WorkMomentsImageGridView imgGridViewCallMe;
        TextView commentTimeCallMe;
        RelativeLayout momentContentLayout;


        WorkMomentsListHolder(@NonNull View itemView) {
            super(itemView);
            imgAvatar = itemView.findViewById(R.id.work_moments_item_user_avatar);
            txtUserName = itemView.findViewById(R.id.work_moments_item_user_name);
            txtPublicDate = itemView.findViewById(R.id.work_moments_item_public_date);
            txtTag = itemView.findViewById(R.id.work_moments_item_tag);
            txtContent = itemView.findViewById(R.id.work_moments_item_content);
            imgGridView = itemView.findViewById(R.id.work_moments_item_grid_image);
            imgAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);

            addressContainer = itemView.findViewById(R.id.work_moments_item_address_container);
            txtAddress = itemView.findViewById(R.id.work_moments_item_address);

            btnDelete = itemView.findViewById(R.id.work_moments_item_delete_button);
            btnLike = itemView.findViewById(R.id.work_moments_item_like_button);
            // Icons are fetched from IconDataManager by name at size 18, in the text3 color for
            // the normal state and the primary color for the selected state; each holder builds
            // its own six bitmaps.
            likeIcon = IconDataManager.INSTANCE.getIcon(context, "like", context.getColor(com.ixrenix.apaas.vm.R.color.text3), 18);
            likeIconSelected = IconDataManager.INSTANCE.getIcon(context, "like-f", context.getColor(R.color.primary), 18);
            btnLike.setImageBitmap(likeIcon);

            btnCollect = itemView.findViewById(R.id.work_moments_item_collect_button);
            collectIcon = IconDataManager.INSTANCE.getIcon(context, "star", context.getColor(com.ixrenix.apaas.vm.R.color.text3), 18);
            collectIconSelected = IconDataManager.INSTANCE.getIcon(context, "star-f", context.getColor(R.color.primary), 18);
            btnCollect.setImageBitmap(collectIcon);

            likeUsersContainer = itemView.findViewById(R.id.work_moments_item_like_users_container);
            txtLikeUsers = itemView.findViewById(R.id.work_moments_item_like_users);
            imgLikeUsers = itemView.findViewById(R.id.work_moments_item_like_users_icon);
            commentView = itemView.findViewById(R.id.recycler_comment);

            btnComment = itemView.findViewById(R.id.work_moments_item_comment_button);
            commentIcon = IconDataManager.INSTANCE.getIcon(context, "message", context.getColor(com.ixrenix.apaas.vm.R.color.text3), 18);
            commentIconSelected = IconDataManager.INSTANCE.getIcon(context, "message-f", context.getColor(R.color.primary), 18);
            btnComment.setImageBitmap(commentIcon);
            btnCommentCounts = itemView.findViewById(R.id.work_moments_item_comment_count);

            // Both section roots live in the same inflated item; onBindViewHolder shows one of
            // them.
            normalLayout = itemView.findViewById(R.id.layout_normal_moments);
            callmeLayout = itemView.findViewById(R.id.layout_comment_callme);

            imgAvatarCallMe = itemView.findViewById(R.id.work_moments_item_user_avatar_callme);
            txtUserNameCallMe = itemView.findViewById(R.id.work_moments_item_user_name_callme);
            txtContentCallMe = itemView.findViewById(R.id.work_moments_item_public_comment_content);
            txtPublicDateCallMe = itemView.findViewById(R.id.work_moments_item_public_date_callme);
            txtTagCallMe = itemView.findViewById(R.id.work_moments_item_tag_callme);
            txtMomentsContentCallMe = itemView.findViewById(R.id.work_moments_item_content_callme);
            imgGridViewCallMe = itemView.findViewById(R.id.work_moments_item_grid_image_callme);
            commentTimeCallMe = itemView.findViewById(R.id.work_moments_item_comment_time);

            momentContentLayout = itemView.findViewById(R.id.rl_moment_content);
        }
    }

    // 返回 true 表示没有该权限
    private boolean checkFunctionCode(String functionCode) {
        boolean b = false;
        // An empty code and a missing account both count as no permission. Example: code "A" with
        // account codes ["A","B"] gives false; code "C" gives true.
        if (TextUtils.isEmpty(functionCode)) {
            return true;
        } else {
            if (UserInfo.Companion.getAccountInfo() == null) {
                return true;
            }
            // 获取功能区权限码
            List<String> functionCodes = Arrays.asList(UserInfo.Companion.getAccountInfo().getFunctionCodes());
            if (functionCodes.contains(functionCode)) {
                // 有权限
                b = false;
            } else {
                // 没有权限
                b = true;
            }
        }
        return b;
    }

    /**
     * Maps the four known tag names (daily, weekly and monthly report, and share) to a fixed text
     * color and a matching rounded background; any other name gets the neutral default pair.
     * tagName must not be null, because equals is called on it.
     */
    private void setTextBg(TextView textView, String tagName) {
        int primary;
        Drawable drawable;
        if (tagName.equals("日报")) {
            primary = Color.parseColor("#09AA57");
            drawable = context.getDrawable(R.drawable.work_moments_list_item_tag_day_radius);
        } else if (tagName.equals("周报")) {
            primary = Color.parseColor("#F99D14");
            drawable = context.getDrawable(R.drawable.work_moments_list_item_tag_week_radius);
        } else if (tagName.equals("月报")) {
            primary = Color.parseColor("#F32B1D");
            drawable = context.getDrawable(R.drawable.work_moments_list_item_tag_month_radius);
        } else if (tagName.equals("分享")) {
            primary = Color.parseColor("#D03FF0");
            drawable = context.getDrawable(R.drawable.work_moments_list_item_tag_share_radius);
        } else {
            primary = Color.parseColor("#4D5F7C");
            drawable = context.getDrawable(R.drawable.work_moments_list_item_tag_radius);
        }
        textView.setTextColor(primary);
        textView.setBackground(drawable);
    }

    @Override
    public int getItemCount() {
        // The count is read from the callback on each call, so the callback owns the list; without
        // a callback the list is empty.
        return callBack != null ? callBack.getItemCount() : 0;
    }

    /**
     * Data source and action sink for the adapter: positions are adapter positions, and every JSON
     * argument is a string built in onBindViewHolder.
     */
    public interface WorkMomentsListCallBack {
        int getItemCount();

        WorkMomentsListBean getDataBean(int position);

        void onClickedDeleteButton(int position);

        void onClickedLikeButton(int position, boolean isLike);

        void onClickedCollectButton(int position, boolean isCollect);

        void onClickedImage(int position, int index);

        void onClickedLikeUsers(int position);

        /**
         * From this adapter isLike is always true, and strJSON holds contentid, dimensionid,
         * commentcontent and atmblist.
         */
        void onClickedCommentButton(int position, boolean isLike, String strJSON);

        /**
         * strJSON holds commentid, contentid and dimensionid, sent only after the user confirms.
         */
        void onClickedDeleteCommentButton(int position, String strJSON);

        /**
         * Called with the moment's content id.
         */
        void onClickedOpenCommentDetail(String commentId);
    }

    /**
     * Shows the failure drawable at once, then downloads a 100x100 image with memory and disk
     * caching turned off; rounded is a corner radius in dp, and 0 means square corners. The bitmap
     * is applied only if the view's tag still equals this request's httpUrl, so a recycled view
     * shows its latest request; on failure the placeholder stays.
     */
    private void loadPhoto(final ImageUri uri, final ImageView imageView, int rounded) {
        // A null uri or view skips loading and leaves the view's current image in place.
        if (uri == null || imageView == null) {
            return;
        }
        String currentUrl = uri.httpUrl;
        // 以 tag 标记当前地址，避免复用的 ImageView 显示旧图片
        imageView.setTag(currentUrl);
        imageView.setImageDrawable(context.getDrawable(com.ixrenix.apaas.vm.R.drawable.form_image_pictures_failed));
        RequestOptions options = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(100, 100);

        if (rounded != 0) {
            // dp2px converts the dp radius to pixels for the current screen before the transform
            // is added.
            options.transform(new RoundedCornersTransform(DisplayUtil.dp2px(rounded)));
        }
        // The download is addressed by fileName and createtime; httpUrl serves only as the tag
        // that detects stale results.
        ImageMerchant.downloadImage(ImageURI.Companion.from(uri.fileName, uri.createtime, "", new Size(100, 100)), options, new CompletionCallback<Bitmap>() {
            @Override
            public void successHandler(Bitmap data) {
                Log.d("工作圈下载图片", currentUrl + "------" + imageView.getTag());
                // A null httpUrl never matches, so such a view keeps the placeholder.
                if (currentUrl != null && currentUrl.equals(imageView.getTag())) {
                    imageView.setImageBitmap(data);
                }
            }

            @Override
            public void failHandler(Exception e) {

            }
        });
    }

    /**
     * Returns the pixel width left for the like-users text: screen width minus the container's
     * left and right padding and the icon's width, shared by every row.
     */
    private int getLikeWidth(WorkMomentsListHolder holder) {
        if (this.mLikeWidth == -1) {
            // Computed once the icon has been laid out and then reused for every row. Example:
            // screen width 1080 px, paddings 24 and 24, and an icon 40 px wide give 992 px. Before
            // layout the icon is measured and the result is not cached.
            int iconWidth = holder.imgLikeUsers.getWidth();
            if (iconWidth == 0) {
                holder.imgLikeUsers.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                iconWidth = holder.imgLikeUsers.getMeasuredWidth();
            }
            int likeWidth = context.getResources().getDisplayMetrics().widthPixels - holder.likeUsersContainer.getPaddingRight() - holder.likeUsersContainer.getPaddingLeft() - iconWidth;
            // Tests the icon's real width again rather than iconWidth, so a width obtained by
            // measuring is returned but not stored.
            if (holder.imgLikeUsers.getWidth() == 0) {
                return likeWidth;
            }
            this.mLikeWidth = likeWidth;
        }
        return this.mLikeWidth;
    }

}
