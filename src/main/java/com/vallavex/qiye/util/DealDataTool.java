/*
 * Fetches JSON from the remote api.php service through CommonTool.getDataFromUrl and turns it into
 * the app's model objects. Most features come as a pair: one method builds a query URL and returns
 * the raw response string, and a static parser is later handed that string, so fetching and
 * parsing can happen at different times. Every parser accepts only a top-level status of 1 and
 * reads its payload from value. Failure is reported in mixed ways: some parsers return null,
 * others return an empty or partly filled list, and the fetch methods pass CommonTool's marker
 * strings such as NETWORK_ERROR through unchanged.
 */
package com.vallavex.qiye.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.model.AboutInfo;
import com.vallavex.qiye.model.Advertise;
import com.vallavex.qiye.model.Article;
import com.vallavex.qiye.model.ContactInfo;
import com.vallavex.qiye.model.WendaAnswer;
import com.vallavex.qiye.model.WendaComment;
import com.vallavex.qiye.model.WendaQuestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state; every member is a static call, and the only side effect besides logging is the
 * saved id list in getIndexTuiguangImageList.
 */
public class DealDataTool {

	//获取百科名片信息
	public static AboutInfo getQiyeAboutInfo(int baike_id, Activity activity){
		String url="http://www.vallavex.com/api.php?datatype=json&m=business&a=aboutme&baikeid="+baike_id;
		String jsonData=CommonTool.getDataFromUrl(url,activity);
		// getDataFromUrl reports failure with marker strings instead of throwing, so these must be
		// filtered before parsing; any marker, or an empty body, gives null.
		if(TextUtils.isEmpty(jsonData)||TextUtils.equals(jsonData, "NETWORK_ERROR")||TextUtils.equals(jsonData, "NETWORK_NOT_CONNECT"))  return null;
		try {
			JSONObject  jsonDataObj=new JSONObject(jsonData);
			// Any status other than 1 falls through to return null, and a missing status key
			// throws into the catch, which also ends in null.
			if ( jsonDataObj!=null&&(jsonDataObj.getInt("status")==1))
			{
				JSONObject  jsonValueDataObj=jsonDataObj.getJSONObject("value");
				if(jsonValueDataObj!=null){
					AboutInfo ai=new AboutInfo();
					// getString throws for an absent key, so a payload lacking name, logo or about
					// yields null instead of a half-filled AboutInfo.
					ai.name=jsonValueDataObj.getString("name"); 
					ai.logo=jsonValueDataObj.getString("logo");
					ai.about=jsonValueDataObj.getString("about");
					return ai;
				}
			}
		} catch (JSONException e) {
			Log.e(DealDataTool.class.getName(),e.getMessage(),e);
		}
		return null;
	}
	//获取百科联系方式
	public static ContactInfo getQiyeContactInfo(int baike_id, Activity activity){
		String url="http://www1.vallavex.com/api.php?m=business&a=intro&datatype=json&baikeid="+baike_id;
		String jsonData=CommonTool.getDataFromUrl(url,activity);
		// Besides the usual markers, this endpoint's response is also rejected when it is the
		// literal text undefined method.
		if(TextUtils.isEmpty(jsonData)||TextUtils.equals(jsonData, "NETWORK_ERROR")||TextUtils.equals(jsonData, "NETWORK_NOT_CONNECT")||TextUtils.equals(jsonData, "undefined method")) return null;
		try {
			JSONObject  jsonDataObj=new JSONObject(jsonData);
			if ( jsonDataObj!=null&&(jsonDataObj.getInt("status")==1))
			{
				JSONObject  jsonValueDataObj=jsonDataObj.getJSONObject("value");
				if(jsonValueDataObj!=null){
					ContactInfo ci=new ContactInfo();
					ci.name=jsonValueDataObj.getString("name");
					ci.intro=jsonValueDataObj.getString("about");
					ci.address=jsonValueDataObj.getString("address");
					ci.logo=jsonValueDataObj.getString("logo");
					ci.phone=jsonValueDataObj.getString("phone");
					// location is expected as lon,lat; when it is empty, lon and lat keep whatever
					// defaults ContactInfo gives them.
					String location=jsonValueDataObj.getString("location");
					if(!TextUtils.isEmpty(location))
					{
						String locations[]=TextUtils.split(location, ",");
						// Only exactly two parts are used: "116.4,39.9" sets lon 116.4 and lat
						// 39.9, while "116.4" or "1,2,3" leaves both untouched.
						if(locations!=null&&locations.length==2)
						{
							// Each coordinate is parsed on its own, so "x,39.9" gives lon 0 and
							// lat 39.9 instead of discarding the whole contact.
							try{ci.lon = Double.parseDouble(locations[0]); }
							catch (NumberFormatException e1){ci.lon=0;}
							try{ci.lat = Double.parseDouble(locations[1]); }
							catch (NumberFormatException e1){ci.lat=0;}
						}
					}
					return ci;
				}
			}
		} catch (JSONException e) {
			Log.e(DealDataTool.class.getName(),e.getMessage(),e);
		}
		return null;
	}
	
