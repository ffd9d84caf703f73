/*
 * Shows one article in a WebView, using a channel id read from string resources and an article id
 * taken from the launching Intent's extras. onCreate reads the extras, wires the views and
 * listeners, and calls reloadUI once the network check passes. reloadUI shows the loading
 * indicator and installs ArtShowPlugin as the page's script bridge. Through that bridge the page
 * script pushes its title, summary, domain and image URL into fields, which the share button later
 * reads. Back presses walk the WebView history before closing the screen, and the options menu
 * reloads the page or toggles full screen.
 */
package com.vallavex.qiye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.model.AppParcelable;
import com.vallavex.qiye.model.Article;
import com.vallavex.qiye.model.ArticleId;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.OverrideGestureListener;
import com.mobclick.android.MobclickAgent;

import java.net.URLDecoder;
import java.util.List;

public class SiteArticleViewActivity extends Activity implements View.OnTouchListener {

    private static final String TAG = "SiteArticleViewActivity";

    /**
     * Request code passed to the network check; onActivityResult reloads the page only when a
     * RESULT_OK result arrives under this same code.
     */
    final int mRequestCode = 10010;

    String artPara = null;
    int mArticleId = -1;
    int app_baike_id;

    WebView wvArtShow = null;
    WebSettings ws = null;
    String urlArtShow = null;
    int cacheArtHours = -1;          // 缓存小时数

