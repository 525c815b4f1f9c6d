/*
 * Turns a JSON detail response into one ArticleListBean that holds a recommended list and a common
 * list, and keeps it in a single instance for the whole process. Callers get that instance through
 * getInstance and pass each response to parseJsonObject. They then read getArticleListBean and
 * getNextFlg, or getErrorMsg when the parse returned false. Parsing does not clear earlier results
 * first, so a list or nextFlg whose key is absent keeps whatever the previous parse or clearData
 * left; call clearData first for a fresh state.
 */
package com.calsazo.fengtaiwhxf.model;

import android.content.Context;

import com.calsazo.fengtaiwhxf.model.bean.ArticleListBean;
import com.calsazo.fengtaiwhxf.model.bean.RecommendBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailModel {
    /**
     * Cached instance shared by both getInstance overloads; being private, it is set only by those
     * methods, on their first call.
     */
    private static DetailModel instance;
    private Context context;
    /**
     * Last error_message from a response whose error_code was not 200; starts empty and is reset
     * neither by clearData nor by a successful parse.
     */
    private String errorMsg = "";
    /**
     * Value of data.nextFlg from the last response that carried it; 0 before that and after
     * clearData.
     */
    private int nextFlg = 0;

    /**
     * Result holder filled by parseJsonObject; getArticleListBean returns this same object, so a
     * reference obtained earlier reflects later parses.
     */
    ArticleListBean articleListBean = new ArticleListBean();
    ArrayList<RecommendBean> recommendList = new ArrayList<>();
    ArrayList<RecommendBean> commonList = new ArrayList<>();

    public DetailModel(Context context) {
        this.context = context;
    }

    public DetailModel(Context context, boolean isUpdate) {
        this.context = context;
    }

    /**
     * Stores the application context rather than the caller's, so the cached instance does not
     * hold on to an Activity; later calls return the first instance and ignore their argument.
     */
    public static DetailModel getInstance(Context context) {
        if (DetailModel.instance == null) {
            DetailModel.instance = new DetailModel(context.getApplicationContext());
        }

        return DetailModel.instance;
    }

    /**
     * Returns the same cached instance as the one-argument overload.
     */
    public static DetailModel getInstance(Context context, boolean isUpdate) {
        if (DetailModel.instance == null) {
            DetailModel.instance = new DetailModel(context.getApplicationContext());
        }

        return DetailModel.instance;
    }

    /**
     * Returns true on success or for a null argument, and false when error_code is not 200 or a
     * JSON read fails. A missing error_code or a non-object list element throws JSONException,
     * which is caught and turned into false; anything set before the throw stays set. Example:
     * {"error_code":200,"data":{"nextFlg":1,"recommendList":[{"id":"7"}]}} sets nextFlg to 1 and a
     * recommended list of one bean with id "7" and its other fields unset.
     */
    public boolean parseJsonObject(JSONObject jsonMainObject, boolean isUpdate) {
        if(jsonMainObject == null) {
            return true;
        }
        try {
            int errorCode = jsonMainObject.getInt("error_code");
            if(errorCode == 200) {
                if(!jsonMainObject.isNull("data")) {
                    JSONObject jsonObject = jsonMainObject.getJSONObject("data");
                    if(jsonObject != null) {
                        // Built fresh on each parse, so the recommended list is replaced rather
                        // than appended to.
                        ArrayList<RecommendBean> recommendBeans = new ArrayList<>();
                        if(!jsonObject.isNull("nextFlg")) {
                            nextFlg = jsonObject.getInt("nextFlg");
                        }
                        if(!jsonObject.isNull("recommendList")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("recommendList");
                            for(int j=0;j<jsonArray.length();j++) {
                                RecommendBean recommendBean = new RecommendBean();
                                JSONObject jsonObj = jsonArray.getJSONObject(j);
                                // Each field is copied only when its key is present and not JSON
                                // null; otherwise that field of the bean is simply left unset.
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
                                recommendBeans.add(recommendBean);
                            }
                            articleListBean.setRecommendList(recommendBeans);
                        }

                        // Handled like recommendList but stored separately; both arrays may be
                        // present in one response.
                        if(!jsonObject.isNull("commonList")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("commonList");
                            ArrayList<RecommendBean> commonBeans = new ArrayList<>();
                            for(int j=0;j<jsonArray.length();j++) {
                                RecommendBean recommendBean = new RecommendBean();
                                JSONObject jsonObj = jsonArray.getJSONObject(j);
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
                                commonBeans.add(recommendBean);
                            }
                            articleListBean.setCommonList(commonBeans);
                        }
                    }
                }
            } else {
                // If error_message is absent, getString throws and the catch returns false,
                // leaving errorMsg unchanged.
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
     * Empties the parsed lists through ArticleListBean.clearData and resets nextFlg to 0; errorMsg
     * is kept.
     */
    public void clearData() {
        articleListBean.clearData();
        nextFlg = 0;
    }
}
