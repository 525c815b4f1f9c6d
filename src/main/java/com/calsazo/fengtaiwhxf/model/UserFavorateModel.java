/*
 * Parses a JSON response for the user's favorites or browse history into one ArticleListBean, kept
 * in a single instance for the whole process. Entries from articleList are copied field by field
 * into RecommendBeans. Entries from browseList keep their own id as browseId and read the article
 * fields from a nested articleData object. Both arrays feed the same recommendBeans list, which is
 * then stored as the bean's common list. parseJsonObject calls clearData first, which empties that
 * list and resets nextFlg, so every parse starts from nothing.
 */
package com.calsazo.fengtaiwhxf.model;

import android.content.Context;

import com.calsazo.fengtaiwhxf.model.bean.ArticleListBean;
import com.calsazo.fengtaiwhxf.model.bean.RecommendBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：我的--　我的搜藏
 */
public class UserFavorateModel {
    /**
     * Cached instance; the private field is set only by getInstance, on its first call.
     */
    private static UserFavorateModel instance;
    private Context context;
    /**
     * Last error_message from a response whose error_code was not 200; clearData leaves it as is.
     */
    private String errorMsg = "";
    /**
     * Value of data.nextFlg from the current response, or 0 when absent, since clearData resets it
     * before each parse.
     */
    private int nextFlg = 0;

    ArticleListBean articleListBean = new ArticleListBean();
    /**
     * Working list filled by both the articleList and browseList loops and handed to
     * articleListBean as its common list; clearData empties it.
     */
    ArrayList<RecommendBean> recommendBeans = new ArrayList<>();

    public UserFavorateModel(Context context, boolean isUpdate) {
        this.context = context;
    }

    /**
     * The flag and the application context are used only when the first instance is created; later
     * calls return that instance unchanged.
     */
    public static UserFavorateModel getInstance(Context context, boolean isUpdate) {
        if (UserFavorateModel.instance == null) {
            UserFavorateModel.instance =
                    new UserFavorateModel(context.getApplicationContext(), isUpdate);
        }

        return UserFavorateModel.instance;
    }

    /**
     * Returns true on success or for a null argument, false when error_code is not 200 or a JSON
     * read throws; results set before the throw remain. Example:
     * {"error_code":200,"data":{"nextFlg":2,"browseList":[{"id":"5","articleData":{"id":"9"}}]}}
     * gives nextFlg 2 and one bean with browseId "5", id "9", other fields unset.
     */
    public boolean parseJsonObject(JSONObject jsonMainObject, boolean isUpdate) {
        clearData();
        if(jsonMainObject == null) {
            return true;
        }
        try {
            int errorCode = jsonMainObject.getInt("error_code");
            if(errorCode == 200) {
                if(!jsonMainObject.isNull("data")) {
                    JSONObject jsonObject = jsonMainObject.getJSONObject("data");
                    if(jsonObject != null) {
                        if(!jsonObject.isNull("nextFlg")) {
                            nextFlg = jsonObject.getInt("nextFlg");
                        }
                        if(!jsonObject.isNull("articleList")) {
                            // 收藏列表
                            JSONArray jsonArray = jsonObject.getJSONArray("articleList");
                            for(int j=0;j<jsonArray.length();j++) {
                                RecommendBean recommendBean = new RecommendBean();
                                JSONObject jsonObj = jsonArray.getJSONObject(j);
                                // Fields are copied only when present and not JSON null; absent
                                // ones stay unset on the bean.
                                if(!jsonObj.isNull("id")) {
                                    recommendBean.setId(jsonObj.getString("id"));
                                }
                                if(!jsonObj.isNull("title")) {
                                    recommendBean.setTitle(jsonObj.getString("title"));
                                }
                                if(!jsonObj.isNull("image")) {
                                    recommendBean.setImage(jsonObj.getString("image"));
                                }
                                if(!jsonObj.isNull("summary")) {
                                    recommendBean.setSummary(jsonObj.getString("summary"));
                                }
                                if(!jsonObj.isNull("date")) {
                                    recommendBean.setDate(jsonObj.getString("date"));
                                }
                                if(!jsonObj.isNull("url")) {
                                    recommendBean.setUrl(jsonObj.getString("url"));
                                }
                                // getString also accepts a numeric read_count and stores its text
                                // form.
                                if(!jsonObj.isNull("read_count")) {
                                    recommendBean.setRead_count(jsonObj.getString("read_count"));
                                }
                                recommendBeans.add(recommendBean);
                            }
                            articleListBean.setCommonList(recommendBeans);
                        }
                    }
                    // Runs after the articleList loop and appends to the same recommendBeans list,
                    // so with both arrays present the common list holds favorites first, then
                    // browse entries.
                    if(!jsonObject.isNull("browseList")) {
                        // 浏览列表
                        JSONArray jsonArray = jsonObject.getJSONArray("browseList");
                        for(int j=0;j<jsonArray.length();j++) {
                            RecommendBean recommendBean = new RecommendBean();
                            JSONObject jsonObj = jsonArray.getJSONObject(j);
                            if(!jsonObj.isNull("id")) {
                                // The browse record's own id goes to browseId, kept apart from the
                                // article id read from articleData below.
                                recommendBean.setBrowseId(jsonObj.getString("id"));
                            }
                            // Without articleData the bean carries only browseId, but it is still
                            // added to the list.
                            if(!jsonObj.isNull("articleData")) {
                                JSONObject jsonArticleObj = jsonObj.getJSONObject("articleData");
                                if(!jsonArticleObj.isNull("id")) {
                                    recommendBean.setId(jsonArticleObj.getString("id"));
                                }
                                if(!jsonArticleObj.isNull("title")) {
                                    recommendBean.setTitle(jsonArticleObj.getString("title"));
                                }
                                if(!jsonArticleObj.isNull("image")) {
                                    recommendBean.setImage(jsonArticleObj.getString("image"));
                                }
                                if(!jsonArticleObj.isNull("summary")) {
                                    recommendBean.setSummary(jsonArticleObj.getString("summary"));
                                }
                                if(!jsonArticleObj.isNull("date")) {
                                    recommendBean.setDate(jsonArticleObj.getString("date"));
                                }
                                if(!jsonArticleObj.isNull("url")) {
                                    recommendBean.setUrl(jsonArticleObj.getString("url"));
                                }
                                if(!jsonArticleObj.isNull("read_count")) {
                                    recommendBean.setRead_count(jsonArticleObj.getString("read_count"));
                                }
                            }
                            recommendBeans.add(recommendBean);
                        }
                        articleListBean.setCommonList(recommendBeans);
                    }

                }
            } else {
                // A missing error_message makes getString throw, so the catch returns false and
                // errorMsg keeps its old value.
                errorMsg = jsonMainObject.getString("error_message");
                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public ArticleListBean getArticleListBean() {
        return articleListBean;
    }

    public int getNextFlg() {
        return nextFlg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Empties the bean, the shared working list and nextFlg, but keeps errorMsg; because
     * parseJsonObject calls this first, results never pile up across parses.
     */
    public void clearData() {
        articleListBean.clearData();
        recommendBeans.clear();
        nextFlg = 0;
    }
}
