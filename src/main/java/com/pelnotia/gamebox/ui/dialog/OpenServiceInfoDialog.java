/*
 * Shows a full-screen, non-cancelable dialog that lists one game's servers in a two-column grid
 * and launches or downloads the game when a server is tapped. newInstance puts the game id and
 * detail into the arguments, and onViewCreated reads them back, builds a DownloadInfo from the
 * detail and starts the server-list request. The success callback passes the parsed list to
 * showServers, which flags the last-opened server, binds a ServerAdapter and installs the tap
 * listener. serverList and selectedIndex are shared between showServers and that listener. After
 * the highlight moves, each tap either starts a small game, opens the installed package, or hands
 * off to performDownloadAction, which branches on the download status.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.bean.GameDetailInfo;
import com.pelnotia.gamebox.bean.GameServerInfo;
import com.pelnotia.gamebox.ui.little_game.SmallGameActivity;
import com.pelnotia.gamebox.user.DownloadManager;

import java.io.File;
import java.util.List;

import okhttp3.Call;

public class OpenServiceInfoDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The same list object is given to the adapter and read by the click listener, so isSelect
     * changes made in the listener are what the rows render.
     */
    private List<GameServerInfo> serverList;
    private ServerAdapter adapter;
    /**
     * Index of the highlighted row; it stays 0 unless showServers finds a row with
     * last_opened_server equal to 1.
     */
    private int selectedIndex;
    private GameDetailInfo gameDetail;
    /**
     * Built once in onViewCreated from gameDetail and used for the install check, the app launch
     * and every DownloadManager call.
     */
    private DownloadInfo downloadInfo;

    public class ServerAdapter extends BaseRecyclerAdapter<GameServerInfo> {

        @Override
        public void bindItem(BaseViewHolder2 vh, GameServerInfo item, int position) {
            vh.itemView.setTag(item);
            vh.getViewWithTag(R.id.server_name, item.server_name);
            vh.getViewWithTag(R.id.open_service_date, item.format_start_time);

            // Both branches are needed because rows are recycled: a reused view must have the
            // selected colour cleared as well as set.
            TextView time = (TextView) vh.getView(R.id.open_service_date);
            if(item.isSelect){
                time.setTextColor(Color.parseColor("#027DB4"));
            }else{
                time.setTextColor(Color.parseColor("#161823"));
            }
        }

        @Override
        public int getItemLayout(int position) {
            return R.layout.item_server_info;
        }
    }

    /**
     * The keys "gameInfo" and "gameId" are read back in onViewCreated, so rename them in both
     * places.
     */
    public static OpenServiceInfoDialog newInstance(int gameId,GameDetailInfo gameDetailInfo) {
        Bundle args = new Bundle();
        args.putParcelable("gameInfo",gameDetailInfo);
        args.putInt("gameId", gameId);
        OpenServiceInfoDialog dialog = new OpenServiceInfoDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Sends game_id to the server-list path with request id 1376; the grid is only built from the
     * success callback.
     */
    private void loadServerList(int gameId) {
        HttpRequest request = HttpRequest.newInstance();
        request.setAppPhpPath("server/get_game_server_lists");
        request.setRequestId(1376);
        request.addParam("game_id", gameId);
        request.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
                // On error only the response's toast is shown and showServers is never called, so
                // the grid stays empty and the dialog stays open.
                response.showErrorToast();
            }

            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
                List<GameServerInfo> data = response.parseList("data",GameServerInfo.class);
                // The dialog may have been closed while the list loaded.
                if (isAdded()) showServers(data);
            }
        });
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle_fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_open_service_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back presses and outside taps do not close the dialog; only the ic_close button does,
        // through onClick.
        setCancelable(false);
        findViewAndClick(R.id.ic_close, this);

        // Precondition: the dialog is created through newInstance with a non-null GameDetailInfo,
        // because the arguments and gameDetail fields are read without null checks.
        Bundle bundle = getArguments();
        int gameId = bundle.getInt("gameId");
        gameDetail = bundle.getParcelable("gameInfo");
        downloadInfo=new DownloadInfo();
        downloadInfo.downloadUrl = gameDetail.down_url;
        downloadInfo.packageName = gameDetail.pack_name;
        downloadInfo.gameId = gameDetail.id;
        downloadInfo.imgUrl = gameDetail.icon;
        downloadInfo.name = gameDetail.game_name;
        downloadInfo.versionName = gameDetail.version;
        loadServerList(gameId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ic_close) {
            dismiss();
        }
    }

    public void showServers(List<GameServerInfo> data){
        this.serverList=data;

        // Every row with last_opened_server equal to 1 gets isSelect, and selectedIndex ends at
        // the last such row; with flags at rows 1 and 3, both render selected and selectedIndex is
        // 3.
        for (int i = 0; i < data.size(); i++){
            if(serverList.get(i).last_opened_server==1){
                selectedIndex=i;
                serverList.get(i).isSelect=true;
            }
        }

        RecyclerView view = (RecyclerView)findView(R.id.open_service_list);
        view.setLayoutManager(new GridLayoutManager(getContext(),2));

        adapter = new ServerAdapter();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                GameServerInfo server = serverList.get(position);
                // Unflags the row at selectedIndex, flags the tapped one, repaints just those two
                // positions and moves selectedIndex. Every tap still goes on to launch or download.
                if(selectedIndex!=position){
                    serverList.get(selectedIndex).isSelect=false;
                    server.isSelect=true;
                    adapter.setData(serverList);
                    adapter.notifyItemChanged(selectedIndex);
                    adapter.notifyItemChanged(position);
                    selectedIndex = position;
                }
                if(gameDetail.sdk_version == 3){  //小游戏直接启动
                    // For small games with a null game_url the tap only moves the highlight.
                    if (gameDetail.game_url != null) {
                        SmallGameActivity.start(gameDetail.id, gameDetail.game_url);
                    }
                }else {
                    // An installed package is opened directly; otherwise the tap goes through
                    // performDownloadAction, which may pause, restart, resume or open the file.
                    if(CommonUtils.isAppInstalled(getContext(), downloadInfo.packageName)){
                        CommonUtils.openUri(downloadInfo.packageName);
                    }else{
                        performDownloadAction();
                    }
                }
            }
        });
        adapter.setData(serverList);
        view.setAdapter(adapter);

        // setHasFixedSize tells the RecyclerView that content changes do not alter its size, and
        // disabling nested scrolling stops it from passing scroll to a parent.
        view.setHasFixedSize(true);
        view.setNestedScrollingEnabled(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Dispatches on downloadInfo.status: 32 opens the package, 0 to 2 pause, 8 drops the URL's
     * record and starts again, 16 checks the file on disk, and any other value starts a download.
     */
    private void performDownloadAction() {
        final int status = downloadInfo.status;
        switch (status) {
            case 32:
                CommonUtils.openUri(downloadInfo.packageName);
                break;
            case 0:
            case 1:
            case 2:
                DownloadManager.getInstance().pauseDownload(downloadInfo);
                break;
            case 8:
                DownloadManager.getInstance().forgetDownload(downloadInfo.downloadUrl);
                DownloadManager.getInstance().startDownload(downloadInfo);
                break;
            case 16:
                File file = new File(downloadInfo.filePath);
                // A missing or zero-length file is not opened; the toast is shown and the download
                // is resumed instead.
                if (!file.exists() || file.length() == 0) {
                    ToastUtils.showResText(R.string.tip_apk_not_found);
                    DownloadManager.getInstance().resumeDownload(downloadInfo);
                } else {
                    CommonUtils.openFilePath(getContext(), downloadInfo.filePath);
                }
                break;
            default:
                DownloadManager.getInstance().startDownload(downloadInfo);
                break;
        }
    }
}
