/*
 * Shows a company's articles as a paged, pull-to-refresh list in the main pane of a sliding
 * layout, with a category tree in the right-hand pane. onCreate inflates both panes, builds the
 * category and list query bases, then calls reloadUI, which resets paging and runs LoadBindData.
 * It also calls loadCategoryList, whose worker thread fills the shared
 * Constant.right_group/right_child lists and then posts the adapter binding to the UI thread.
 * Paging state (pageIndexGlobal, mIsRefresh) is shared between reloadUI, the refresh listener,
 * initPageDepartPara and the AsyncTask. Tapping an article opens SiteArticleViewActivity, and
 * tapping a category opens SiteCategoryArticleListActivity.
 */
package com.vallavex.qiye.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallavex.qiye.adapter.SiteArticleListAdapter;
import com.vallavex.qiye.adapter.SiteCategoryListApater;
import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.model.AppParcelable;
import com.vallavex.qiye.model.Article;
import com.vallavex.qiye.model.ArticleId;
import com.vallavex.qiye.tools.AppConnect;
import com.vallavex.qiye.tools.AppLog;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.Constant;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.util.UITool;
import com.vallavex.qiye.view.HeadView;
import com.vallavex.qiye.view.PullToRefreshBase;
import com.vallavex.qiye.view.PullToRefreshListView;
import com.vallavex.qiye.view.SlidingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * True when the current load should replace the list. reloadUI sets it, a pull from the bottom
     * clears it, and onPostExecute clears the lists only while it is true.
     */
    private boolean mIsRefresh;
    /**
     * Passed to CommonTool.checkNetWorkStatus on every network check in this activity.
     */
    private int mRequestCode = 10003;
    private PullToRefreshListView mPullToRefreshListVeiw;
    /**
     * Backing list of articleListAdapter. It is changed in place with clear/addAll followed by
     * notifyDataSetChanged, so reassigning it would detach it from the adapter.
     */
    private ArrayList<Article> mArtListNewData = new ArrayList<Article>();
    /**
     * Ids of every loaded article, in list order, handed to the article viewer together with a
     * position.
     */
    List<ArticleId> mArtListIdData = new ArrayList<ArticleId>();
    private String artListPara = null;
    /**
     * "baike_id=<id>" prefix shared by the category query and each page query.
     */
    private String artListParaTemplet = null;
    private String app_baike_id = null;
    /**
     * Page size read from a string resource; initPageDepartPara uses it both for start and for
     * limit.
     */
    private int pagePerCount = 0;
    /**
     * Index of the next page to request. reloadUI resets it to 0, and doInBackground increments it
     * only after a non-empty page, so a failed or empty fetch is retried at the same index.
     */
    private int pageIndexGlobal = 0;
    private ListView articleListView = null;
    SiteArticleListAdapter articleListAdapter = null;
    LinearLayout layoutNoData = null;
    HeadView headView = null;

    // category expand list
    private LinearLayout right_layout_Progress = null;
    private ProgressBar right_progressBar = null;
    private TextView right_progressBar_Tip = null;
    private ExpandableListView right_expandCatList = null;
    ProgressBar main_progressBar = null;
    Button main_btn_loadMore = null;

    // article list api
    private String articleList_Url = null;
    /**
     * Raw response of the last page request. It is written on the AsyncTask thread in getData and
     * read in onPostExecute.
     */
    String jsonArtListData = null;
    /**
     * Total article count from value.count of the response. It is 0 on a parse failure or a
     * network error, and onPostExecute then shows the no-data layout.
     */
    private int artAllCount = 0;
    private boolean isNetWorkError;
    /**
     * Created on the main thread, so runnables posted from the category worker thread run on the
     * UI thread.
     */
    Handler handler = new Handler();
    String jsonDataCatList = null;
    String category_Url = null;
    String mBaikeName = null;
    /**
     * Built in setCatExpandableListLV. The group-expand listener calls getGroupCount on it, so it
     * must exist before any group is expanded.
     */
    protected SiteCategoryListApater apater;

    
    View footerView;
    /**
     * Receives the delayed message from onCreate and slides back to the main pane; it is used only
     * when articles are the first page.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            slidingView.showMain();
            super.handleMessage(msg);
        }
    };
    // 当前展开的分组位置，-1 表示没有展开的分组
    private int expandedGroup = -1;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When articles are the configured first page, logging is turned on and AppConnect is
        // initialised with the stored user id.
        super.onCreate(savedInstanceState);
        
        if (Constant.FIRSTPAGEFLAG == R.id.menu_btn_article) {
            AppLog.enableLogging(true);
            String uid = CommonTool.getGlobal("User", "userId", this);
            AppConnect.getInstance(this, uid);
        }
        
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mainView = mInflater.inflate(R.layout.article_list, null);
        View rightView = mInflater.inflate(R.layout.article_category_list, null);
        
        if (Constant.FIRSTPAGEFLAG == R.id.menu_btn_article) {
            // As first page, the extra argument selects the other initScreenSize overload; the
            // same flag also schedules the delayed slide to main below.
            slidingView.initScreenSize(mainView, menuView, rightView, 1);
        } else {
            slidingView.initScreenSize(mainView, menuView, rightView);
        }
        menu.setCurrentButtonId(R.id.menu_btn_article);
        if (Constant.FIRSTPAGEFLAG == R.id.menu_btn_article) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(), Constant.MENU_SHOW_TIME);
        }
        
        
        // Widgets must be bound before reloadUI, which touches mPullToRefreshListVeiw and
        // layoutNoData.
        initMainWidge(mainView);
        initRightWidge(rightView);
        
        setContentView(slidingView);
        app_baike_id = getString(R.string.app_baike_id);
        String artCountStr = getString(R.string.site_article_list_per_count);
        // Throws NumberFormatException if the resource is not an integer. It must be set before
        // reloadUI, because initPageDepartPara multiplies by it.
        pagePerCount = Integer.parseInt(artCountStr);
        artListParaTemplet = "baike_id=" + app_baike_id;
        // Interface type 1 gives the category URL; type 2 is the article list used in
        // initPageDepartPara and goToArtList, and type 3 is the single-article URL built on item
        // click.
        category_Url = DealDataTool.getSiteIntefaceURL(1, artListParaTemplet);
        
        mBaikeName = getString(R.string.app_name);
        
        // Starts loading page 0; artListParaTemplet and pagePerCount are already set at this
        // point.
        reloadUI();
        CommonTool.initArray();
        Log.d("Constant.right_group", "Constant.right_group=" + Constant.right_group);
        Log.d("Constant.right_group", "Constant.right_group=" + Constant.right_group.size());
        // initData appends to these static lists, so they are emptied first; otherwise reopening
        // the activity would duplicate groups and misalign group and child indexes.
        if (Constant.right_group != null && Constant.right_group.size() > 0) {
            Constant.right_group.clear();
            if (Constant.right_child != null) {
                Constant.right_child.clear();
            }
        }
        loadCategoryList();
    }
    
    private void initMainWidge(View mView) {
        layoutNoData = (LinearLayout) mView.findViewById(R.id.layout_no_data);
        mPullToRefreshListVeiw = (PullToRefreshListView) mView.findViewById(R.id.article_list_listview);
        Log.d("mPullToRefreshListVeiw", "mPullToRefreshListVeiw==" + mPullToRefreshListVeiw);
        // The inner ListView receives the adapter and item clicks, while the wrapper handles the
        // pull gesture.
        articleListView = mPullToRefreshListVeiw.getRefreshableView();
        articleListAdapter = new SiteArticleListAdapter(getApplicationContext(), mArtListNewData);

        articleListView.setAdapter(articleListAdapter);
        // set listview refresh event
        mPullToRefreshListVeiw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            // Ignored while the sliding panes are moved. A pull from the top reloads from page 0,
            // and any other pull loads the next page and appends it.
            public void onRefresh() {
                if (!slidingView.getIsMoved()) {
                    if (mPullToRefreshListVeiw.hasPullFromTop()) {
                        reloadUI();
                    } else {
                        mIsRefresh = false;
                        onPageChanging();
                    }
                }
            }
        });
        
        articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as the index into mArtListNewData, and an id
                // of -1 is not opened.
                if (mArtListNewData != null && mArtListNewData.size() > 0) {
                    int artId = mArtListNewData.get(position).getArt_id();
                    if (artId != -1) {
                        String artPara = "baike_id=" + app_baike_id + "&article_id=" + artId;
                        // 构造文章浏览URL
                        DealDataTool.getSiteIntefaceURL(3, artPara);

                        // 判断是否有网络
                        if (CommonTool.checkNetWorkStatus(ArticleListActivity.this, mRequestCode)) {
                            // 跳转至文章浏览页面
                            goToArtShow(mArtListNewData.get(position), position);
                        }
                    }
                }
            }
        });
        // Header shows both menu buttons, with the right one restyled as the category directory
        // icon.
        headView = (HeadView) mView.findViewById(R.id.layout_nav);
        headView.setTitle("企业文章","Article");
        headView.showBothMenu();
        headView.updateRightStyle(R.drawable.article_directory);
    }
    
    private void initRightWidge(View mView) {
        right_layout_Progress = (LinearLayout) mView.findViewById(R.id.article_category_layout_progress);
        right_expandCatList = (ExpandableListView) mView.findViewById(R.id.article_category_expandableListView);
        right_progressBar = (ProgressBar) mView.findViewById(R.id.article_category_loading_pb);
        right_progressBar_Tip = (TextView) mView.findViewById(R.id.article_category_loading_tip);
        // A group whose child slot is null has no subcategories and opens its own article list.
        // Otherwise the click toggles expansion by hand, tracked in expandedGroup, and returning
        // true stops the default toggle. Example: group 0 open and group 2 tapped, so 0 collapses,
        // 2 expands and expandedGroup becomes 2.
        right_expandCatList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                parent.setSelector(R.drawable.group_selected);
                boolean ret_val = true;
                // 无子项，直接跳转至此分类下的文章列表
                if (Constant.right_child.get(groupPosition) == null) {
                    int catID = Constant.right_group.get(groupPosition).id;
                    String catName = Constant.right_group.get(groupPosition).catname;
                    goToArtList(catID, catName);
                }
                // 有子项，展开/收拢
                else if (groupPosition < Constant.right_child.size()) {
                    // No group open yet, so expand this one and scroll it into view.
                    if (expandedGroup == -1) {
                        right_expandCatList.expandGroup(groupPosition);
                        right_expandCatList.setSelectedGroup(groupPosition);
                        expandedGroup = groupPosition;
                    } else if (expandedGroup == groupPosition) {
                        right_expandCatList.collapseGroup(expandedGroup);
                        expandedGroup = -1;
                    } else {
                        right_expandCatList.collapseGroup(expandedGroup);
                        right_expandCatList.expandGroup(groupPosition);
                        right_expandCatList.setSelectedGroup(groupPosition);
                        expandedGroup = groupPosition;
                    }
                } else {
                    // Position outside right_child; returning false leaves the click to
                    // ExpandableListView's default handling.
                    ret_val = false;
                }
                return ret_val;
            }

        });

        right_expandCatList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Only subcategories with a positive id are opened. Returning false leaves default
                // child-click handling in place.
                int catID = Constant.right_child.get(groupPosition).get(childPosition).id;
                if (catID > 0) {
                    // 获取点击的子分类信息
                    String catName = Constant.right_child.get(groupPosition).get(childPosition).catname;
                    // 跳转至此分类下的文章列表
                    goToArtList(catID, catName);
                }
                return false;
            }
        });
        
        // Collapses every other group so at most one stays open. It also fires for the expandGroup
        // calls in the group click handler.
        right_expandCatList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int count = apater.getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (groupPosition != i) {
                        right_expandCatList.collapseGroup(i);
                    }
                }
            }

        });
    }

    private void initPageDepartPara() {
        // Example: with pagePerCount 10 and pageIndexGlobal 2 this gives
        // "baike_id=X&start=20&limit=10". Page 0 gives start=0.
        artListPara = artListParaTemplet + "&start=" + pagePerCount * pageIndexGlobal + "&limit=" + pagePerCount;
        // 文章列表数据链接
        articleList_Url = DealDataTool.getSiteIntefaceURL(2, artListPara);
    }

    private void onPageChanging() {
        // 文章列表数据的分页参数
        initPageDepartPara();
        // The task starts only when the network check passes.
        if (CommonTool.checkNetWorkStatus(getApplicationContext(), mRequestCode)) {
            // The task receives a copy of the page index taken now, while pageIndexGlobal itself
            // advances later inside doInBackground.
            LoadBindData load = new LoadBindData(pagePerCount, pageIndexGlobal);
            load.execute();
        }
    }

    private void goToArtShow(Article art, int positon) {
        Intent intent = new Intent();
        intent.setClass(ArticleListActivity.this, SiteArticleViewActivity.class);
        Bundle bundle = new Bundle();
        // The article, the full id list and its position are passed so the viewer can move between
        // articles in this list's order.
        AppParcelable ap = new AppParcelable(art);
        bundle.putParcelable("ART_PARCELABLE", ap);
        AppParcelable apId = new AppParcelable(mArtListIdData);
        bundle.putParcelable("ART_ID_LIST", apId);
        bundle.putInt("ART_POSITION", positon);
        bundle.putBoolean("DISABLE_NAV_BUTTON", false);
        intent.putExtra("baike_id", app_baike_id);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    // 文章列表界面
    private void goToArtList(int catID, String catName) {
        // The page size is read again from the resource. The target activity receives only
        // "category_id=<id>" and builds its own paging.
        String artCountStr = getString(R.string.site_article_list_per_count);
        int artCount = Integer.parseInt(artCountStr);
        String artListCheckPara = "category_id=" + catID + "&baike_id=" + app_baike_id + "&start=0&limit=" + artCount;
        // 构造文章列表链接
        DealDataTool.getSiteIntefaceURL(2, artListCheckPara);

        // 检测网络
        if (CommonTool.checkNetWorkStatusWithoutNetSetting(ArticleListActivity.this)) {
            // 文章分类关键参数
            String artListPara = "category_id=" + catID;

            // 跳转至文章列表
            Intent articleListIntent = new Intent();
            Bundle bundle = new Bundle();
            articleListIntent.setClass(ArticleListActivity.this, SiteCategoryArticleListActivity.class);
            bundle.putString("artListPara", artListPara);
            bundle.putString("artCatName", catName);
            articleListIntent.putExtra("baike_id", app_baike_id);
            articleListIntent.putExtra("baike_name", mBaikeName);
            articleListIntent.putExtras(bundle);
            startActivityForResult(articleListIntent, 0);
            // After launching the category list, the sliding view is moved away from the category
            // pane.
            slidingView.showRightOrMain();
        }
    }
    
    /**
     * 根据文章列表数据获取总的文章条数
     * 
     * @param jsonDataArtList
     *            文章列表json数据
     */
    protected void dealArtAllCount(String jsonDataArtList) {
        // 正常获取数据
        if (jsonDataArtList != null && !TextUtils.isEmpty(jsonDataArtList)
                && !TextUtils.equals(jsonDataArtList, "NETWORK_ERROR")) {
            // Expects {"value":{"count":N}}. A body that is not JSON, or lacks these keys, yields
            // 0 but still counts as a successful network call.
            try {
                artAllCount = new JSONObject(jsonDataArtList).getJSONObject("value").getInt("count");
            } catch (JSONException e) {
                artAllCount = 0;
                e.printStackTrace();
            }
            isNetWorkError = false;
        }// 网络错误
        else {
            // Null, empty or "NETWORK_ERROR" responses mark a network error. onPostExecute uses
            // this flag to choose the toast shown when a page is empty.
            isNetWorkError = true;
            artAllCount = 0;
        }

    }

    /**
     * 获取文章列表，并且转换为ListViewItem格式的数据
     * 
     * @param pageSize 每页条数
     * @param pageIndex 页面索引
     * 
     */
    public List<Article> getData(int pageSize, int pageIndex) {
        // 注意url的分页参数
        Log.d("ssssssss", articleList_Url);
        // Runs on the AsyncTask thread. The page fetched is fixed by articleList_Url, which
        // initPageDepartPara built beforehand, and the response is kept in the field for
        // onPostExecute.
        jsonArtListData = CommonTool.getDataFromUrl(articleList_Url, ArticleListActivity.this.getApplicationContext());
        // 获取总条数
        dealArtAllCount(jsonArtListData);
        // 文章列表数据
        return DealDataTool.getSiteArtListData(jsonArtListData);
    }

    // 重新加载界面，包含文章列表及分页按钮
    protected void reloadUI() {
        // Without network, the refresh indicator is stopped and nothing is loaded.
        if (!CommonTool.checkNetWorkStatus(ArticleListActivity.this, mRequestCode)) {
            mPullToRefreshListVeiw.onRefreshComplete();
        } else {
            layoutNoData.setVisibility(View.GONE);
            // The list is marked for replacement and paging restarts at page 0, so onPostExecute
            // clears old rows before adding the new page.
            mPullToRefreshListVeiw.setRefreshing();
            mIsRefresh = true;
            pageIndexGlobal = 0;
            onPageChanging();
        }
    }

    /**
     * 控制分类菜单栏进度条显示
     * 
     * @param mProgressBarType 类型
     **/
    protected void setProgressBar(int mProgressBarType) {
       // Type 0 shows the category tree and hides the loading widgets. Type 1 does the reverse,
       // and any other value changes nothing.
       switch (mProgressBarType) {
        // 隐藏进度条
        case 0:
            right_progressBar.setVisibility(View.GONE);
            right_progressBar_Tip.setVisibility(View.GONE);
            right_layout_Progress.setVisibility(View.GONE);
            right_expandCatList.setVisibility(View.VISIBLE);
            break;
        // 启动进度条
        case 1:
            right_progressBar.setVisibility(View.VISIBLE);
            right_progressBar_Tip.setVisibility(View.VISIBLE);
            right_layout_Progress.setVisibility(View.VISIBLE);
            right_expandCatList.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    /**
     * 设置分类信息到界面ListView中
     */
    protected void setCatExpandableListLV(ExpandableListView expandCatList) {
        // Called from the category worker thread, so all view work is posted to the UI thread.
        // Error strings produce a toast. Otherwise the adapter is bound over the shared lists, and
        // it is bound again whenever groups exist. The progress bar is hidden in every case.
        handler.post(new Runnable() {
            public void run() {
            if (jsonDataCatList != null && !TextUtils.isEmpty(jsonDataCatList)) {
                // 网络不通
                if (TextUtils.equals(jsonDataCatList, "NETWORK_ERROR")
                        || TextUtils.equals(jsonDataCatList, "NETWORK_NOT_CONNECT")) {
                    String info_tip = CommonTool.dealNetworkError(jsonDataCatList);
                    CommonTool.showToastTip(ArticleListActivity.this, info_tip);
                } else {
                    Log.d("fresh", "fresh 目录");
                    // 初始化
                    apater = new SiteCategoryListApater(ArticleListActivity.this, getApplicationContext(),
                            Constant.right_group, Constant.right_child);

                    // 设置单选模式
                    right_expandCatList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
                    right_expandCatList.setAdapter(apater);
                }
            }
            if (Constant.right_group != null && Constant.right_group.size() > 0) {
                Log.d("fresh", "fresh 目录");
                // 初始化
                apater = new SiteCategoryListApater(ArticleListActivity.this, getApplicationContext(), Constant.right_group,
                        Constant.right_child);

                // 设置单选模式
                right_expandCatList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
                right_expandCatList.setAdapter(apater);
            }
            // 隐藏进度条
            setProgressBar(0);
        }
        });
    }
    
    /**
     * 初始化二级列表数据
     */
    private void initData() {
        // Runs on the worker thread and fills Constant.right_group/right_child in two passes over
        // the "value" array. Example: [A(id 5, parent 0), B(id 7, parent 5), C(id 9, parent 0)]
        // gives groups [A, C], group map {5→0, 9→1} and children [[B], null]. An entry whose
        // parent is not a top-level category is dropped.
        jsonDataCatList = CommonTool.getDataFromUrl(category_Url, ArticleListActivity.this);
        try {
            // Any other non-JSON body, such as a different error string, fails in the JSONObject
            // constructor and is handled by the catch below.
            if (jsonDataCatList != null && !TextUtils.equals(jsonDataCatList, "NETWORK_ERROR")) {
                JSONObject jobject = new JSONObject(jsonDataCatList);
                if (jobject != null) {
                    JSONArray articleClassArray = jobject.getJSONArray("value");
                    if (articleClassArray != null && articleClassArray.length() > 0) {
                        JSONObject articleClassParent;
                        JSONObject articleClassChild;
                        String catName;
                        int catID;
                        int catBaikeID;
                        int catParentID;
                        int catStatus;
                        int groupIndex = -1;
                        Map<String, String> hmGroupIndex = new HashMap<String, String>();
                        Map<String, String> hmClassArrayIndex = new HashMap<String, String>();
                        // 第一轮，分组
                        for (int i = 0; i < articleClassArray.length(); i++) {
                            articleClassParent = (JSONObject) articleClassArray.get(i);
                            catParentID = articleClassParent.getInt("parent_id");
                            catName = articleClassParent.getString("category_name");
                            catID = articleClassParent.getInt("id");
                            catBaikeID = articleClassParent.getInt("baike_id");
                            catStatus = articleClassParent.getInt("status");

                            // 父分类ID为0的是 groupItem
                            if (articleClassParent.getString("parent_id").equals("0")) {
                                // 新增组index索引
                                groupIndex++;
                                SiteCategoryListApater.TreeNode treeNodeGroup = new SiteCategoryListApater.TreeNode();
                                treeNodeGroup.catname = catName;
                                treeNodeGroup.baikeId = catBaikeID;
                                treeNodeGroup.id = catID;
                                treeNodeGroup.parentId = catParentID;
                                treeNodeGroup.status = catStatus;
                                Constant.right_group.add(treeNodeGroup);
                                hmGroupIndex.put(String.valueOf(catID), String.valueOf(groupIndex));
                                hmClassArrayIndex.put(String.valueOf(catID), String.valueOf(i));
                            }
                        }
                        // 给childItem 提前设置空位
                        int childSize = hmGroupIndex.size();
                        for (int i = 0; i < childSize; i++) {
                            Constant.right_child.add(null);
                        }

                        // 第二轮 其他
                        for (int i = 0; i < articleClassArray.length(); i++) {
                            articleClassChild = (JSONObject) articleClassArray.get(i);
                            catParentID = articleClassChild.getInt("parent_id");
                            catName = articleClassChild.getString("category_name");
                            catID = articleClassChild.getInt("id");
                            catBaikeID = articleClassChild.getInt("baike_id");
                            catStatus = articleClassChild.getInt("status");
                            String catParentIDStr = String.valueOf(catParentID);
                            String catParentInfo = hmGroupIndex.get(catParentIDStr);
                            // Entries whose parent id matches a group, and only those, become
                            // children; the list for that group is created on its first child.
                            if (catParentInfo != null) {
                                groupIndex = Integer.parseInt(catParentInfo);
                                List<SiteCategoryListApater.TreeNode> itemChild = Constant.right_child.get(groupIndex);
                                SiteCategoryListApater.TreeNode treeNodeChild = new SiteCategoryListApater.TreeNode();
                                treeNodeChild.catname = catName;
                                treeNodeChild.baikeId = catBaikeID;
                                treeNodeChild.id = catID;
                                treeNodeChild.parentId = catParentID;
                                treeNodeChild.status = catStatus;

                                // 第一次初始化时
                                if (itemChild == null) {
                                    // childItem 数据第一次添加
                                    List<SiteCategoryListApater.TreeNode> itemChild2 = new ArrayList<SiteCategoryListApater.TreeNode>();
                                    itemChild2.add(treeNodeChild);

                                    // 添加到相应位置
                                    Constant.right_child.set(groupIndex, itemChild2);
                                } else {
                                    // 追加item到 childitem 里
                                    itemChild.add(treeNodeChild);
                                }
                            }
                        }
                    } else {
                        // An empty "value" array is reported as an error toast.
                        String info_tip = CommonTool.dealNetworkError(jsonDataCatList);
                        if (info_tip != null) {
                            CommonTool.showToastTip(getApplicationContext(), info_tip);
                        } else {
                            CommonTool.showToastTip(getApplicationContext(), "获取分类出错，请点击菜单键刷新后重试");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(ArticleListActivity.class.getName(), e.getMessage(), e.fillInStackTrace());
            CommonTool.showToastTip(getApplicationContext(), "获取分类出错，请点击菜单键刷新后重试");
        }
    }

    private void loadCategoryList() {
        // Stale rows are dropped and the spinner shown before the background load. Exceptions from
        // initData are caught, so setCatExpandableListLV always runs and hides the spinner.
        if (right_expandCatList.getChildCount() > 0) {
            right_expandCatList.removeAllViewsInLayout();
        }
        setProgressBar(1);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 维护全局分类ArrayList对象
                    initData();
                } catch (Exception e) {
                    Log.e(getClass().getName(), e.getMessage(), e);
                }
                setCatExpandableListLV(right_expandCatList);
            }
        }).start();        
    }

    /** 加载一页文章列表数据 */
    private class LoadBindData extends AsyncTask<Void, Integer, String> {
        /**
         * Loads one page on a background thread and merges it into the shared list on the UI
         * thread.
         */
        private int pageSize;
        private int pageIndex;
        private List<Article> artList;

        public LoadBindData(int pageSize, int pageIndex) {
            this.pageSize = pageSize;
            this.pageIndex = pageIndex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-null tip is treated as a network failure of the last request. The refresh
            // indicator is stopped before any outcome is shown.
            String info_tip = CommonTool.dealNetworkError(jsonArtListData);
            mPullToRefreshListVeiw.onRefreshComplete();
            // 判断网络
            if (info_tip != null) {
                CommonTool.showToastTip(getApplicationContext(), info_tip);
            }
            // 文章总数为0
            else if (artAllCount == 0) {
                // A total of 0 shows the no-data layout, even when pulling for a later page.
                layoutNoData.setVisibility(View.VISIBLE);
                // article queried is zero
                CommonTool.showToastTip(getApplicationContext(), "分类文章列表为空!");
            }
            else {
                layoutNoData.setVisibility(View.GONE);
                if (artList != null && !artList.isEmpty()) {
                    // Only a reload clears existing rows; loading a further page appends to them.
                    if (mIsRefresh&&null!=mArtListNewData) {
                        mArtListNewData.clear();
                        if (mArtListIdData!=null) {
                            mArtListIdData.clear();
                        }
                    }
                    int intArtListLength = artList.size();
                    for (int i = 0; i < intArtListLength; i++) {
                        Article a = artList.get(i);
                        a.setArt_is_fav_show(0);
                        ArticleId artid = new ArticleId();
                        artid.setArt_id(a.getArt_id());
                        // The id is added only when not already present, using ArticleId's equals,
                        // so a duplicate article can appear in the list while its id is kept once.
                        if ((!mArtListIdData.contains(artid))) {
                            mArtListIdData.add(artid);
                        }
                    }

                    mArtListNewData.addAll(artList);
                    articleListAdapter.notifyDataSetChanged();

                    int artCurListCount = artList.size();
                    // Scrolls to the top only when the page just loaded had index 1.
                    if (pageIndex == 1)
                        articleListView.setSelection(0);
                    // 如果是尾页，则提示没有更多的了
                    if (pageIndex > 0 && artAllCount == articleListView.getCount() - 1) {
                        // 没有更多的了
                    }
                    // 根据本页文章数据与每页展示数判断是否是尾页，如果是尾页，则提示没有更多的了
                    if (artAllCount >= pagePerCount && artCurListCount < pagePerCount) {
                        // 没有更多的了
                    }
                } else {
                    // 没有更多数据的情况
                    if (!isNetWorkError) {
                        // no more data
                        CommonTool.showToastTip(getApplicationContext(), "没有更多数据!");
                    }
                    // 获取列表数据不对的情况
                    else {
                        CommonTool.showToastTip(getApplicationContext(), "获取更多分类文章列表出错，请点击菜单键刷新后重试!");
                    }
                }
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the UI thread. pageIndexGlobal advances only when the page has rows, and
            // the "OK" result is not read by onPostExecute.
            artList = getData(pageSize, pageIndex);
            String requestResult = null;
            if (artList != null && artList.size() > 0) {
                pageIndexGlobal++;
                requestResult = "OK";
            }
            return requestResult;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this instance in BaseActivity each time it becomes visible.
        BaseActivity.mArticleListActivity = this;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As first page, Back closes the left menu if it is open and otherwise is handed to
        // UITool; it is consumed in both cases. In every other setup Back follows the default
        // handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (Constant.FIRSTPAGEFLAG == R.id.menu_btn_article) {
                if (slidingView.getNowState() == SlidingView.STATE_LEFT) {
                    slidingView.showMain();
                } else {
                    UITool.onBackButtonPressedAtTabIndex(this);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