	//获取百科主页推广数据
	public static String getJsonIndexTuiguangImageList(int baike_id, int pageIndex, Activity activity)
	{
		// The response is returned raw, markers included, for isSwitchIndex or
		// getIndexTuiguangImageList to interpret; this overload adds share=new, the one below does
		// not.
		String url="http://www1.vallavex.com/api.php?datatype=json&m=app_promotion&a=get_image&baikeid="+baike_id+"&page="+pageIndex+"&count=10&version=2.0&share=new";
		return CommonTool.getDataFromUrl(url,activity);
	}
	
	//判断是否需要切换至主页
	public static boolean isSwitchIndex(String jsonData){
		// A non-null result from dealNetworkError is taken as a network failure.
		String info=CommonTool.dealNetworkError(jsonData);
		if(info!=null){//网络错误时
			return true;
		}else{
			try{
				JSONObject jsonDataObj=new JSONObject(jsonData);
				// getJSONArray throws when value is missing or not an array, which the catch turns
				// into true.
				if(jsonDataObj!=null&&jsonDataObj.getInt("status")==1&&jsonDataObj.getJSONArray("value")!=null)//首先判断是否有数据
				{
					int jaLen = jsonDataObj.getJSONArray("value").length();
					if(jaLen>0)return true;
				}
				// False only when status is not 1 or value is an empty array; network errors,
				// parse errors and non-empty data all give true.
				return false;
			}catch(JSONException e){
				Log.e(DealDataTool.class.getName(),e.getMessage(),e);
				return true;
			}
		}
	}
	