    Article mArt = null;
    int mArtPosition = 0;
    List<ArticleId> mArtListIdData = null;
    private boolean isSpecialOffers;
    private View pb;
    private View pb_text;
    /**
     * Taken from the DISABLE_NAV_BUTTON extra, which defaults to true when absent.
     */
    private boolean mDisableNavButton = true;
    /**
     * These four fields are filled only by ArtShowPlugin calls from the page script. They start
     * empty, so sharing before the page has reported a title ends in the error toast.
     */
    private String articleTitle = "";
    private String img_url = "";
    private String articleUrl = "";
    private String mArticleSummary = "";
    private ImageButton imgbtnArtShare;
    private GestureDetector mGestureDetrctor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baike_site_article_view);
        isSpecialOffers = getIntent().getBooleanExtra("is_special_offers", false);
        // Both the activity and the WebView feed touches to this detector, so it must exist before
        // onTouch can be reached through the WebView listener set below.
        mGestureDetrctor = new GestureDetector(new OverrideGestureListener(SiteArticleViewActivity.this));
        // 是否能获取到 Bundle参数
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            CommonTool.showToastTip(SiteArticleViewActivity.this, "系统忙，请稍后访问!");
            SiteArticleViewActivity.this.finish();
            return;
        } else {
            // ART_PARCELABLE is treated as always present: its info is cast to Article and
            // supplies mArticleId. ART_ID_LIST is optional and leaves mArtListIdData null when
            // missing.
            AppParcelable artParcelable = bundle.getParcelable("ART_PARCELABLE");
            mArt = (Article) artParcelable.getInfo();
            artParcelable = bundle.getParcelable("ART_ID_LIST");
            if (artParcelable != null) {
                mArtListIdData = (List<ArticleId>) artParcelable.getInfo();
            }
            mArtPosition = bundle.getInt("ART_POSITION", 0);
            mArticleId = mArt.getArt_id();
            mDisableNavButton = bundle.getBoolean("DISABLE_NAV_BUTTON", true);
        }
        // 是否能获得 百科频道号
        Intent intent = getIntent();
        if (intent == null) {
            CommonTool.showToastTip(SiteArticleViewActivity.this.getBaseContext(), "百科站点参数传递失败");
            SiteArticleViewActivity.this.finish();
            return;
        } else {
            try {
                // A non-numeric resource value is mapped to 0, and a 0 from either source closes
                // the screen before any view is set up.
                this.app_baike_id = Integer.parseInt(SiteArticleViewActivity.this.getString(R.string.app_baike_id));
            } catch (NumberFormatException e) {
                this.app_baike_id = 0;
            }
            if (this.app_baike_id == 0) {
                CommonTool.showToastTip(SiteArticleViewActivity.this.getBaseContext(), "百科站点参数传递失败");
                SiteArticleViewActivity.this.finish();
                return;
            }
        }
        wvArtShow = (WebView) this.findViewById(R.id.wv_art_show);
        wvArtShow.setOnTouchListener(this);
        pb = this.findViewById(R.id.art_show_loading_pb);
        pb_text = this.findViewById(R.id.art_show_loading_tip);
        wvArtShow.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                CommonTool.showToastTip(SiteArticleViewActivity.this, "系统忙，请稍后访问!");
                Log.e(TAG, "错误[" + errorCode + " - " + failingUrl + "]： " + description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlLink) {
                // Every path returns true, so the WebView never follows a tapped link itself;
                // pages change only through loadUrl and goBack.
                if (TextUtils.indexOf(urlLink, "att.hudong.com") > 0) {

                } else if (TextUtils.indexOf(urlLink, "vallavex.com") < 0) {

                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Undoes the loading state that reloadUI set, showing the page and hiding both
                // indicator views.
                wvArtShow.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
                pb_text.setVisibility(View.GONE);
                // imgbtnArtShare is assigned further down in onCreate, but this callback only runs
                // after reloadUI starts a load, which happens after that assignment.
                imgbtnArtShare.setClickable(true);
            }
        });
        TextView tvTitle = (TextView) this.findViewById(R.id.art_title_tv);
        if (isSpecialOffers) {
            tvTitle.setText("优惠详情");
        } else {
            tvTitle.setText("文章详情");
        }
        if (mDisableNavButton) {
        }
        imgbtnArtShare = (ImageButton) this.findViewById(R.id.art_toolbar_share_button);
        ImageButton imgbtnArtBack = (ImageButton) this.findViewById(R.id.art_toolbar_back_button);
        imgbtnArtShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Log.d("articleTitle", articleTitle);
                String action = Intent.ACTION_SEND;
                String title = "【分享】";
                if (!TextUtils.isEmpty(articleTitle)) {
                    StringBuffer sbImgUrlNew = null;
                    // Builds the thumbnail URL for images on the image host. For .../pic.jpg the
                    // result is .../pic_s.jpg. For .../pic_120.jpg everything from the first
                    // underscore in the whole string is dropped and "_s" plus the extension is
                    // appended, giving .../pic_s.jpg.
                    if (img_url != null && TextUtils.indexOf(img_url, "att.hudong.com") > 0) {
                        sbImgUrlNew = new StringBuffer("");
                        if (img_url.indexOf("_") < 0) {
                            sbImgUrlNew
                                    .append(img_url.substring(0, img_url.lastIndexOf(".")));
                            sbImgUrlNew.append("_s");
                            sbImgUrlNew.append(img_url.substring(
                                    img_url.lastIndexOf(".")));
                        } else if (img_url.indexOf("_") > 0) {
                            sbImgUrlNew
                                    .append(img_url.substring(0, img_url.indexOf("_")));
                            sbImgUrlNew.append("_s");
                            sbImgUrlNew.append(img_url.substring(
                                    img_url.lastIndexOf(".")));
                        }
                    }
                    // The shared text is the title, then a page link whose subdomain is the domain
                    // reported by the page and whose file name carries the id, then the app name.
                    // For id 42 the page part is article-42.html.
                    String appName = (String) getText(R.string.app_name);
                    StringBuilder content = new StringBuilder("【分享】");
                    content.append(articleTitle);
                    content.append("  ").append("http://");
                    content.append(articleUrl);
                    content.append(".vallavex.com/article-")
                            .append(mArticleId).append(".html");
                    content.append("【来自").append(appName).append(" Android App】");
                    // The text is sent together with the image MIME type and the rewritten
                    // thumbnail URL. The URL is null when the image is not on the image host.
                    CommonTool
                            .startActivityAction(action, title, SiteArticleViewActivity.this, title,
                                    content.toString(), "image/*",
                                    sbImgUrlNew == null ? null : sbImgUrlNew.toString());
                } else {
                    CommonTool.showToastTip(SiteArticleViewActivity.this, "分享出错");
                }
            }
        });
        imgbtnArtBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SiteArticleViewActivity.this.finish();
                // 退出动画
                CommonTool.closeAnimation(SiteArticleViewActivity.this);
            }
        });
        // When the check fails, nothing loads here, and loading then waits for onActivityResult.
        if (CommonTool.checkNetWorkStatus(SiteArticleViewActivity.this, mRequestCode)) {
            reloadUI();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session opened here is closed in onPause, so the two calls stay paired
        // across the lifecycle.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        boolean bRet = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first walks the WebView history. Only when there is nothing left does it close
            // the screen with the exit animation. The event argument is never read on this path.
            if (wvArtShow.canGoBack()) {
                wvArtShow.goBack();
                bRet = true;
            } else {
                SiteArticleViewActivity.this.finish();
                // 退出动画
                CommonTool.closeAnimation(this);
                bRet = true;
            }
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The titles double as item identities, since onOptionsItemSelected matches on these exact
        // strings.
        menu.add("刷新").setIcon(R.drawable.menu_item_refresh);
        menu.add("全屏模式").setIcon(R.drawable.menu_item_fullscreen);
        return true;
    }

    // 选择菜单后的动作
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Toggles by renaming the item. Full screen hides the nav bar and toolbar and switches the
        // title to normal mode, and choosing that title shows both again and restores the
        // full-screen title.
        if (TextUtils.equals(item.getTitle(), "全屏模式")) {
            View linearNavLayout = this.findViewById(R.id.layout_nav);
            View linearArtToolbarLayout = this.findViewById(R.id.art_toolbar_layout);
            linearNavLayout.setVisibility(View.GONE);
            linearArtToolbarLayout.setVisibility(View.GONE);
            item.setTitle("正常模式").setIcon(R.drawable.menu_item_normalscreen);
        } else if (TextUtils.equals(item.getTitle(), "正常模式")) {
            View linearNavLayout = this.findViewById(R.id.layout_nav);
            View linearArtToolbarLayout = this.findViewById(R.id.art_toolbar_layout);
            linearNavLayout.setVisibility(View.VISIBLE);
            linearArtToolbarLayout.setVisibility(View.VISIBLE);
            item.setTitle("全屏模式");
        } else if (TextUtils.equals(item.getTitle(), "刷新")) {
            reloadUI();
        }
        return true;
    }

    // ① 系统从其它页面返回该页面时触发
    // ② 对话框关闭时触发
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pairs with the mRequestCode passed to checkNetWorkStatus, so a successful return
        // triggers the load that onCreate skipped.
        if (requestCode == mRequestCode && resultCode == Activity.RESULT_OK) {
            reloadUI();
        }
    }

    // 更新界面
    private void reloadUI() {
        pb.setVisibility(View.VISIBLE);
        pb_text.setVisibility(View.VISIBLE);
        // Sharing stays off until onPageFinished, because the fields it reads are filled by the
        // page being loaded.
        imgbtnArtShare.setClickable(false);
        wvArtShow.setVisibility(View.GONE);
        ws = wvArtShow.getSettings();
        ws.setAllowFileAccess(true);                    // 设置是否允许WebView使用File协议
        ws.setJavaScriptEnabled(true);
        // Registered under the name the page script calls. It is added again on every reload,
        // including a refresh from the menu.
        wvArtShow.addJavascriptInterface(new ArtShowPlugin(), "artShowAction");
        // The server page is chosen by the channel id and the article id, so both must be set
        // before this runs.
        String url = "http://www.vallavex.com/api.php?m=article&a=view2&baike_id=" + app_baike_id
                + "&article_id=" + mArticleId;
        // 加载URL地址
        wvArtShow.loadUrl(url);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself go through the same detector as the WebView's.
        return mGestureDetrctor.onTouchEvent(event);
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Returning the detector's result means an event it reports as handled is kept from the
        // WebView.
        return mGestureDetrctor.onTouchEvent(event);
    }

    /**
     * Bridge object exposed to the page script. The script reports article data into the
     * activity's fields and asks for image display, reloads and back navigation.
     */
    private class ArtShowPlugin {

        public void showImg(String imgsrc) {
            if (CommonTool.checkNetWorkStatus(SiteArticleViewActivity.this, mRequestCode)) {
                // Only images on the image host are opened. The URL is rewritten to the large
                // variant, so .../pic.jpg and .../pic_120.jpg both become .../pic_950.jpg by the
                // same underscore rule the share thumbnail uses.
                if (TextUtils.indexOf(imgsrc, "att.hudong.com") > 0) {
                    String urlLinkNewTmp = null;
                    if (imgsrc.indexOf("_") < 0) {
                        urlLinkNewTmp = imgsrc.substring(0, imgsrc.lastIndexOf("."));
                        urlLinkNewTmp += "_950" + imgsrc.substring(imgsrc.lastIndexOf("."));
                    } else if (imgsrc.indexOf("_") > 0) {
                        urlLinkNewTmp = imgsrc.substring(0, imgsrc.indexOf("_"));
                        urlLinkNewTmp += "_950" + imgsrc.substring(imgsrc.lastIndexOf("."));
                    }
                    // Copied into a final local so the Runnable below can read it.
                    final String URL_LINK_NEW = urlLinkNewTmp;

                    // The image screen is started with the rewritten URL under the imgURL extra.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Intent itent = new Intent();
                            itent.setClass(SiteArticleViewActivity.this,
                                    SiteArticleImageShowActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("imgURL", URL_LINK_NEW);
                            itent.putExtras(bundle);
                            //通过Intent对象启动另外一个Activity
                            SiteArticleViewActivity.this.startActivity(itent);
                        }
                    }).start();
                }
            }
        }

        public void getArticleTitle(String title) {
            // The page sends title and summary URL-encoded, and they are decoded here before the
            // share text uses them.
            articleTitle = URLDecoder.decode(title);
            Log.d("标题", articleTitle);
        }

        public void getArticleSummary(String summary) {
            mArticleSummary = URLDecoder.decode(summary);
            Log.d("摘要", mArticleSummary);
        }

        public void getArticleDomain(String domain) {
            // Stored as given, without decoding, because it is used as a subdomain in the shared
            // link.
            articleUrl = domain;
            Log.d("域名", articleUrl);
        }

        public void getArticleImageUrl(String imageUrl) {
            img_url = imageUrl;
            Log.d("图片", img_url);
        }

        // 页面脚本在后台线程中调用这些方法，WebView与页面的操作交给UI线程
        public void loadPage() {
            // Same URL as reloadUI, but the loading indicator is not shown again.
            String url = "http://www.vallavex.com/api.php?m=article&a=view2&baike_id=" + app_baike_id
                    + "&article_id=" + mArticleId;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wvArtShow.loadUrl(url);
                }
            });
        }

        public void backLast() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Routes through onKeyDown so a script-requested back behaves exactly like the
                    // hardware back key.
                    onKeyDown(KeyEvent.KEYCODE_BACK, null);
                }
            });
        }
    }
}
