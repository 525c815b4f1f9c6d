/*
 * Parses the JSON home-page response into one MainPageBean and keeps it in a single instance for
 * the whole process. The bean holds a recommended article list and a two-level category tree: main
 * categories, each with optional sub-categories. parseJsonObject calls clearData before anything
 * else, so each parse starts from whatever MainPageBean.clearData leaves, and nothing carries over
 * between parses. After a parse, callers read getMainPageBean, or getErrorMsg when the parse
 * returned false.
 */
package com.calsazo.fengtaiwhxf.model;

import android.content.Context;

import com.calsazo.fengtaiwhxf.model.bean.MainCategoryBean;
import com.calsazo.fengtaiwhxf.model.bean.MainPageBean;
import com.calsazo.fengtaiwhxf.model.bean.RecommendBean;
import com.calsazo.fengtaiwhxf.model.bean.SubCategoryListBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPageModel {
    private static MainPageModel instance;
    private Context context;
    /**
     * Last error_message from a response whose error_code was not 200; clearData does not reset
     * it.
     */
    private String errorMsg = "";
    private int nextFlg = 0;

    /**
     * Single result holder; getMainPageBean always hands out this same object, whose contents
     * change on each parse.
     */
    MainPageBean mainPageBean = new MainPageBean();

    public MainPageModel(Context context) {
        this.context = context;
    }

    /**
     * Stores the application context, so the cached instance does not hold a caller's Activity;
     * later calls return the first instance regardless of their argument.
     */
    public static MainPageModel getInstance(Context context) {
        if (MainPageModel.instance == null) {
            MainPageModel.instance = new MainPageModel(context.getApplicationContext());
        }

        return MainPageModel.instance;
    }

    /**
     * clearData runs before the null check, so even a null argument discards the previous result
     * before returning true. Returns false when error_code is not 200 or any JSON read throws;
     * lists already set before the throw remain. Example:
     * {"error_code":200,"data":{"mainCategoryList":[{"id":"1","subCategoryList":[{"id":"2","name":"x"}]}]}}
     * yields one MainCategoryBean with id "1" holding one sub-category with id "2" and name "x",
     * and no recommended list set.
     */
    public boolean parseJsonObject(JSONObject jsonMainObject) {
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
                        if(!jsonObject.isNull("recommendArticleList")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("recommendArticleList");
                            ArrayList<RecommendBean> recommendBeans = new ArrayList<>();
                            for(int j=0;j<jsonArray.length();j++) {
                                RecommendBean recommendBean = new RecommendBean();
                                JSONObject jsonObj = jsonArray.getJSONObject(j);
                                // Each field is copied only when its key exists and is not JSON
                                // null; missing fields stay unset on the bean.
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
                            mainPageBean.setRecommendBeans(recommendBeans);
                        }
                        if(!jsonObject.isNull("mainCategoryList")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("mainCategoryList");
                            ArrayList<MainCategoryBean> mainCategoryBeans = new ArrayList<>();
                            for(int j=0;j<jsonArray.length();j++) {
                                MainCategoryBean mainCategoryBean = new MainCategoryBean();
                                JSONObject jsonObj = jsonArray.getJSONObject(j);
                                if(!jsonObj.isNull("id")) {
                                    mainCategoryBean.setId(jsonObj.getString("id"));
                                }
                                if(!jsonObj.isNull("name")) {
                                    mainCategoryBean.setName(jsonObj.getString("name"));
                                }
                                if(!jsonObj.isNull("image")) {
                                    mainCategoryBean.setImage(jsonObj.getString("image"));
                                }
                                // Sub-categories are attached only when the key is present;
                                // otherwise no sub-category list is set on this category.
                                if(!jsonObj.isNull("subCategoryList")) {
                                    JSONArray jsonArraySub = jsonObj.getJSONArray("subCategoryList");
                                    ArrayList<SubCategoryListBean> subCategoryListBeans = new ArrayList<>();
                                    for(int k=0;k<jsonArraySub.length();k++) {
                                        SubCategoryListBean subCategoryListBean = new SubCategoryListBean();
                                        // A non-object element here throws JSONException, which
                                        // ends the whole parse with false while keeping lists set
                                        // earlier.
                                        JSONObject jsonSubObj = jsonArraySub.getJSONObject(k);
                                        if(!jsonSubObj.isNull("id")) {
                                            subCategoryListBean.setId(jsonSubObj.getString("id"));
                                        }
                                        if(!jsonSubObj.isNull("name")) {
                                            subCategoryListBean.setName(jsonSubObj.getString("name"));
                                        }
                                        subCategoryListBeans.add(subCategoryListBean);
                                    }
                                    mainCategoryBean.setSubCategoryListBeans(subCategoryListBeans);
                                }
                                mainCategoryBeans.add(mainCategoryBean);
                            }
                            mainPageBean.setMainCategoryBeans(mainCategoryBeans);
                        }
                    }
                }
            } else {
                // If error_message is missing, getString throws and the catch returns false with
                // errorMsg unchanged.
                errorMsg = jsonMainObject.getString("error_message");
                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public MainPageBean getMainPageBean() {
        return mainPageBean;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Delegates to MainPageBean.clearData; errorMsg is not touched.
     */
    public void clearData() {
        mainPageBean.clearData();
    }
}