	//主页推广数据解析
	public static List<Article> getIndexTuiguangImageList(String jsonData, Activity activity)
	{
		// The list is always returned non-null, so failures show up as an empty or short list,
		// never as null.
		List<Article> lstIndexTuiguangData= new ArrayList<Article>();
		if(TextUtils.isEmpty(jsonData)||TextUtils.equals(jsonData, "NETWORK_ERROR")||TextUtils.equals(jsonData, "NETWORK_NOT_CONNECT"))
		{
			return lstIndexTuiguangData;
		}
		try{
			JSONObject jsonDataObj=new JSONObject(jsonData);
			if(jsonDataObj!=null&&jsonDataObj.getInt("status")==1&&jsonDataObj.getJSONArray("value")!=null)
			{
				int jaLen = jsonDataObj.getJSONArray("value").length();
				if(jaLen>0)
				{
					JSONArray ja=jsonDataObj.getJSONArray("value");
					// Collects each item's id in response order so they can be saved after the
					// loop.
					JSONArray jsonSerIds=new JSONArray();
					for(int i = 0 ; i < jaLen ; i++) {
						JSONObject jsonItemObj = ja.getJSONObject(i);
						Article art = new Article();
						
						art.id=jsonItemObj.getString("id");//广告唯一标识
						jsonSerIds.put(art.id);
						art.type=jsonItemObj.getInt("type");//广告类型
						// getString throws when articleid is absent, ending the loop: items
						// already added stay in the returned list, but the id list is not saved.
						if(!TextUtils.isEmpty(jsonItemObj.getString("articleid"))){//文章id
							// optInt yields 0 when articleid is present but not numeric, e.g.
							// "abc" gives art_id 0.
							art.art_id=jsonItemObj.optInt("articleid");
						}
						art.advertise_url=jsonItemObj.getString("url");//跳转链接
						art.art_title=jsonItemObj.getString("title");
						art.art_content=jsonItemObj.getString("content");
						art.art_public_time=jsonItemObj.getString("publish_time");
						// A non-numeric views value throws here with the same partial-list effect
						// as a missing key.
						art.art_views=jsonItemObj.getLong("views");
						art.art_image_url=jsonItemObj.getString("image_url");
						lstIndexTuiguangData.add(art);
					}
					// Overwrites the previously saved ids with this response's ids, e.g.
					// ["12","15"]; reached only when every item parsed.
					CommonTool.setGlobal("Config","LOCAL_HAVE_SHOWN_ADVERTISE_SERIDS",jsonSerIds.toString(),activity);//保存本地已显示的serids
				}
			}
		}catch(JSONException e){
			Log.e(DealDataTool.class.getName(),e.getMessage(),e);
		}
		return lstIndexTuiguangData;
	}
	//获取主页推广数据
	public static String getJsonIndexTuiguangImageList(int baike_id, int pageIndex,Activity activity,boolean isexpired)
	{
		String url="http://www1.vallavex.com/api.php?datatype=json&m=app_promotion&a=get_image&baikeid="+baike_id+"&page="+pageIndex+"&count=10&version=2.0";
		// isexpired=1 is appended only when asked; unlike the overload above, share=new is never
		// sent.
		if(isexpired)url+="&isexpired=1";
		return CommonTool.getDataFromUrl(url,activity);
	}
	/**
	 * 获取百科单个站点数据服务的接口url
	 * @param i 1获取栏目列表 2文章列表 3单文章内容
	 * @param para
	 */
	public static String getSiteIntefaceURL(int i,String para)
	{
		// para is appended verbatim as extra query text, so the caller must supply it already in
		// key=value&key=value form.
		switch (i) {
			case 1://获取栏目list列表				
				return "http://www.vallavex.com/api.php?m=category&datatype=json&a=list&" + para;
			// The checks run in order, so a para containing both category_id and ids gets the
			// category list URL; ids alone returns null. The hot test needs the text after
			// position 0, so a para beginning with hot falls through to the latest-articles URL.
			case 2://获取文章列表
				//站点文章分类列表
				if(TextUtils.indexOf(para, "category_id")>=0)//cid
					return "http://www.vallavex.com/api.php?datatype=json&m=article&a=list&" + para + "&share=new";
				else if(TextUtils.indexOf(para, "ids")>=0) //百科热推文章
					return null;
				else if(TextUtils.indexOf(para, "hot")>0)//热门文章
					return "http://www.vallavex.com/api.php?datatype=json&m=article&" + para + "&share=new";
				else  //最新文章
					return "http://www.vallavex.com/api.php?datatype=json&m=article&a=new&" + para + "&share=new";
			case 3://获取文章详情
				return "http://www.vallavex.com/api.php?datatype=json&m=article&a=view&" + para;
		}
		// Any i other than 1, 2 or 3 returns null.
		return null;
	}
	
