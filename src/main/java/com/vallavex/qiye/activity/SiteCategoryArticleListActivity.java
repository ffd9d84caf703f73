/*
 * Shows one category's articles in a pull-to-refresh list, a page at a time. Pulling from the top
 * calls reloadUI, which resets to page 0. Pulling from the bottom asks for the next page. Both
 * paths go through onPageChanging, which builds the request and starts LoadBindData. Its
 * onPostExecute replaces or appends rows in mArtListData, which the adapter and the item click
 * handler share. Tapping a row opens SiteArticleViewActivity with the ids of every loaded article.
 */
package com.vallavex.qiye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.vallavex.qiye.adapter.SiteArticleListAdapter;
import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.model.AppParcelable;
import com.vallavex.qiye.model.Article;
import com.vallavex.qiye.model.ArticleId;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.view.PullToRefreshBase;
import com.vallavex.qiye.view.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 某一分类下的文章列表：下拉刷新，上拉加载下一页.
 */
public class SiteCategoryArticleListActivity extends Activity {
    /**
     * Passed to CommonTool.checkNetWorkStatus on each network check.
     */
    private int mRequestCode = 10003;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Backing list of the adapter; it is changed only on the UI thread and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Article> mArtListData = new ArrayList<Article>();
    private SiteArticleListAdapter mAdapter;
    // 分类参数 "category_id=N"
    private String artListPara;
    private String app_baike_id;
    /**
     * Page size, read from a string resource, so the resource must hold a plain integer or
     * parseInt throws during onCreate.
     */
    private int pagePerCount;
    /**
     * Index of the next page to request; it advances only after a non-empty page arrives.
     */
    private int pageIndexGlobal = 0;
    /**
     * Tells onPostExecute whether to clear the old rows before adding the new page.
     */
    private boolean mIsRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baike_site_category_article_list);
        Intent intent = getIntent();
        artListPara = intent.getStringExtra("artListPara");
        app_baike_id = intent.getStringExtra("baike_id");
        // Parsed before the list exists because onPageChanging uses it for both start and limit.
        pagePerCount = Integer.parseInt(getString(R.string.site_article_list_per_count));

        // 标题栏（plug_head）：分类名为标题，左按钮返回
        ((TextView) findViewById(R.id.txt_china_title)).setText(intent.getStringExtra("artCatName"));
        findViewById(R.id.txt_english_title).setVisibility(View.GONE);
        Button back = (Button) findViewById(R.id.btn_plug_leftmenu);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                CommonTool.closeAnimation(SiteCategoryArticleListActivity.this);
            }
        });

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.art_list);
        mAdapter = new SiteArticleListAdapter(getApplicationContext(), mArtListData);
        mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            public void onRefresh() {
                // The same listener fires for both pull directions, so hasPullFromTop picks
                // between reloading and paging.
                if (mPullToRefreshListView.hasPullFromTop()) {
                    reloadUI();
                } else {
                    // Appending, so onPostExecute must keep the rows already shown.
                    mIsRefresh = false;
                    onPageChanging();
                }
            }
        });
        mPullToRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Article art = mArtListData.get(position);
                // Rows whose art_id is -1 are not opened, and nothing is opened while the network
                // check fails.
                if (art.getArt_id() != -1
                        && CommonTool.checkNetWorkStatus(SiteCategoryArticleListActivity.this, mRequestCode)) {
                    goToArtShow(art, position);
                }
            }
        });
        // Initial load; it also shows the refreshing header.
        reloadUI();
    }

    // 从第一页重新加载
    private void reloadUI() {
        mIsRefresh = true;
        pageIndexGlobal = 0;
        // Shows the header for refreshes not started by a user pull, such as the first load in
        // onCreate.
        mPullToRefreshListView.setRefreshing();
        onPageChanging();
    }

    private void onPageChanging() {
        // Without a network the spinner must still be stopped, or the list stays in the refreshing
        // state.
        if (!CommonTool.checkNetWorkStatus(this, mRequestCode)) {
            mPullToRefreshListView.onRefreshComplete();
            return;
        }
        // Offset paging: with 10 per page and pageIndexGlobal 2 this asks for start=20&limit=10.
        String para = artListPara + "&baike_id=" + app_baike_id + "&start=" + pagePerCount * pageIndexGlobal
                + "&limit=" + pagePerCount;
        new LoadBindData().execute(DealDataTool.getSiteIntefaceURL(2, para));
    }

    // 与 ArticleListActivity.goToArtShow 相同的参数
    private void goToArtShow(Article art, int position) {
        // Every loaded article's id is passed, so the viewer can move between articles; position
        // marks the tapped one.
        ArrayList<ArticleId> ids = new ArrayList<ArticleId>();
        for (Article a : mArtListData) {
            ArticleId artId = new ArticleId();
            artId.setArt_id(a.getArt_id());
            ids.add(artId);
        }
        Intent intent = new Intent(this, SiteArticleViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("ART_PARCELABLE", new AppParcelable(art));
        bundle.putParcelable("ART_ID_LIST", new AppParcelable(ids));
        bundle.putInt("ART_POSITION", position);
        bundle.putBoolean("DISABLE_NAV_BUTTON", false);
        intent.putExtra("baike_id", app_baike_id);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /** 加载一页文章列表数据 */
    private class LoadBindData extends AsyncTask<String, Void, ArrayList<Article>> {
        private String jsonArtListData;

        @Override
        protected ArrayList<Article> doInBackground(String... url) {
            // The raw text is kept in a field so onPostExecute can check it for a network error.
            jsonArtListData = CommonTool.getDataFromUrl(url[0], getApplicationContext());
            return DealDataTool.getSiteArtListData(jsonArtListData);
        }

        @Override
        protected void onPostExecute(ArrayList<Article> artList) {
            // The header or footer is stopped first, whatever the outcome.
            mPullToRefreshListView.onRefreshComplete();
            String info_tip = CommonTool.dealNetworkError(jsonArtListData);
            if (info_tip != null) {
                CommonTool.showToastTip(getApplicationContext(), info_tip);
            } else if (artList != null && !artList.isEmpty()) {
                // The list is cleared only once new rows are in hand, so a failed refresh keeps
                // the old ones on screen.
                if (mIsRefresh) {
                    mArtListData.clear();
                }
                mArtListData.addAll(artList);
                // An empty page leaves the index unchanged, so the next pull asks for the same
                // offset again.
                pageIndexGlobal++;
                mAdapter.notifyDataSetChanged();
            } else if (mArtListData.isEmpty()) {
                CommonTool.showToastTip(getApplicationContext(), "分类文章列表为空!");
            } else {
                CommonTool.showToastTip(getApplicationContext(), "没有更多数据!");
            }
        }
    }
}
