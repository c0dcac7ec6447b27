package com.pelnotia.gamebox.ui.game;

import android.os.Bundle;

import com.pelnotia.gamebox.base.http.HttpRequest;

/**
 * Games carrying one tag. The tag comes from the "tag" argument (tag chips of the game detail and
 * the search screen).
 */
public class TagGameListFragment extends GameListFragment {
    private String tag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tag = getArguments().getString("tag");
        }
    }

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        request.setAppPhpPath("search");
        request.setRequestId(1070);
        request.setRequestType(0);
        request.addParam("type", 1);
        request.addParam("tag_name", tag);
        request.addParam("p", page);
        return request.execute(this);
    }
}