	/**
	 * 从json文章列表数据获取文章列表数据
	 * @param jsonArtListData  json文章列表数据
	 * @return 文章列表数据
	 */
	public static ArrayList<Article> getSiteArtListData(String jsonArtListData)
	{
		// A null input passes this check and is caught below, where jsonArtListObject stays null.
		if(jsonArtListData!=null&&(TextUtils.equals(jsonArtListData,"NETWORK_ERROR")||TextUtils.equals(jsonArtListData,"NETWORK_NOT_CONNECT")))//网络错误处理
		{
			return null;
		}
		else
		{
			JSONObject jsonArtListObject=null;
			
			if(jsonArtListData!=null){
				try
				{
					jsonArtListObject=new JSONObject(jsonArtListData);
				}
				catch(JSONException e)
				{
					Log.e(CommonTool.class.getName(),e.getMessage(),e.fillInStackTrace());
					Log.e(CommonTool.class.getName(),"ArticleList JSONData is Null: "+jsonArtListData);
					return null;
				}
			}
			if(jsonArtListObject==null)
			{
				return null;
			}
			else
			{
				JSONArray jaArtList = null;
				try
				{
					jsonArtListObject = jsonArtListObject.getJSONObject("value");
					// Both a JSON null and the string "null" are treated as no article list.
					if (!jsonArtListObject.isNull("articlelist") && !TextUtils.equals("null", jsonArtListObject.getString("articlelist")))
					{
						jaArtList =jsonArtListObject.getJSONArray("articlelist");
					}
				}
				catch(JSONException e)
				{
					Log.e(CommonTool.class.getName(),e.getMessage(),e.fillInStackTrace());
					return null;
				}
				// An empty or absent list returns null, not an empty ArrayList, so callers must
				// treat null as "no articles" as well as "error".
				if(jaArtList!=null&&jaArtList.length()>0)//判断是否有文章列表
				{
					ArrayList<Article> artListData=new ArrayList<Article>();
					JSONObject joArt=null;
					// These holders are reused across iterations; each one is overwritten before
					// it is read, so no value leaks between items.
					int art_id=0;
					String art_title="";
					String art_summary="";
					String art_image_url="";
					int n = jaArtList.length();
					for(int i=0;i<n;i++)
					{
						try
						{
							joArt=(JSONObject)jaArtList.get(i);	
							art_id = joArt.getInt("id");
							art_title = joArt.getString("title");
							art_summary = joArt.getString("summary");
							art_image_url = joArt.getString("image_url");
							// These two values are read only so that a missing last_update_date or
							// views throws, which makes the whole method return null and drops
							// items already parsed.
							joArt.getString("last_update_date");
							joArt.getLong("views");
						}
						catch(JSONException e)
						{
							Log.e(CommonTool.class.getName(),e.getMessage(),e.fillInStackTrace());
							return null;
						}
						Article art = new Article();
						// Only id, title, summary and image URL reach the Article.
						art.setArt_id(art_id);
						art.setArt_title(art_title);
						art.setArt_summary(art_summary);
						art.setArt_image_url(art_image_url);
						artListData.add(art);
					}
					return artListData;
				}
				else
				{
					return null;
				}
			}
		}
	}
	/**
	 * 获取百科文章详情json数据
	 * @param para
	 * @param activity
	 */
	public static String getSiteArtJsonData(String para, Activity activity)
	{
		String url = "http://www.vallavex.com/api.php?datatype=json&m=article&a=view&"+ para;
		return CommonTool.getDataFromUrl(url,activity);
	}
	/** 百科问答之问题列表json数据
	 */
    public static String getBaikeWendaQuestionListJsonData(Activity activity, int pageNow, int pagePerCount, int baikeId) 
    {
		// Parameters are concatenated without encoding, which is fine for the int values used
		// here.
		StringBuffer sbURL=new StringBuffer("");
		sbURL.append("http://www1.vallavex.com/api.php?m=ask&a=question_list&datatype=json");
		sbURL.append("&baikeid=" +baikeId);
		sbURL.append("&count="+pagePerCount);
		sbURL.append("&page="+pageNow);
		return CommonTool.getDataFromUrl(sbURL.toString(),activity);
	}
    
