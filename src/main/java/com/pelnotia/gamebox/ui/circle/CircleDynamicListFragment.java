/*
 * A paged list of one circle's posts, built on SimpleListFragment, which drives paging through
 * sendRequest and loadData. Each row binds the author, text, images, like count and, for post type
 * 2, a red-packet image in place of the text. Like, delete and red-packet taps send requests with
 * ids 1101, 1113 and 1071 to this same fragment, and onRequestSuccess dispatches on the id. The
 * like and delete branches use likingItem and deletingItem to know which post they were for. The
 * circle id comes from the arguments set by newInstance, and a missing or non-positive id closes
 * the host activity.
 */
package com.pelnotia.gamebox.ui.circle;

import okhttp3.Call;

import android.os.Bundle;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.CircleDynamicInfo;
import com.pelnotia.gamebox.bean.RedPacketDetailInfo;
import com.pelnotia.gamebox.helper.MineralPowerRepository;
import com.pelnotia.gamebox.ui.common.ReportActivity;
import com.pelnotia.gamebox.ui.dialog.RedPacketOpeningDialog;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.dialog.TransparentPopupWindow;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.view.MultiImageView;

import java.util.List;

public class CircleDynamicListFragment extends SimpleListFragment<CircleDynamicInfo> {
    /**
     * Read from the arguments in onCreate and sent as circle_id with every page request; a value
     * of 0 or below finishes the activity.
     */
    private int circleId;
    /**
     * Data index of the last tapped item. Like and delete responses act on the item they were sent
     * for.
     */
    protected int clickedPosition;
    /**
     * The post the last accepted like request was sent for. It is set only when execute returns
     * non-zero and is read when response 1101 arrives.
     */
    private CircleDynamicInfo likingItem;
    /**
     * The post the last accepted delete request was sent for. It is located in the adapter data
     * with indexOf when 1113 succeeds.
     */
    private CircleDynamicInfo deletingItem;

    /**
     * Options popup content, inflated on the first showOptionsPopup call and reused for every
     * post; reportOrDeleteView inside it is rebound on each call.
     */
    private View optionsView;
    private TextView reportOrDeleteView;
    /**
     * Created once around optionsView. While its content is shown, onItemClick dismisses it
     * instead of opening a post.
     */
    private PopupWindow optionsPopup;

