package com.pelnotia.gamebox.ui.circle;

import com.pelnotia.gamebox.base.http.HttpRequest;

/**
 * <p>Description  : 圈子申请记录.</p>
 * <p>PackageName  : com.pelnotia.gamebox.ui.circle </p>
 * The user's applications to join circles, shown in the rows of the circle notices.
 */
public class CircleRecordListFragment extends CircleMsgNotifyFragment {

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        request.setAppPhpPath("circle_apply/lists");
        request.setRequestId(1079);
        request.addParam("p", page);
        return request.execute(this);
    }
}