	/**百科问答之问题列表数据处理
     * @param jsonQuestionListData
     * @return 问题列表数据集合
     */
	public static List<WendaQuestion> getBaikeWendaQuestionListFromJsonData(String jsonQuestionListData) 
	{
		// Returns null on any JSON error, an empty list when status is not 1 or the list is empty,
		// otherwise one entry per non-null item.
		List<WendaQuestion> lstQuestion=new ArrayList<WendaQuestion>();
		try
		{
			JSONObject jsonQuestionListObj=new JSONObject(jsonQuestionListData);
			// The value is discarded; the call only requires that msg exists, otherwise the method
			// returns null.
			jsonQuestionListObj.getString("msg");
			if(jsonQuestionListObj.getInt("status")==1){
				JSONObject jsonValue = jsonQuestionListObj.getJSONObject("value");
				if(jsonValue != null){
					// Questions sit under value.list, unlike the comment and later answer pages,
					// whose value is the array itself.
					JSONArray  jaQuestionList = jsonValue.getJSONArray("list");
					int jaQuestionListLength = 0;
					if(jaQuestionList != null)
						jaQuestionListLength = jaQuestionList.length();
					if(jaQuestionListLength > 0){
						for(int i=0;i<jaQuestionListLength;i++){
							JSONObject jsonQuestionObj=jaQuestionList.getJSONObject(i);
							if(jsonQuestionObj!=null){
								WendaQuestion wq = new WendaQuestion();
								wq.id = jsonQuestionObj.getInt("id");
								wq.question = jsonQuestionObj.getString("question");
								wq.usernick = jsonQuestionObj.getString("usernick");
								wq.question_time = jsonQuestionObj.getString("question_time");
								wq.reply_total = jsonQuestionObj.getInt("reply_total");
								wq.referer = jsonQuestionObj.getString("referer");
								wq.sid = jsonQuestionObj.getString("sid");
								// Tags are split on commas and trimmed into single-key maps, e.g.
								// "a, b" becomes [{TAG=a},{TAG=b}]; empty tags leave wq.tags at
								// its default.
								if(!TextUtils.isEmpty(jsonQuestionObj.getString("tags"))){
									String tags[]=TextUtils.split(jsonQuestionObj.getString("tags"), ",");
									if(tags.length>0){
										List<Map<String,String>> lstTags=new ArrayList<Map<String,String>>();
										int n=tags.length;
										for(int j=0;j<n;j++){
											Map<String,String> m=new HashMap<String,String>();
											m.put("TAG", tags[j].trim());
											lstTags.add(m);
										}
										wq.tags = lstTags;
									}
								}
								lstQuestion.add(wq);
							}
						}
					}
				}
			}
		}
		catch(JSONException e)
		{
			Log.e(DealDataTool.class.getName(),e.getMessage(),e.fillInStackTrace());
			return null;
		}
		return lstQuestion;
	}

	/**
	 * 百科问答之答案列表json数据
	 * @param activity 
	 * @param pageNow
	 * @param questionId
	 * @return 答案列表数据
	 */
    public static String getBaikeWendaAnswerListJsonData(Activity activity, int pageNow, int questionId)
    {
		StringBuffer sbURL=new StringBuffer("");
		// The page size comes from a string resource; Integer.parseInt throws an unchecked
		// NumberFormatException, which is not caught here, if that text is not a plain integer.
		int page_per_count=Integer.parseInt(activity.getString(R.string.wenda_answer_list_per_count));
		sbURL.append("http://www1.vallavex.com/api.php?m=ask&a=answered_list&datatype=json");
		sbURL.append("&questionid=" +questionId);
		sbURL.append("&count="+page_per_count);
		sbURL.append("&page="+pageNow);
		return CommonTool.getDataFromUrl(sbURL.toString(),activity);
	}
    
    /**
     * @param jsonAnswerListData
     * @return 解析第一页答案列表数据集合
     */
	public static List<WendaAnswer> getBaikeWendaAnswerPageOneListFromJsonData(String jsonAnswerListData) 
	{
		// Same result contract as the question parser: null on JSON error, otherwise a possibly
		// empty list.
		List<WendaAnswer> lstAnswer = new ArrayList<WendaAnswer>();
		try
		{
			JSONObject jsonAnswerListObj=new JSONObject(jsonAnswerListData);
			jsonAnswerListObj.getString("msg");
			if(jsonAnswerListObj.getInt("status")==1){
				JSONObject jsonValue = jsonAnswerListObj.getJSONObject("value");
				if(jsonValue != null){
					// On the first page answers are nested under value.answerlist; later pages use
					// the flat layout parsed by the method below.
					JSONArray  jaAnswerList = jsonValue.getJSONArray("answerlist");
					if(jaAnswerList != null){
						int jaAnswerListLength = 0;
						if(jaAnswerList != null)
							jaAnswerListLength = jaAnswerList.length();
						if(jaAnswerListLength > 0){
							for(int i=0;i<jaAnswerListLength;i++){
								JSONObject jsonAnswerObj=jaAnswerList.getJSONObject(i);
								if(jsonAnswerObj!=null){
									WendaAnswer wa = new WendaAnswer();
									wa.answer_id = jsonAnswerObj.getInt("answer_id");
									wa.answer = jsonAnswerObj.getString("answer");
									
									wa.answer_nick = jsonAnswerObj.getString("answer_nick");
									wa.answer_time = jsonAnswerObj.getString("answer_time");
									wa.accept_state = jsonAnswerObj.getInt("accept_state");
									wa.vote_total = jsonAnswerObj.getInt("vote_total");
									wa.comment_total = jsonAnswerObj.getInt("comment_total");
									wa.referer = jsonAnswerObj.getString("referer");
									wa.sid = jsonAnswerObj.getString("sid");
									lstAnswer.add(wa);
								}
							}
						}
					}
				}
			}
		}
		catch(JSONException e)
		{
			Log.e(DealDataTool.class.getName(),e.getMessage(),e.fillInStackTrace());
			return null;
		}
		return lstAnswer;
	}
	