    public static CircleDynamicListFragment newInstance(int circleId) {
        Bundle args = new Bundle();
        args.putInt("circleId", circleId);
        CircleDynamicListFragment fragment = new CircleDynamicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The user's own posts open the current user's home page; anyone else's open that user's page
     * with their id and nickname.
     */
    private void openUserHome(CircleDynamicInfo data) {
        if (UserManager.getUserId() == data.user_id) {
            CommonUtils.startActivityFromTop(MyCircleHomePageActivity.class);
        } else {
            HisCircleHomePageActivity.startWithNickName(data.user_id, data.nickname);
        }
    }

    /**
     * An empty packet number sends nothing. Otherwise request 1071 fetches the packet detail,
     * which onRequestSuccess shows in an opening dialog and onRequestError reports by toast.
     */
    private void openRedPacket(String packetNo) {
        if (CommonUtils.isEmpty(packetNo)) {
            return;
        }
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("red_packet/detail");
        request.setRequestId(1071);
        request.addParam("no", packetNo);
        request.execute(this);
    }

    @Override
    protected List<CircleDynamicInfo> loadData(int requestId, ApiResponse response, Call callback) {
        return response.parseList(CircleDynamicInfo.class);
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
        super.onRequestError(requestId, response, callback, e);
        // The base class handles the error first. Only the three action requests also show the
        // server's error toast here, and page requests get nothing extra.
        if (1101 == requestId || 1113 == requestId || 1071 == requestId) {
            response.showErrorToast();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate comes before any view is created in the fragment lifecycle, so circleId is set,
        // or the activity is finishing, before the list is built.
        readArguments();
    }

    /**
     * The row position is carried in the view's tag and read back on tap, so a recycled view acts
     * on the position from its latest bind rather than a captured one.
     */
    protected void bindOptions(BaseRecyclerAdapter.BaseViewHolder2 holder, CircleDynamicInfo item, int position) {
        final ImageView optionsView = (ImageView) holder.getView(R.id.img_options);
        optionsView.setVisibility(View.VISIBLE);
        optionsView.setTag(position);
        optionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedPosition = (int) v.getTag();
                final CircleDynamicInfo info = adapter.getItem(clickedPosition);
                // If the adapter gives no item for that position, no popup opens.
                if (info == null) {
                    return;
                }
                showOptionsPopup(optionsView, info);
            }
        });
    }

    protected void readArguments() {
        if (getArguments() != null) {
            circleId = getArguments().getInt("circleId");
        }
        // A missing argument leaves circleId at 0, which is treated as invalid: a toast shows and
        // the host activity finishes.
        if (circleId <= 0) {
            ToastUtils.showResText(R.string.tip_data_error);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, final CircleDynamicInfo item, int position) {
        holder.getViewWithTag(R.id.tv_circle_name, item.qz_nickname);
        holder.getViewWithTag(R.id.tv_publish_time, item.create_time);

        final TextView contentView = (TextView) holder.getView(R.id.tv_content);
        contentView.setText(item.post_content);

        holder.getViewWithTag(R.id.tv_comment_count, StringUtils.formatCount(item.comment_num));
        TextView likeCountView = (TextView) holder.getView(R.id.tv_like_count);
        likeCountView.setText(StringUtils.formatCount(item.like_num));
        // is_like 1 means liked and shows the filled icon; any other value shows the off icon.
        if (1 == item.is_like) {
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_on, 0, 0, 0);
        } else {
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_dynamic_like_off, 0, 0, 0);
        }
        likeCountView.setTag(position);
        likeCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedPosition = (int) v.getTag();
                // clickedPosition is a data index here and is used directly with getData(),
                // without any header offset.
                final CircleDynamicInfo info = adapter.getData().get(clickedPosition);
                HttpRequest request = getRequestHelper();
                request.setAppPhpPath("CirclePublish/like");
                request.setRequestId(1101);
                // Red-packet posts (type 2) send like_type 3 and all others send 1; the post id
                // goes out as both publish_id and content_id.
                request.addParam("like_type", 2 == info.post_type ? 3 : 1);
                request.addParam("uid", info.user_id);
                request.addParam("publish_id", info.id);
                request.addParam("content_id", info.id);
                // likingItem is recorded only when execute returns non-zero; otherwise it keeps
                // the previous post.
                if (0 != request.execute(CircleDynamicListFragment.this)) {
                    likingItem = info;
                }
            }
        });
        //多图
        MultiImageView multiImageView = (MultiImageView) holder.getView(R.id.multiImgView);
        // Images show only when post_img is non-empty, with 11 dp of padding converted to pixels.
        if (!CommonUtils.isEmpty(item.post_img)) {
            multiImageView.setVisibility(View.VISIBLE);
            multiImageView.setPxImagePadding(com.liaoinstan.springview.utils.DensityUtil.dip2px(11.0F));
            multiImageView.setList(item.post_img);
        } else {
            multiImageView.setVisibility(View.GONE);
        }
        // The listener captures this bind's `item`, and the position it receives is the index of
        // the tapped image within the post, not the row.
        multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PreViewImageActivity.start(item.post_img, position);
            }
        });

        ImageView redPacketView = (ImageView) holder.getView(R.id.img_red_packet);
        // Type 2 posts are red packets: the image replaces the text, and a tap opens the packet by
        // its red_packet_no.
        if (2 == item.post_type) {
            contentView.setVisibility(View.GONE);
            redPacketView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            redPacketView.setVisibility(View.GONE);
        }
        redPacketView.setTag(position);
        redPacketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedPosition = (int) v.getTag();
                CircleDynamicInfo info = adapter.getData().get(clickedPosition);
                openRedPacket(info.red_packet_no);
            }
        });

        holder.getViewWithTag(R.id.img_head, item.head_img);
        holder.getViewWithTag(R.id.tv_user_name, item.nickname);
        holder.getView(R.id.img_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserHome(item);
            }
        });
        holder.getView(R.id.tv_user_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserHome(item);
            }
        });

        bindOptions(holder, item, position);
    }

    @Override
    public void onItemClick(View view, int position) {
        // A row tap while the options content is shown only dismisses the popup; otherwise the
        // tapped post opens in the detail screen by id.
        if (optionsPopup != null && optionsView.isShown()) {
            optionsPopup.dismiss();
            return;
        }
        final CircleDynamicInfo info = adapter.getItem(position);
        if (info != null) {
            DynamicDetailActivity.start(info.id);
        }
    }

    /**
     * The popup view and window are created on the first call and reused. The label, icon and
     * click handler are rebound on every call for the given post. The post's owner gets the delete
     * entry, which asks for confirmation before request 1113. Anyone else gets the report entry,
     * which opens the report screen with the post's id, nickname and content.
     */
    protected void showOptionsPopup(final ImageView anchor, final CircleDynamicInfo item) {
        if (optionsView == null) {
            optionsView = LayoutInflater.from(getContext()).inflate(R.layout.pop_dynamic_options, null, false);
            reportOrDeleteView = optionsView.findViewById(R.id.tv_report_or_del);
        }

        if (item.user_id == UserManager.getUserId()) {
            reportOrDeleteView.setText(R.string.delete);
            reportOrDeleteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dynamic_delete, 0, 0, 0);
        } else {
            reportOrDeleteView.setText(R.string.report);
            reportOrDeleteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_report, 0, 0, 0);
        }
        reportOrDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.user_id == UserManager.getUserId()) {
                    TipDialog.Builder builder = TipDialog.newBuilder();
                    builder.setContentRes(R.string.tip_del_circle_dynamic);
                    builder.setLeftListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (optionsPopup != null) {
                                optionsPopup.dismiss();
                            }
                        }
                    });
                    // Confirming dismisses the popup and sends the delete; deletingItem is
                    // recorded only when execute returns non-zero.
                    builder.setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (optionsPopup != null) {
                                optionsPopup.dismiss();
                            }
                            HttpRequest request = getRequestHelper();
                            request.setAppPhpPath("CirclePublish/delMyPublish");
                            request.setRequestId(1113);
                            request.addParam("publish_id", item.id);
                            if (0 != request.execute(CircleDynamicListFragment.this)) {
                                deletingItem = item;
                            }
                        }
                    });
                    builder.show();
                } else {
                    if (optionsPopup != null) {
                        optionsPopup.dismiss();
                    }
                    ReportActivity.startDynamic(item.id, item.nickname, item.post_content, true);
                }
            }
        });

        if (optionsPopup == null) {
            // WRAP_CONTENT on both axes sizes the window to the options layout, and the window
            // drops down below the tapped button.
            optionsPopup = new TransparentPopupWindow(optionsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        optionsPopup.showAsDropDown(anchor);
    }

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        request.setAppPhpPath("CirclePublish/getCirclePublish");
        request.setRequestId(1093);
        request.addParam("circle_id", circleId);
        request.addParam("page", page);
        request.setRequestType(0);
        return request.execute(this);
    }

    @Override
    public void onRequestSuccess(final int requestId, ApiResponse response, Call callback) {
        // super runs first so the base list handles page responses; the branches below act only on
        // their own request ids.
        super.onRequestSuccess(requestId, response, callback);
        if (1101 == requestId) {
            // The new state is not read from the response; the local post is flipped. A liked post
            // with like_num 10 becomes 0 and 9, and an unliked one becomes 1 and 11. Only a new
            // like is also passed to MineralPowerRepository.
            final CircleDynamicInfo data = likingItem;
            if (data == null) {
                return;
            }
            if (data.is_like == 1) {
                data.is_like = 0;
                data.like_num -= 1;
            } else {
                //把点赞结果传给 MineralPowerRepository
                MineralPowerRepository.getInstance().onRequestSuccess(requestId, response, callback);
                data.is_like = 1;
                data.like_num += 1;
            }
            int index = adapter.getData().indexOf(data);
            if (index < 0) {
                return;
            }
            // indexOf gives a data index. When the adapter shows a header, the row sits one
            // position further down, so data index 3 is refreshed at adapter position 4.
            if (adapter.hasHeader()) {
                adapter.notifyItemChanged(index + 1);
            } else {
                adapter.notifyItemChanged(index);
            }
        }

        if (1113 == requestId) {
            // The post is found by its current index rather than clickedPosition, so earlier list
            // changes do not shift the target; a post that is no longer present, or a null
            // deletingItem, is skipped. If the removed post was marked hot, the whole list is
            // refreshed.
            int index = adapter.getData().indexOf(deletingItem);
            CircleDynamicInfo item = index < 0 ? null : adapter.removeItem(index);
            if (item != null && item.isHot) {
                refreshHelper.refresh();
            }
        }

        if (1071 == requestId) {
            RedPacketDetailInfo redPacketDetail = response.parseData(RedPacketDetailInfo.class);
            // If the detail cannot be parsed, nothing is shown.
            if (redPacketDetail != null) {
                RedPacketOpeningDialog.newInstance(redPacketDetail).showSelf();
            }
        }
    }

    @Override
    public void setupRecyclerView(ListConfig config) {
        super.setupRecyclerView(config);
        // 关闭条目变更动画
        ((SimpleItemAnimator) config.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    protected int getItemLayout(int viewType) {
        // Every row uses the same layout whatever the view type.
        return R.layout.item_circle_dynamic;
    }
}