	 /**
     * 解析除了第一页之外的答案列表数据
     * @param jsonAnswerListData
     */
	public static List<WendaAnswer> getBaikeWendaAnswerListFromJsonData(String jsonAnswerListData) 
	{
		List<WendaAnswer> lstAnswer=new ArrayList<WendaAnswer>();
		try
		{
			JSONObject jsonAnswerListObj=new JSONObject(jsonAnswerListData);
			jsonAnswerListObj.getString("msg");
			if(jsonAnswerListObj.getInt("status")==1){
				// Here value must itself be the answer array, so passing a first-page response
				// throws and the method returns null.
				JSONArray  jaAnswerList = jsonAnswerListObj.getJSONArray("value");
				if(jaAnswerList != null)
				{
					int jaAnswerListLength = 0;
					if(jaAnswerList != null)
						jaAnswerListLength = jaAnswerList.length();
					if(jaAnswerListLength > 0){
						for(int i=0;i<jaAnswerListLength;i++){
							JSONObject jsonAnswerObj=jaAnswerList.getJSONObject(i);
							if(jsonAnswerObj!=null){
								WendaAnswer wa = new WendaAnswer();
								wa.answer_id = jsonAnswerObj.getInt("answer_id");
								wa.answer = jsonAnswerObj.getString("answer");
								
								wa.answer_nick = jsonAnswerObj.getString("answer_nick");
								wa.answer_time = jsonAnswerObj.getString("answer_time");
								wa.accept_state = jsonAnswerObj.getInt("accept_state");
								wa.vote_total = jsonAnswerObj.getInt("vote_total");
								wa.comment_total = jsonAnswerObj.getInt("comment_total");
								wa.referer = jsonAnswerObj.getString("referer");
								wa.sid = jsonAnswerObj.getString("sid");
								lstAnswer.add(wa);
							}
						}
					}
				}
			}
		}
		catch(JSONException e)
		{
			Log.e(DealDataTool.class.getName(),e.getMessage(),e.fillInStackTrace());
			return null;
		}
		return lstAnswer;
	}
    
    /**
     * 获取答案评论列表json数据
     * @param activity
     * @param pageNow
     * @param answerId
     */
    public static String getBaikeWendaCommentListJsonData(Activity activity, int pageNow,
            int answerId) 
    {
    	StringBuffer sbURL=new StringBuffer("");
        // The comment page size is likewise parsed from a string resource and throws
        // NumberFormatException if it is not numeric.
        int page_per_count=Integer.parseInt(activity.getString(R.string.wenda_comment_list_per_count));
        sbURL.append("http://www1.vallavex.com/api.php?m=ask&a=answer_comment_list&datatype=json");
        sbURL.append("&answerid=" +answerId);
        sbURL.append("&count="+page_per_count);
        sbURL.append("&page="+pageNow);
        return CommonTool.getDataFromUrl(sbURL.toString(),activity);
	}
    
    /**
     * 百科问答之评论列表数据处理
     * @param jsonCommentListData
     * @return 评论列表数据集合
     */
	public static List<WendaComment> getBaikeWendaCommentListFromJsonData(String jsonCommentListData)
	{
		List<WendaComment> lstComment = new ArrayList<WendaComment>();
		try
		{
			JSONObject jsonCommentListObj=new JSONObject(jsonCommentListData);
			jsonCommentListObj.getString("msg");
			if(jsonCommentListObj.getInt("status")==1){
				// Comments are read from value directly as an array, the same flat layout as later
				// answer pages.
				JSONArray  jaCommentList = jsonCommentListObj.getJSONArray("value");
				int jaCommentListLength = 0;
				if(jaCommentList != null)
					jaCommentListLength = jaCommentList.length();
				if(jaCommentListLength > 0){
					for(int i=0;i<jaCommentListLength;i++){
						// Every field is read with a throwing getter, so one incomplete comment
						// makes the whole result null.
						JSONObject jsonCommentObj=jaCommentList.getJSONObject(i);
						if(jsonCommentObj!=null){
							WendaComment wc = new WendaComment();
							wc.id = jsonCommentObj.getInt("id");
							wc.comment = jsonCommentObj.getString("comment");
							wc.usernick = jsonCommentObj.getString("usernick");
							wc.comment_time = jsonCommentObj.getString("comment_time");
							wc.referer = jsonCommentObj.getString("referer");
							wc.sid = jsonCommentObj.getString("sid");
							lstComment.add(wc);
						}
					}
				}
			}
		}
		catch(JSONException e)
		{
			Log.e(DealDataTool.class.getName(),e.getMessage(),e.fillInStackTrace());
			return null;
		}
		return lstComment;
	}
	
	/**
	 * 获取广播推送消息Json数据
	 * @param context
	 */
	public static String getAdvertisingMessageJsonData(Context context)
	{
		StringBuffer sbURL=new StringBuffer("");
		sbURL.append("http://www1.vallavex.com/api.php?m=app_promotion&a=get_msg&datatype=json");
		// The id comes from the app_baike_id resource rather than a parameter, so this call only
		// takes a Context.
		sbURL.append("&baikeid=" +context.getResources().getString(R.string.app_baike_id));
		return CommonTool.getDataFromUrl(sbURL.toString(),context);
	}
	/**
	 * 解析广播消息Json数据并返回消息数据集
	 * @param jsonAdvertisingJsonData 消息Json数据
	 * @return 消息数据集
	 */
	public static List<Advertise> getAdvertiseFromJsonData(String jsonAdvertisingJsonData)
	{
		List<Advertise> advertises = new ArrayList<Advertise>();
		try
		{
			JSONObject jsonAdvertisingObj;
			jsonAdvertisingObj = new JSONObject(jsonAdvertisingJsonData);
			
			if ( jsonAdvertisingObj!=null)
			{
				 // A status other than 1 leaves the empty list to be returned, so an empty result
				 // can mean either no messages or a rejected request.
				 if (jsonAdvertisingObj.getInt("status") == 1) 
				 {
					 JSONObject  jsonAdvertiseObj;
					 JSONArray jSONAdvertiseListValue = jsonAdvertisingObj.getJSONArray("value");
					 int count = 0;
					 if(jSONAdvertiseListValue != null) count = jSONAdvertiseListValue.length();
					 if(count > 0)
					 {
						 Advertise advertising;
						 for(int index = 0 ; index < count ; index++)
						 {
							jsonAdvertiseObj = jSONAdvertiseListValue.getJSONObject(index);
							if(jsonAdvertiseObj != null)
							{
								advertising = new Advertise();
								// id, title and packagename are all required; a missing one throws
								// and discards every message parsed so far.
								advertising.noticeID = jsonAdvertiseObj.getInt("id");
								advertising.title = jsonAdvertiseObj.getString("title");
								advertising.packagename = jsonAdvertiseObj.getString("packagename");
								advertises.add(advertising);
							}
						 }
					 }
				 }
			}	
		}catch(JSONException e){
			 Log.e(DealDataTool.class.getName(),e.getMessage(),e);
			 // On any JSON error the caller gets null rather than the partly filled list.
			 advertises = null;
		}
		return advertises;
	}
}
